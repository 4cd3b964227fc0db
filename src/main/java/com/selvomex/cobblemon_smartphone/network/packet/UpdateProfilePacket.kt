/*
 * Carries a player's profile edits from client to server in one packet. Encode writes the nine
 * fields in a fixed order and decode reads them back in that same order, so adding, removing or
 * moving a field means changing both methods together.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf

/**
 * Sent from the client to save the player's profile settings.
 */
class UpdateProfilePacket(
    val bio: String,
    val favoritePartySlot: Int,
    val status: String = "",
    val bannerType: String = "",
    val syncTeamAction: Int = 0,
    val showTeam: Boolean = true,
    val acceptInteractions: Boolean = true,
    val dmMutualOnly: Boolean = false,
    val displayName: String = "",
) : CobblemonSmartphoneNetworkPacket<UpdateProfilePacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // Each string cap is used on both sides, and writeUtf and readUtf reject strings longer
        // than their cap. Each write limit must therefore match its read limit: for example, a
        // 600-character bio fails here, and raising 512 only on this side would make decode reject
        // what encode sends.
        buffer.writeUtf(bio, 512)
        buffer.writeVarInt(favoritePartySlot)
        buffer.writeUtf(status, 128)
        buffer.writeUtf(bannerType, 64)
        buffer.writeVarInt(syncTeamAction)
        buffer.writeBoolean(showTeam)
        buffer.writeBoolean(acceptInteractions)
        buffer.writeBoolean(dmMutualOnly)
        buffer.writeUtf(displayName, 64)
    }

    companion object {
        val ID = smartphoneResource("update_profile")
        fun decode(buffer: RegistryFriendlyByteBuf) = UpdateProfilePacket(
            bio = buffer.readUtf(512),
            favoritePartySlot = buffer.readVarInt(),
            status = buffer.readUtf(128),
            bannerType = buffer.readUtf(64),
            syncTeamAction = buffer.readVarInt(),
            showTeam = buffer.readBoolean(),
            acceptInteractions = buffer.readBoolean(),
            dmMutualOnly = buffer.readBoolean(),
            displayName = buffer.readUtf(64)
        )
    }
}
