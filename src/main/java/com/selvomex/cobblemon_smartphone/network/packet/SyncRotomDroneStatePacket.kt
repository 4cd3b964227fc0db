/*
 * Carries one player's Rotom drone hover state between sides: a UUID and an active flag always,
 * then position, yaw and pitch only while active. encode and the companion decode must write and
 * read fields in the same order, because the buffer carries no field tags.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * 로톰 드론 공중 부양 상태 동기화 패킷
 */
class SyncRotomDroneStatePacket(
    val playerUuid: UUID,
    val active: Boolean,
    val x: Double = 0.0,
    val y: Double = 0.0,
    val z: Double = 0.0,
    val yaw: Float = 0.0f,
    val pitch: Float = 0.0f
) : CobblemonSmartphoneNetworkPacket<SyncRotomDroneStatePacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(playerUuid)
        buffer.writeBoolean(active)
        // An inactive packet ends after the flag, taking a 16-byte UUID and one boolean byte; any
        // coordinates set on it are dropped.
        if (active) {
            buffer.writeDouble(x)
            buffer.writeDouble(y)
            buffer.writeDouble(z)
            buffer.writeFloat(yaw)
            buffer.writeFloat(pitch)
        }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("sync_rotom_drone_state")

        fun decode(buffer: RegistryFriendlyByteBuf): SyncRotomDroneStatePacket {
            val playerUuid = buffer.readUUID()
            val active = buffer.readBoolean()
            // Each value is read only when the flag says it was written; otherwise it gets the
            // default zero.
            val x = if (active) buffer.readDouble() else 0.0
            val y = if (active) buffer.readDouble() else 0.0
            val z = if (active) buffer.readDouble() else 0.0
            val yaw = if (active) buffer.readFloat() else 0.0f
            val pitch = if (active) buffer.readFloat() else 0.0f
            return SyncRotomDroneStatePacket(playerUuid, active, x, y, z, yaw, pitch)
        }
    }
}
