/*
 * Returns trainer summaries for one target UUID and one list type. encode writes the UUID, the
 * list type's ordinal, a count and each summary in turn. decode reads them back in the same order,
 * so any change on one side must be mirrored on the other.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.social.SocialTrainerSummary
import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import java.util.UUID

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class ProfileListResponsePacket(
    val targetUuid: UUID,
    val listType: RequestProfileListPacket.ListType,
    val trainers: List<SocialTrainerSummary>,
) : CobblemonSmartphoneNetworkPacket<ProfileListResponsePacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(targetUuid)
        // The ordinal ties the wire value to the declaration order of ListType, so reordering that
        // enum changes what is decoded.
        buffer.writeVarInt(listType.ordinal)
        buffer.writeVarInt(trainers.size)
        trainers.forEach { it.encode(buffer) }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("profile_list_response")

        fun decode(buffer: RegistryFriendlyByteBuf): ProfileListResponsePacket {
            val targetUuid = buffer.readUUID()
            val listType = RequestProfileListPacket.ListType.byId(buffer.readVarInt())
            // Clamps the count: -2 reads no summaries, and 300 reads only 250.
            val count = buffer.readVarInt().coerceIn(0, 250)
            val trainers = List(count) { SocialTrainerSummary.decode(buffer) }
            return ProfileListResponsePacket(targetUuid, listType, trainers)
        }
    }
}
