package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/** The player's phone theme, sent to the client at login and when the server saved a new choice. */
class SyncThemePacket(
    val themeId: String
) : CobblemonSmartphoneNetworkPacket<SyncThemePacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // Capped at 256 characters on both sides. A longer id fails to encode.
        buffer.writeUtf(themeId, MAX_STRING_LENGTH)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("sync_theme")
        private const val MAX_STRING_LENGTH = 256

        fun decode(buffer: RegistryFriendlyByteBuf): SyncThemePacket = SyncThemePacket(buffer.readUtf(MAX_STRING_LENGTH))
    }
}
