/*
 * Sends one call action (start, accept, decline or hang up) together with the UUID of the other
 * player. The action travels as its enum ordinal in a VarInt, followed by the UUID. Decode maps
 * the number back through Action.byId, so an unknown value becomes HANGUP instead of failing.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Paquete con una acción de llamada ([action]) referida al jugador [targetUuid].
 */
class CallActionPacket(
    val action: Action,
    val targetUuid: UUID
) : CobblemonSmartphoneNetworkPacket<CallActionPacket> {

    override val id: ResourceLocation = ID

    enum class Action {
        START, ACCEPT, DECLINE, HANGUP;
        companion object {
            // Un id fuera de rango se interpreta como HANGUP
            fun byId(id: Int): Action = entries.getOrElse(id) { HANGUP }
        }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("call_action")

        fun decode(buffer: RegistryFriendlyByteBuf) = CallActionPacket(
            Action.byId(buffer.readVarInt()),
            buffer.readUUID()
        )
    }

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // The wire value depends on the declaration order of Action, so ACCEPT is sent as 1.
        // Reordering the entries would change what each number means.
        buffer.writeVarInt(action.ordinal)
        buffer.writeUUID(targetUuid)
    }
}
