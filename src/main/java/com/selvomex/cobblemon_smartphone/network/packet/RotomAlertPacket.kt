/*
 * Serializes an alert record to a registry-aware byte buffer and rebuilds it through the companion
 * decode. Encode writes the seven required fields first and the optional target entity,
 * coordinates and species id last. This lets decode read the fixed prefix unconditionally and then
 * check the remaining bytes before each trailing field.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * The default values here match the fallbacks that decode uses when the trailing fields are absent
 * from the buffer.
 */
class RotomAlertPacket(
    val speciesName: String,
    val isShiny: Boolean,
    val ivPercent: Int,
    val nature: String,
    val distance: Int,
    val isTargetMatch: Boolean,
    val soundAlert: Boolean,
    val targetEntityId: Int = -1,
    val targetX: Double = 0.0,
    val targetY: Double = 0.0,
    val targetZ: Double = 0.0,
    val speciesId: String = ""
) : CobblemonSmartphoneNetworkPacket<RotomAlertPacket> {

    override val id: ResourceLocation = ID

    /**
     * The write order is the wire format: decode reads the same fields in the same order, and the
     * four trailing fields must stay at the end for the fallback reads to work.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // Strings are capped at 64 characters here and at 128 for the species id, and decode reads
        // each one with the same cap.
        buffer.writeUtf(speciesName, 64)
        buffer.writeBoolean(isShiny)
        buffer.writeVarInt(ivPercent)
        buffer.writeUtf(nature, 64)
        buffer.writeVarInt(distance)
        buffer.writeBoolean(isTargetMatch)
        buffer.writeBoolean(soundAlert)
        buffer.writeVarInt(targetEntityId)
        buffer.writeDouble(targetX)
        buffer.writeDouble(targetY)
        buffer.writeDouble(targetZ)
        buffer.writeUtf(speciesId, 128)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("rotom_alert")
        fun decode(buffer: RegistryFriendlyByteBuf): RotomAlertPacket {
            val speciesName = buffer.readUtf(64)
            val isShiny = buffer.readBoolean()
            val ivPercent = buffer.readVarInt()
            val nature = buffer.readUtf(64)
            val distance = buffer.readVarInt()
            val isTargetMatch = buffer.readBoolean()
            val soundAlert = buffer.readBoolean()
            // Trailing fields may be absent; fall back to the defaults
            val targetEntityId = if (buffer.isReadable()) buffer.readVarInt() else -1
            // The three coordinates are read only together: 24 bytes is three 8-byte doubles, so
            // with fewer bytes remaining all three stay 0.0.
            val hasCoords = buffer.readableBytes() >= 24
            val targetX = if (hasCoords) buffer.readDouble() else 0.0
            val targetY = if (hasCoords) buffer.readDouble() else 0.0
            val targetZ = if (hasCoords) buffer.readDouble() else 0.0
            val speciesId = if (buffer.isReadable()) buffer.readUtf(128) else ""

            return RotomAlertPacket(speciesName, isShiny, ivPercent, nature, distance, isTargetMatch, soundAlert, targetEntityId, targetX, targetY, targetZ, speciesId)
        }
    }
}
