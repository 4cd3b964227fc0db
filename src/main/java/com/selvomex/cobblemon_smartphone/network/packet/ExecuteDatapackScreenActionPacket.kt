/*
 * Sends a screen identifier, an action identifier and two string maps, the inputs and the item
 * context, in a fixed order. encode truncates every string and caps each map at 64 entries before
 * writing. decode reads the fields back in the same order with the same limits, so the two methods
 * must change together.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class ExecuteDatapackScreenActionPacket(
    val screenId: String,
    val actionId: String,
    val inputs: Map<String, String> = emptyMap()
    ,
    val itemContext: Map<String, String> = emptyMap()
) : CobblemonSmartphoneNetworkPacket<ExecuteDatapackScreenActionPacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // take() trims the text to the same length passed to writeUtf, so an over-long identifier
        // is cut short instead of exceeding the limit.
        buffer.writeUtf(screenId.take(256), 256)
        buffer.writeUtf(actionId.take(128), 128)

        // Only the first 64 entries in the map's iteration order are sent. For example, 70 inputs
        // send 64 and write a count of 64.
        val cappedInputs = inputs.entries.take(64)
        buffer.writeVarInt(cappedInputs.size)
        cappedInputs.forEach { (k, v) ->
            buffer.writeUtf(k.take(128), 128)
            // Values get a larger 512-character budget than keys. Anything longer is cut to its
            // first 512 characters.
            buffer.writeUtf(v.take(512), 512)
        }
        val cappedItems = itemContext.entries.take(64)
        buffer.writeVarInt(cappedItems.size)
        cappedItems.forEach { (k, v) ->
            buffer.writeUtf(k.take(128), 128)
            buffer.writeUtf(v.take(512), 512)
        }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("execute_datapack_screen_action")

        fun decode(buffer: RegistryFriendlyByteBuf): ExecuteDatapackScreenActionPacket {
            val screenId = buffer.readUtf(256)
            val actionId = buffer.readUtf(128)
            // coerceIn keeps the number of reads between 0 and 64, so a negative count reads
            // nothing. This matches the 64-entry cap in encode.
            val inputCount = buffer.readVarInt().coerceIn(0, 64)
            // LinkedHashMap keeps the entries in the order they were sent.
            val parsedInputs = LinkedHashMap<String, String>(inputCount)
            repeat(inputCount) {
                val key = buffer.readUtf(128)
                val value = buffer.readUtf(512)
                // Two keys that become equal after truncation to 128 characters turn into one
                // entry here, and the later value wins.
                parsedInputs[key] = value
            }
            val itemCount = buffer.readVarInt().coerceIn(0, 64)
            val parsedItems = LinkedHashMap<String, String>(itemCount)
            repeat(itemCount) {
                val key = buffer.readUtf(128)
                val value = buffer.readUtf(512)
                parsedItems[key] = value
            }
            return ExecuteDatapackScreenActionPacket(screenId, actionId, parsedInputs, parsedItems)
        }
    }
}
