/*
 * Carries no payload and is told apart only by its ID. The empty encode pairs with a decode that
 * reads nothing.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class OpenWaystonesWarpStonePacket : CobblemonSmartphoneNetworkPacket<OpenWaystonesWarpStonePacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
    }

    companion object {
        /**
         * Gives the namespace as a literal here instead of going through smartphoneResource.
         */
        val ID: ResourceLocation = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "open_waystones_warp_stone")

        fun decode(buffer: RegistryFriendlyByteBuf) = OpenWaystonesWarpStonePacket()
    }
}
