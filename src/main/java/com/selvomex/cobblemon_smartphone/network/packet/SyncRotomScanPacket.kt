/*
 * Tells clients which stage a player's Rotom scan animation is in. It sends the scanner's UUID,
 * the target entity's network id, a phase code from the companion constants, progress and total
 * ticks, and two flags. decode mirrors the fixed write order. No value is range-checked, so phase
 * codes outside the four constants pass through unchanged.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * 로톰 스캔 연출 동기화 패킷.
 * 로톰이 타겟 포켓몬에게 다가가거나 복귀하는 단계 및 진행률을 클라이언트로 전달합니다.
 */
class SyncRotomScanPacket(
    val scannerPlayerUuid: UUID,
    val targetEntityId: Int,
    // 0: Approaching, 1: Scanning, 2: Returning, -1: Idle (Stop)
    val phase: Int,
    val progressTicks: Int,
    val totalTicks: Int,
    val isPrioritized: Boolean,
    val isAlreadyRegistered: Boolean
) : CobblemonSmartphoneNetworkPacket<SyncRotomScanPacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(scannerPlayerUuid)
        buffer.writeVarInt(targetEntityId)
        // Phase is a VarInt, so codes 0 to 2 take one byte each, while PHASE_IDLE (-1) takes five,
        // because negative VarInts use the full width.
        buffer.writeVarInt(phase)
        buffer.writeVarInt(progressTicks)
        buffer.writeVarInt(totalTicks)
        buffer.writeBoolean(isPrioritized)
        buffer.writeBoolean(isAlreadyRegistered)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("sync_rotom_scan")

        const val PHASE_APPROACHING = 0
        const val PHASE_SCANNING = 1
        const val PHASE_RETURNING = 2
        /**
         * PHASE_IDLE is the stop signal and the only negative code.
         */
        const val PHASE_IDLE = -1

        fun decode(buffer: RegistryFriendlyByteBuf): SyncRotomScanPacket {
            val scannerPlayerUuid = buffer.readUUID()
            val targetEntityId = buffer.readVarInt()
            val phase = buffer.readVarInt()
            val progressTicks = buffer.readVarInt()
            val totalTicks = buffer.readVarInt()
            val isPrioritized = buffer.readBoolean()
            val isAlreadyRegistered = buffer.readBoolean()
            return SyncRotomScanPacket(
                scannerPlayerUuid, targetEntityId, phase, progressTicks, totalTicks,
                isPrioritized, isAlreadyRegistered
            )
        }
    }
}
