/*
 * Carries a target player UUID and a muted flag under the mute_player identifier; encode writes
 * the UUID and then the flag, and the companion decode reads them back in that same order.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class MutePlayerPacket(
    val targetUuid: UUID,
    val muted: Boolean,
) : CobblemonSmartphoneNetworkPacket<MutePlayerPacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(this.targetUuid)
        buffer.writeBoolean(this.muted)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("mute_player")

        /**
         * Kotlin evaluates constructor arguments left to right, so the UUID is read before the
         * boolean, matching the write order in encode.
         */
        fun decode(buffer: RegistryFriendlyByteBuf) = MutePlayerPacket(buffer.readUUID(), buffer.readBoolean())
    }
}
