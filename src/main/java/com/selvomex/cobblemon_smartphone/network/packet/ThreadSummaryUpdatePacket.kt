/*
 * Wraps one DmThreadSummary so the client can refresh a single row of its DM list. The packet adds
 * no fields of its own: encode and decode both pass straight to DmThreadSummary's pair.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.social.DmThreadSummary
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/** Server -> client: one DM thread changed (a new message or read state). */
class ThreadSummaryUpdatePacket(val summary: DmThreadSummary) : CobblemonSmartphoneNetworkPacket<ThreadSummaryUpdatePacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        summary.encode(buffer)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("thread_summary_update")

        /**
         * This must read exactly what encode wrote, so any change to DmThreadSummary's field order
         * changes this packet's wire format as well.
         */
        fun decode(buffer: RegistryFriendlyByteBuf) = ThreadSummaryUpdatePacket(DmThreadSummary.decode(buffer))
    }
}
