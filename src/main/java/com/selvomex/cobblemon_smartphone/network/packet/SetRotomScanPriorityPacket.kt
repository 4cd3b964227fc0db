/*
 * Carries a single entity id as a network packet; the companion's fixed ID names the packet type
 * and decode rebuilds it from the buffer.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class SetRotomScanPriorityPacket(val entityId: Int) : CobblemonSmartphoneNetworkPacket<SetRotomScanPriorityPacket> {
    override val id: ResourceLocation
        get() = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // The VarInt written here must be read back with readVarInt in decode, and small ids take
        // fewer bytes.
        buffer.writeVarInt(entityId)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("set_rotom_scan_priority")

        fun decode(buffer: RegistryFriendlyByteBuf): SetRotomScanPriorityPacket {
            return SetRotomScanPriorityPacket(buffer.readVarInt())
        }
    }
}
