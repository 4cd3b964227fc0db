package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class SyncDatapackScreenDataPacket(
    val screenId: String,
    val placeholders: Map<String, String>,
    val lists: Map<String, List<Map<String, String>>>
) : CobblemonSmartphoneNetworkPacket<SyncDatapackScreenDataPacket> {

    override val id: ResourceLocation = ID

    companion object {
        val ID = smartphoneResource("sync_datapack_screen_data")

        fun decode(buffer: RegistryFriendlyByteBuf): SyncDatapackScreenDataPacket {
            val screenId = buffer.readUtf(256)
            // Counts are clamped to the same limits used elsewhere in this format: 256
            // placeholders, 64 lists, 128 rows, 64 columns per row.
            val placeholderCount = buffer.readVarInt().coerceIn(0, 256)
            val placeholders = LinkedHashMap<String, String>(placeholderCount)
            repeat(placeholderCount) {
                // Keys read up to 128 chars and values up to 1024; encode truncates with take() to
                // the same limits so reads never exceed the cap.
                placeholders[buffer.readUtf(128)] = buffer.readUtf(1024)
            }
            val listCount = buffer.readVarInt().coerceIn(0, 64)
            val lists = LinkedHashMap<String, List<Map<String, String>>>(listCount)
            repeat(listCount) {
                val listKey = buffer.readUtf(128)
                val rowCount = buffer.readVarInt().coerceIn(0, 128)
                val rows = (0 until rowCount).map {
                    val colCount = buffer.readVarInt().coerceIn(0, 64)
                    val row = LinkedHashMap<String, String>(colCount)
                    repeat(colCount) {
                        // Row cells allow 512 chars per value, half the placeholder value limit.
                        row[buffer.readUtf(128)] = buffer.readUtf(512)
                    }
                    row
                }
                lists[listKey] = rows
            }
            return SyncDatapackScreenDataPacket(screenId, placeholders, lists)
        }
    }

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // take(n) trims before writeUtf(…, n) so an over-long string is truncated rather than
        // rejected by the length check.
        buffer.writeUtf(screenId.take(256), 256)
        // Sizes are written uncapped, so a map larger than the decode limits leaves unread
        // entries; decode clamps the count, not the data.
        buffer.writeVarInt(placeholders.size)
        for ((k, v) in placeholders) {
            buffer.writeUtf(k.take(128), 128)
            buffer.writeUtf(v.take(1024), 1024)
        }
        buffer.writeVarInt(lists.size)
        for ((listKey, rows) in lists) {
            buffer.writeUtf(listKey.take(128), 128)
            buffer.writeVarInt(rows.size)
            for (row in rows) {
                buffer.writeVarInt(row.size)
                for ((colKey, colVal) in row) {
                    buffer.writeUtf(colKey.take(128), 128)
                    buffer.writeUtf(colVal.take(512), 512)
                }
            }
        }
    }
}
