/*
 * Requests the biome list, identified by a single requestId. encode and decode write and read just
 * that one VarLong value.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class RequestBiomeListPacket(
    val requestId: Long,
) : CobblemonSmartphoneNetworkPacket<RequestBiomeListPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // A VarLong keeps small ids short on the wire. For example, any id from 0 to 127 takes one
        // byte.
        buffer.writeVarLong(requestId)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("request_biome_list")

        fun decode(buffer: RegistryFriendlyByteBuf): RequestBiomeListPacket {
            return RequestBiomeListPacket(buffer.readVarLong())
        }
    }
}
