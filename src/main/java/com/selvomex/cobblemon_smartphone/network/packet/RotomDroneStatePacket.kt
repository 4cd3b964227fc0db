/*
 * Sends an on/off flag and, only when it is on, a position with yaw and pitch. Decode mirrors
 * encode by reading the flag first and then reading the five values only if the flag is set.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class RotomDroneStatePacket(
    val active: Boolean,
    val x: Double = 0.0,
    val y: Double = 0.0,
    val z: Double = 0.0,
    val yaw: Float = 0.0f,
    val pitch: Float = 0.0f
) : CobblemonSmartphoneNetworkPacket<RotomDroneStatePacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeBoolean(active)
        // An inactive state is one byte on the wire. An active one is 1 + 3×8 + 2×4 = 33 bytes.
        if (active) {
            buffer.writeDouble(x)
            buffer.writeDouble(y)
            buffer.writeDouble(z)
            buffer.writeFloat(yaw)
            buffer.writeFloat(pitch)
        }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("rotom_drone_state")
        fun decode(buffer: RegistryFriendlyByteBuf): RotomDroneStatePacket {
            val active = buffer.readBoolean()
            // Reads must follow the written order x, y, z, yaw, pitch. When the flag is off, all
            // five take their zero defaults without touching the buffer.
            val x = if (active) buffer.readDouble() else 0.0
            val y = if (active) buffer.readDouble() else 0.0
            val z = if (active) buffer.readDouble() else 0.0
            val yaw = if (active) buffer.readFloat() else 0.0f
            val pitch = if (active) buffer.readFloat() else 0.0f
            return RotomDroneStatePacket(active, x, y, z, yaw, pitch)
        }
    }
}
