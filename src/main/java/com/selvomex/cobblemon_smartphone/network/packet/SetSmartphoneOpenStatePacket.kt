/*
 * Sends whether the smartphone is open, plus three display flags, as four booleans in a fixed
 * order. Decode reads them back in that order and accepts buffers that end after any flag.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class SetSmartphoneOpenStatePacket(
    val isOpen: Boolean,
    val isHorizontal: Boolean = false,
    val isSelfie: Boolean = false,
    val isPhotoMode: Boolean = false
) : CobblemonSmartphoneNetworkPacket<SetSmartphoneOpenStatePacket> {
    override val id: ResourceLocation
        get() = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // The write order is the wire format, since decode expects isOpen, then isHorizontal,
        // isSelfie and isPhotoMode, and reordering would swap flags on the receiving side.
        buffer.writeBoolean(isOpen)
        buffer.writeBoolean(isHorizontal)
        buffer.writeBoolean(isSelfie)
        buffer.writeBoolean(isPhotoMode)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("set_smartphone_open_state")

        fun decode(buffer: RegistryFriendlyByteBuf): SetSmartphoneOpenStatePacket {
            val isOpen = buffer.readBoolean()
            // Trailing flags are optional; missing ones default to false
            val isHorizontal = if (buffer.isReadable) buffer.readBoolean() else false
            // For example, a one-byte buffer gives isOpen from that byte and false for all three
            // later flags.
            val isSelfie = if (buffer.isReadable) buffer.readBoolean() else false
            val isPhotoMode = if (buffer.isReadable) buffer.readBoolean() else false
            return SetSmartphoneOpenStatePacket(isOpen, isHorizontal, isSelfie, isPhotoMode)
        }
    }
}
