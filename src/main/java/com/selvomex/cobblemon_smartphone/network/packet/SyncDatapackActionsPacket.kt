/*
 * Serializes a list of action descriptors for the network, with no field tags. Encode writes a
 * VarInt count and then, for each action, three strings, four optional strings that each follow a
 * presence boolean, and a VarInt cooldown. Decode must read the fields in exactly that order.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class SyncDatapackActionsPacket(
    val actions: List<SyncedActionData>
) : CobblemonSmartphoneNetworkPacket<SyncDatapackActionsPacket> {

    override val id: ResourceLocation = ID

    companion object {
        val ID = smartphoneResource("sync_datapack_actions")

        fun decode(buffer: RegistryFriendlyByteBuf): SyncDatapackActionsPacket {
            val count = buffer.readVarInt()
            val actions = (0 until count).map {
                // Named arguments are evaluated in the order written here, which matches the write
                // order in encode; reordering them would misread the stream.
                SyncedActionData(
                    id = buffer.readUtf(),
                    texture = buffer.readUtf(),
                    hoverTexture = buffer.readUtf(),
                    requireUpgrade = if (buffer.readBoolean()) buffer.readUtf() else null,
                    requireMod = if (buffer.readBoolean()) buffer.readUtf() else null,
                    cooldownSeconds = buffer.readVarInt(),
                    patchouliBook = if (buffer.readBoolean()) buffer.readUtf() else null,
                    openScreen = if (buffer.readBoolean()) buffer.readUtf() else null
                )
            }
            return SyncDatapackActionsPacket(actions)
        }
    }

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(actions.size)
        for (action in actions) {
            buffer.writeUtf(action.id)
            buffer.writeUtf(action.texture)
            buffer.writeUtf(action.hoverTexture)
            // A false flag means null and no string follows it, so a null requireUpgrade costs one
            // byte.
            buffer.writeBoolean(action.requireUpgrade != null)
            if (action.requireUpgrade != null) buffer.writeUtf(action.requireUpgrade)
            buffer.writeBoolean(action.requireMod != null)
            if (action.requireMod != null) buffer.writeUtf(action.requireMod)
            // The cooldown sits between the mod and book fields and must keep this slot in both
            // methods.
            buffer.writeVarInt(action.cooldownSeconds)
            buffer.writeBoolean(action.patchouliBook != null)
            if (action.patchouliBook != null) buffer.writeUtf(action.patchouliBook)
            buffer.writeBoolean(action.openScreen != null)
            if (action.openScreen != null) buffer.writeUtf(action.openScreen)
        }
    }
}
