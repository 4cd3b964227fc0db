package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Network payload carrying data-pack screen descriptors. Each entry is a
 * `(screenId, rawJson)` pair.
 */
class SyncDatapackScreensPacket(
    val screens: List<Pair<String, String>> // (screenId, rawJson)
) : CobblemonSmartphoneNetworkPacket<SyncDatapackScreensPacket> {

    override val id: ResourceLocation = ID

    companion object {
        val ID = smartphoneResource("sync_datapack_screens")
        /**
         * 262,144 characters, the largest JSON string decode accepts per screen.
         */
        private const val MAX_JSON_LEN = 262_144 // length cap per screen JSON

        fun decode(buffer: RegistryFriendlyByteBuf): SyncDatapackScreensPacket {
            // Capped at 256 entries to match encode, which trims the list to the same size.
            val count = buffer.readVarInt().coerceIn(0, 256)
            val entries = (0 until count).map {
                val id = buffer.readUtf(256)
                val rawJson = buffer.readUtf(MAX_JSON_LEN)
                id to rawJson
            }
            return SyncDatapackScreensPacket(entries)
        }
    }

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // Cap the count to what decode accepts; we never write more entries
        // than we claim to have.
        val capped = screens.take(256)
        buffer.writeVarInt(capped.size)
        for ((screenId, rawJson) in capped) {
            buffer.writeUtf(screenId.take(256), 256)
            // Oversized JSON is truncated to MAX_JSON_LEN, which can leave it unparseable on the
            // receiving side.
            buffer.writeUtf(rawJson.take(MAX_JSON_LEN), MAX_JSON_LEN)
        }
    }
}
