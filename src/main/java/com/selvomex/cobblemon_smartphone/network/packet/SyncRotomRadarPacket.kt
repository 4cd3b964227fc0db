/*
 * Serialises a whole RotomRadarConfig for transfer: five alert and scan flags, up to 100 target
 * filters, then language, display mode and three HUD and camera flags. decode reads them back in
 * the same order into a new config. autoScanPokedex and the five fields after the target list fall
 * back to defaults when the buffer runs out, but the four leading flags and the target count are
 * read unconditionally.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.rotom.RotomRadarConfig
import com.selvomex.cobblemon_smartphone.rotom.RotomTarget
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * 로톰 레이더 설정(ON/OFF, 대상 포켓몬 목록 등) 전체 동기화 패킷
 */
class SyncRotomRadarPacket(
    val config: RotomRadarConfig
) : CobblemonSmartphoneNetworkPacket<SyncRotomRadarPacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeBoolean(config.enabled)
        buffer.writeBoolean(config.shinyAlert)
        buffer.writeBoolean(config.targetAlert)
        buffer.writeBoolean(config.soundAlert)
        buffer.writeBoolean(config.autoScanPokedex)
        
        // The target count is written before the list so decode knows how many entries to read;
        // decode reads at most 100, so no more than the first 100 are written.
        val sentTargets = config.targets.take(100)
        buffer.writeVarInt(sentTargets.size)
        sentTargets.forEach {
            // Each string is capped at 64 characters. The library throws on encode if a longer id,
            // species or nature is written, and decode reads with the same cap.
            buffer.writeUtf(it.id, 64)
            buffer.writeUtf(it.species, 64)
            buffer.writeVarInt(it.minIvPercent)
            buffer.writeVarInt(it.minPerfectIvs)
            buffer.writeUtf(it.nature, 64)
            buffer.writeBoolean(it.shinyOnly)
            buffer.writeBoolean(it.enabled)
        }
        
        // Language is capped at 16 characters, which matches readUtf(16) in decode.
        buffer.writeUtf(config.language, 16)
        buffer.writeVarInt(config.scanDisplayMode)
        buffer.writeBoolean(config.hudTracker)
        buffer.writeBoolean(config.invertCameraDirection)
        buffer.writeBoolean(config.autoAdjustDirection)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("sync_rotom_radar")

        fun decode(buffer: RegistryFriendlyByteBuf): SyncRotomRadarPacket {
            val enabled = buffer.readBoolean()
            val shinyAlert = buffer.readBoolean()
            val targetAlert = buffer.readBoolean()
            val soundAlert = buffer.readBoolean()
            // isReadable is true while unread bytes remain. With none left, this flag defaults to
            // true instead of throwing.
            val autoScanPokedex = if (buffer.isReadable) buffer.readBoolean() else true
            // The count is clamped to 0..100, so a negative count reads no targets and a count of
            // 250 reads 100 entries.
            val targetsSize = buffer.readVarInt().coerceIn(0, 100)
            val targets = mutableListOf<RotomTarget>()
            repeat(targetsSize) {
                val id = buffer.readUtf(64)
                val species = buffer.readUtf(64)
                val minIv = buffer.readVarInt()
                val minPerfectIvs = buffer.readVarInt()
                val nature = buffer.readUtf(64)
                val shinyOnly = buffer.readBoolean()
                val targetEnabled = buffer.readBoolean()
                targets.add(RotomTarget(id, species, minIv, minPerfectIvs, nature, shinyOnly, targetEnabled))
            }
            
            // Once the buffer is exhausted, each remaining field takes its default: en, full
            // display, tracker on, camera not inverted and auto-adjust on.
            val language = if (buffer.isReadable) buffer.readUtf(16) else "en"
            val scanDisplayMode = if (buffer.isReadable) buffer.readVarInt() else RotomRadarConfig.DISPLAY_FULL
            val hudTracker = if (buffer.isReadable) buffer.readBoolean() else true
            val invertCameraDirection = if (buffer.isReadable) buffer.readBoolean() else false
            val autoAdjustDirection = if (buffer.isReadable) buffer.readBoolean() else true
            
            return SyncRotomRadarPacket(RotomRadarConfig(enabled, shinyAlert, targetAlert, soundAlert, targets, autoScanPokedex, language, scanDisplayMode, hudTracker, invertCameraDirection, autoAdjustDirection))
        }
    }
}
