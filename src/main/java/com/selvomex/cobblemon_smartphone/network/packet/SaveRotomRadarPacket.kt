/*
 * Carries the Rotom radar settings as one packet and rebuilds them on decode. encode writes five
 * flags, a count-prefixed list of up to 100 targets, then language, display mode and three more
 * flags, and decode must read them in that same order. Most reads after the first four flags first
 * check whether bytes remain and fall back to a default otherwise.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.rotom.RotomRadarConfig
import com.selvomex.cobblemon_smartphone.rotom.RotomTarget
import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/** Save the Rotom radar config. */
class SaveRotomRadarPacket(val config: RotomRadarConfig) : CobblemonSmartphoneNetworkPacket<SaveRotomRadarPacket> {
    override val id: ResourceLocation = ID

    /**
     * The write order here is the wire format, so adding or moving a field needs the same change
     * in decode.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeBoolean(config.enabled)
        buffer.writeBoolean(config.shinyAlert)
        buffer.writeBoolean(config.targetAlert)
        buffer.writeBoolean(config.soundAlert)
        buffer.writeBoolean(config.autoScanPokedex)
        // Decode reads at most 100 targets, so no more than the first 100 are written.
        val sentTargets = config.targets.take(100)
        // The count goes ahead of the entries so decode knows how many target records follow; 150
        // configured targets send a count of 100.
        buffer.writeVarInt(sentTargets.size)
        sentTargets.forEach { target ->
            buffer.writeUtf(target.id, 64)
            buffer.writeUtf(target.species, 64)
            buffer.writeVarInt(target.minIvPercent)
            buffer.writeVarInt(target.minPerfectIvs)
            buffer.writeUtf(target.nature, 64)
            buffer.writeBoolean(target.shinyOnly)
            buffer.writeBoolean(target.enabled)
        }
        // Language and everything after it are the trailing fields that decode can replace with
        // defaults.
        buffer.writeUtf(config.language, 16)
        buffer.writeVarInt(config.scanDisplayMode)
        buffer.writeBoolean(config.hudTracker)
        buffer.writeBoolean(config.invertCameraDirection)
        buffer.writeBoolean(config.autoAdjustDirection)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("save_rotom_radar")

        fun decode(buffer: RegistryFriendlyByteBuf): SaveRotomRadarPacket {
            val enabled = buffer.readBoolean()
            val shinyAlert = buffer.readBoolean()
            val targetAlert = buffer.readBoolean()
            val soundAlert = buffer.readBoolean()
            // Fields may be missing from shorter payloads; fall back to defaults.
            val autoScanPokedex = if (buffer.isReadable) buffer.readBoolean() else true
            // coerceIn keeps the count within 0..100, so a received 250 reads only 100 records and
            // a negative count reads none.
            val targetsSize = buffer.readVarInt().coerceIn(0, 100)
            val targets = (0 until targetsSize).map {
                RotomTarget(
                    id = buffer.readUtf(64),
                    species = buffer.readUtf(64),
                    minIvPercent = buffer.readVarInt(),
                    minPerfectIvs = buffer.readVarInt(),
                    nature = buffer.readUtf(64),
                    shinyOnly = buffer.readBoolean(),
                    enabled = buffer.readBoolean(),
                )
            }
            // Once the buffer is exhausted, each later field takes its default, for example
            // language "en", hudTracker true and invertCameraDirection false.
            val language = if (buffer.isReadable) buffer.readUtf(16) else "en"
            val scanDisplayMode = if (buffer.isReadable) buffer.readVarInt() else RotomRadarConfig.DISPLAY_FULL
            val hudTracker = if (buffer.isReadable) buffer.readBoolean() else true
            val invertCameraDirection = if (buffer.isReadable) buffer.readBoolean() else false
            val autoAdjustDirection = if (buffer.isReadable) buffer.readBoolean() else true
            // Arguments are positional, and autoScanPokedex sits after targets here even though it
            // comes before them on the wire.
            return SaveRotomRadarPacket(
                RotomRadarConfig(
                    enabled, shinyAlert, targetAlert, soundAlert, targets.toMutableList(),
                    autoScanPokedex, language, scanDisplayMode, hudTracker, invertCameraDirection, autoAdjustDirection
                )
            )
        }
    }
}
