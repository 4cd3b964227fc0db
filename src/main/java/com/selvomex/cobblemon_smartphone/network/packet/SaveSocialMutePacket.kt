/*
 * Sends the social notification preferences packed into a single integer. encode turns them into a
 * bitmask and decode rebuilds them with fromBitmask, so both must agree on the bit layout.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.social.SocialNotificationPrefs
import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/** Save the player's social system notification preferences. */
class SaveSocialMutePacket(val prefs: SocialNotificationPrefs) : CobblemonSmartphoneNetworkPacket<SaveSocialMutePacket> {
    /** Single-flag constructor (Do Not Disturb). */
    constructor(muted: Boolean) : this(SocialNotificationPrefs(doNotDisturb = muted))

    override val id: ResourceLocation = ID

    /**
     * muted reports only the Do Not Disturb flag.
     */
    val muted: Boolean get() = prefs.doNotDisturb

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(prefs.toBitmask())
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("save_social_mute")

        fun decode(buffer: RegistryFriendlyByteBuf): SaveSocialMutePacket =
            SaveSocialMutePacket(SocialNotificationPrefs.fromBitmask(buffer.readVarInt()))
    }
}
