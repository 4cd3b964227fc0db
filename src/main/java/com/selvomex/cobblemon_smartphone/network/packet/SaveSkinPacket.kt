/*
 * Carries the selected phone skin as one id string. encode and decode both use MAX_STRING_LENGTH,
 * so both sides apply the same length cap.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/** Save the selected phone skin. */
class SaveSkinPacket(
    val skinId: String
) : CobblemonSmartphoneNetworkPacket<SaveSkinPacket> {
    override val id: ResourceLocation = ID
    
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUtf(skinId, MAX_STRING_LENGTH)
    }
    
    companion object {
        val ID: ResourceLocation = smartphoneResource("save_skin")
        /**
         * Changing this value alters the cap on both the write and the read side.
         */
        private const val MAX_STRING_LENGTH = 256
        
        fun decode(buffer: RegistryFriendlyByteBuf): SaveSkinPacket {
            val skinId = buffer.readUtf(MAX_STRING_LENGTH)
            return SaveSkinPacket(skinId)
        }
    }
}
