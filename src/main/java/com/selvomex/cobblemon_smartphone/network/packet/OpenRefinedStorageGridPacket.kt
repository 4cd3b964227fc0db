/*
 * Asks for a storage grid to be opened and carries no data. encode writes nothing and decode
 * ignores the buffer, so the packet's ID alone carries the meaning.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class OpenRefinedStorageGridPacket : CobblemonSmartphoneNetworkPacket<OpenRefinedStorageGridPacket> {
    override val id: ResourceLocation = ID

    /**
     * Writes zero bytes, so decode must read none to keep the stream aligned.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) = Unit

    companion object {
        val ID: ResourceLocation = smartphoneResource("open_refinedstorage_grid")

        fun decode(buffer: RegistryFriendlyByteBuf): OpenRefinedStorageGridPacket = OpenRefinedStorageGridPacket()
    }
}
