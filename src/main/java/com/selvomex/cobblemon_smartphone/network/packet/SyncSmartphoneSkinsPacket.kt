/*
 * Sends the skin definitions to the client. Each skin writes its id and its name as a text
 * component through the chat component stream codec. Then come five optional model and texture
 * locations as strings, the allowed colors with a count in front, a locked flag and an optional
 * required upgrade. Decode reads everything back in the same order. Locations that are empty or
 * fail to parse become null, and the colors become a set.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.skin.SmartphoneSkin
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.ComponentSerialization
import net.minecraft.resources.ResourceLocation

/**
 * The skins of the server's data packs, sent to a client at login and to every player after a
 * reload: a VarInt count, then each skin's fields in declaration order.
 */
class SyncSmartphoneSkinsPacket(
    val skins: List<SmartphoneSkin>
) : CobblemonSmartphoneNetworkPacket<SyncSmartphoneSkinsPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(skins.size)
        for (skin in skins) {
            // writeUtf is called with no limit, so the library's default maximum string length
            // applies, both here and in decode.
            buffer.writeUtf(skin.id)
            ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, skin.name)
            // These five locations are always written in this fixed order, because decode reads
            // them back by index 0..4.
            listOf(skin.handModel, skin.rotomModel, skin.inventoryModel, skin.frameTexture, skin.largeFrameTexture)
                .forEach { buffer.writeUtf(it?.toString() ?: "") }
            buffer.writeVarInt(skin.allowedColors.size)
            skin.allowedColors.forEach { buffer.writeUtf(it) }
            buffer.writeBoolean(skin.locked)
            buffer.writeUtf(skin.requiredUpgrade ?: "")
        }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("sync_smartphone_skins")

        fun decode(buffer: RegistryFriendlyByteBuf): SyncSmartphoneSkinsPacket {
            val skins = List(buffer.readVarInt()) {
                val id = buffer.readUtf()
                val name = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buffer)
                // An empty string stands for an absent model or texture.
                val locations = List(5) { buffer.readUtf().takeIf { it.isNotEmpty() }?.let(ResourceLocation::tryParse) }
                // Turning the colors into a set merges any duplicates, so two "red" entries end up
                // as one.
                val colors = List(buffer.readVarInt()) { buffer.readUtf() }.toSet()
                // The locked and requiredUpgrade arguments are read only after the id, name,
                // locations and colors, the same order encode wrote them. An empty upgrade string
                // becomes null.
                SmartphoneSkin(
                    id = id,
                    name = name,
                    handModel = locations[0],
                    rotomModel = locations[1],
                    inventoryModel = locations[2],
                    frameTexture = locations[3],
                    largeFrameTexture = locations[4],
                    allowedColors = colors,
                    locked = buffer.readBoolean(),
                    requiredUpgrade = buffer.readUtf().ifEmpty { null }
                )
            }
            return SyncSmartphoneSkinsPacket(skins)
        }
    }
}
