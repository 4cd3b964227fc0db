/*
 * Transfers the social feature settings as a Capabilities value made of four booleans, five VarInt
 * limits and a final boolean. fromServerConfig builds it from the mod config, gating each feature
 * on enableSocial and clamping each number. Encode writes the fields, and decode reads them in the
 * identical order to rebuild Capabilities on the receiving side.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.client.social.SocialClientSession
import com.selvomex.cobblemon_smartphone.compat.voicechat.VoiceChatBridge
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class SocialCapabilitiesPacket(
    val capabilities: SocialClientSession.Capabilities
) : CobblemonSmartphoneNetworkPacket<SocialCapabilitiesPacket> {
    override val id: ResourceLocation
        get() = ID

    /**
     * Field order here is the wire format and must mirror the named-argument order in decode,
     * because nothing in the bytes identifies a field, so adding or moving one must change both
     * methods together.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeBoolean(capabilities.enabled)
        buffer.writeBoolean(capabilities.callsEnabled)
        buffer.writeBoolean(capabilities.battleEnabled)
        buffer.writeBoolean(capabilities.tradeEnabled)
        buffer.writeVarInt(capabilities.maxPostLength)
        buffer.writeVarInt(capabilities.maxMessageLength)
        buffer.writeVarInt(capabilities.postCooldownSeconds)
        buffer.writeVarInt(capabilities.messageCooldownSeconds)
        buffer.writeVarInt(capabilities.threadPageSize)
        buffer.writeBoolean(capabilities.allowCustomDisplayNames)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("social_capabilities")

        /**
         * Kotlin evaluates these named arguments top to bottom, so the reads follow encode's write
         * order; none has a fallback, so a buffer ending early makes a read throw rather than
         * default to false.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): SocialCapabilitiesPacket {
            return SocialCapabilitiesPacket(
                SocialClientSession.Capabilities(
                    enabled = buffer.readBoolean(),
                    callsEnabled = buffer.readBoolean(),
                    battleEnabled = buffer.readBoolean(),
                    tradeEnabled = buffer.readBoolean(),
                    maxPostLength = buffer.readVarInt(),
                    maxMessageLength = buffer.readVarInt(),
                    postCooldownSeconds = buffer.readVarInt(),
                    messageCooldownSeconds = buffer.readVarInt(),
                    threadPageSize = buffer.readVarInt(),
                    allowCustomDisplayNames = buffer.readBoolean()
                )
            )
        }

        /**
         * Calls, battle and trade each also require enableSocial, and calls further need
         * VoiceChatBridge.isAvailable(). Limits are clamped: a maxPostLength of 0 becomes 1, one
         * above CreatePostPacket.MAX_TEXT becomes that cap, a threadPageSize of 250 becomes 100,
         * and a negative cooldown becomes 0.
         */
        fun fromServerConfig(): SocialCapabilitiesPacket {
            val config = CobblemonSmartphone.config
            return SocialCapabilitiesPacket(
                SocialClientSession.Capabilities(
                    enabled = config.features.enableSocial,
                    callsEnabled = config.features.enableSocial && config.features.enableCalls && VoiceChatBridge.isAvailable(),
                    battleEnabled = config.features.enableSocial && config.social.enableRemoteBattle,
                    tradeEnabled = config.features.enableSocial && config.social.enableRemoteTrade,
                    maxPostLength = config.social.maxPostLength.coerceIn(1, CreatePostPacket.MAX_TEXT),
                    maxMessageLength = config.social.maxMessageLength.coerceIn(1, SendDmPacket.MAX_TEXT),
                    postCooldownSeconds = config.cooldowns.socialPost.coerceAtLeast(0),
                    messageCooldownSeconds = config.cooldowns.socialMessage.coerceAtLeast(0),
                    threadPageSize = config.social.threadPageSize.coerceIn(1, 100),
                    allowCustomDisplayNames = config.social.allowCustomDisplayNames
                )
            )
        }
    }
}
