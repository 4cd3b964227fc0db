/*
 * Sends one screen's dynamic data: an id, a placeholder map of strings, and named lists whose rows
 * are string maps. Decode reads each count as a VarInt and clamps it, and caps each string at a
 * maximum length. Encode truncates counts and strings to the same limits, so everything it writes
 * decodes in full. LinkedHashMap keeps the sender's entry order on the receiving side.
 */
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
            // coerceIn turns a negative count into zero and a count like 1000 into 256, which
            // bounds both the loop and the map's initial capacity.
            val placeholderCount = buffer.readVarInt().coerceIn(0, 256)
            val placeholders = LinkedHashMap<String, String>(placeholderCount)
            repeat(placeholderCount) {
                // A duplicate key keeps only the last value read, so the map can end up smaller
                // than the count.
                placeholders[buffer.readUtf(128)] = buffer.readUtf(1024)
            }
            val listCount = buffer.readVarInt().coerceIn(0, 64)
            val lists = LinkedHashMap<String, List<Map<String, String>>>(listCount)
            repeat(listCount) {
                val listKey = buffer.readUtf(128)
                val rowCount = buffer.readVarInt().coerceIn(0, 128)
                // Each row carries its own column count, so rows in one list may differ in keys
                // and size.
                val rows = (0 until rowCount).map {
                    val colCount = buffer.readVarInt().coerceIn(0, 64)
                    val row = LinkedHashMap<String, String>(colCount)
                    repeat(colCount) {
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
        // take(256) shortens an id longer than 256 characters, so it is truncated rather than
        // rejected by writeUtf's length check.
        buffer.writeUtf(screenId.take(256), 256)
        // Counts are capped to the limits decode clamps to (256 placeholders, 64 lists, 128 rows,
        // 64 columns), so every entry written is one decode reads.
        val cappedPlaceholders = placeholders.entries.take(256)
        buffer.writeVarInt(cappedPlaceholders.size)
        for ((k, v) in cappedPlaceholders) {
            buffer.writeUtf(k.take(128), 128)
            buffer.writeUtf(v.take(1024), 1024)
        }
        val cappedLists = lists.entries.take(64)
        buffer.writeVarInt(cappedLists.size)
        for ((listKey, rows) in cappedLists) {
            buffer.writeUtf(listKey.take(128), 128)
            val cappedRows = rows.take(128)
            buffer.writeVarInt(cappedRows.size)
            for (row in cappedRows) {
                val cappedRow = row.entries.take(64)
                buffer.writeVarInt(cappedRow.size)
                for ((colKey, colVal) in cappedRow) {
                    buffer.writeUtf(colKey.take(128), 128)
                    buffer.writeUtf(colVal.take(512), 512)
                }
            }
        }
    }
}
