/*
 * Defines a packet with no payload, so sending it is itself the signal and only its identifier
 * tells it apart; encode writes nothing and decode reads nothing.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class OpenAE2TerminalPacket : CobblemonSmartphoneNetworkPacket<OpenAE2TerminalPacket> {

    override val id: ResourceLocation get() = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // No payload
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("open_ae2_terminal")

        /**
         * The buffer is left unread, which matches encode writing zero bytes.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): OpenAE2TerminalPacket {
            return OpenAE2TerminalPacket()
        }
    }
}
