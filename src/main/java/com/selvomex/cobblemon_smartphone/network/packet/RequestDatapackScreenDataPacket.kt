/*
 * Carries one screen id string, capped at 256 characters when written and when read.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Asks the server for the data of a custom datapack screen.
 */
class RequestDatapackScreenDataPacket(
    val screenId: String,
) : CobblemonSmartphoneNetworkPacket<RequestDatapackScreenDataPacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // take(256) trims longer ids before writing, so the 256 limit passed to writeUtf is not
        // exceeded. For example, a 300-character id is sent as its first 256 characters.
        buffer.writeUtf(screenId.take(256), 256)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("request_datapack_screen_data")

        fun decode(buffer: RegistryFriendlyByteBuf) = RequestDatapackScreenDataPacket(
            screenId = buffer.readUtf(256),
        )
    }
}
