/*
 * Carries one action identifier string over the network. encode writes it as a UTF string capped
 * at 128 characters, and the companion decode reads it back with the same cap, so both sides must
 * keep that limit in step.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class ExecuteDatapackActionPacket(
    val actionId: String
) : CobblemonSmartphoneNetworkPacket<ExecuteDatapackActionPacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // Unlike the screen-action packet, nothing is truncated here, so actionId must already fit
        // within the 128 characters that decode accepts.
        buffer.writeUtf(actionId, 128)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("execute_datapack_action")

        fun decode(buffer: RegistryFriendlyByteBuf): ExecuteDatapackActionPacket {
            return ExecuteDatapackActionPacket(
                actionId = buffer.readUtf(128)
            )
        }
    }
}
