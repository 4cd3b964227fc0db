package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Requests deletion of the given post.
 *
 * @param postId ID of the post to delete.
 */
class DeletePostPacket(
    val postId: Long
) : CobblemonSmartphoneNetworkPacket<DeletePostPacket> {

    /**
     * ID names this packet type for registration and must stay distinct from every other packet
     * ID.
     */
    companion object {
        val ID = smartphoneResource("delete_post")

        /**
         * Deserializes the packet from the network buffer.
         *
         * @param buffer The buffer containing encoded data.
         * @return A new DeletePostPacket instance.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): DeletePostPacket =
            DeletePostPacket(postId = buffer.readVarLong())
    }

    override val id: ResourceLocation = ID

    /**
     * Written as a VarLong, so decode must read it back with readVarLong rather than a fixed
     * eight-byte long.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(postId)
    }
}
