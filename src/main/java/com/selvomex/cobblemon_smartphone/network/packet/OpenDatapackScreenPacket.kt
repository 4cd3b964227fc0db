/*
 * Carries a single screenId string, capped at 256 characters on both ends.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class OpenDatapackScreenPacket(
    val screenId: String
) : CobblemonSmartphoneNetworkPacket<OpenDatapackScreenPacket> {

    override val id: ResourceLocation get() = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // take(256) shortens longer ids before writing, so a 300-character id arrives as its first
        // 256 characters.
        buffer.writeUtf(screenId.take(256), 256)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("open_datapack_screen")

        fun decode(buffer: RegistryFriendlyByteBuf): OpenDatapackScreenPacket {
            // Uses the same 256 bound as encode, so anything encode writes can be read here.
            val screenId = buffer.readUtf(256)
            return OpenDatapackScreenPacket(screenId)
        }
    }
}
