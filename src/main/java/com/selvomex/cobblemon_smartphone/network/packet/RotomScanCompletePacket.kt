/*
 * Serializes a scan result (scanning player, target entity, species, dex number, registration
 * flag, level, nature and IV percent) plus a dialogue flag, and rebuilds it through the companion
 * decode. The dialogue flag is written last so decode can test for leftover bytes before reading
 * it.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Carries the result of a scan of a target entity.
 *
 * [showDialogue] defaults to true when it is missing from the buffer.
 */
class RotomScanCompletePacket(
    val scannerPlayerUuid: UUID,
    val targetEntityId: Int,
    val speciesName: String,
    val nationalDexId: Int,
    val isAlreadyRegistered: Boolean,
    val level: Int,
    val nature: String,
    val ivPercent: Int,
    val showDialogue: Boolean = true
) : CobblemonSmartphoneNetworkPacket<RotomScanCompletePacket> {

    override val id: ResourceLocation = ID

    /**
     * The UUID is written as two longs (16 bytes), and both strings are capped at 64 characters.
     * Decode uses the same caps and the same field order.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(scannerPlayerUuid)
        buffer.writeVarInt(targetEntityId)
        buffer.writeUtf(speciesName, 64)
        buffer.writeVarInt(nationalDexId)
        buffer.writeBoolean(isAlreadyRegistered)
        buffer.writeVarInt(level)
        buffer.writeUtf(nature, 64)
        buffer.writeVarInt(ivPercent)
        buffer.writeBoolean(showDialogue)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("rotom_scan_complete")

        /**
         * Kotlin evaluates named arguments in the order they are written at the call site, so
         * these reads run in encode order even though they use names.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): RotomScanCompletePacket =
            RotomScanCompletePacket(
                scannerPlayerUuid = buffer.readUUID(),
                targetEntityId = buffer.readVarInt(),
                speciesName = buffer.readUtf(64),
                nationalDexId = buffer.readVarInt(),
                isAlreadyRegistered = buffer.readBoolean(),
                level = buffer.readVarInt(),
                nature = buffer.readUtf(64),
                ivPercent = buffer.readVarInt(),
                showDialogue = if (buffer.isReadable) buffer.readBoolean() else true
            )
    }
}
