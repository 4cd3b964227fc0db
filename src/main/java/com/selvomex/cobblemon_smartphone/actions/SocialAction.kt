/*
 * Home-screen button for the social app; a tap opens SocialScreen in the phone's colour. Whether
 * it shows depends on both the client config and the capabilities the server sent to
 * SocialClientSession. Its badge adds two client caches.
 */
package com.selvomex.cobblemon_smartphone.actions

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.api.SmartphoneAction
import com.selvomex.cobblemon_smartphone.client.gui.SocialScreen
import com.selvomex.cobblemon_smartphone.client.social.SocialClientSession
import com.selvomex.cobblemon_smartphone.client.social.SocialDmCache
import com.selvomex.cobblemon_smartphone.client.social.SocialNotificationCache
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation

/**
 * Smartphone button that opens the social app on its feed; its badge counts unread messages and
 * notifications.
 */
object SocialAction : SmartphoneAction {
    override val id = "cobblemon_smartphone:social"
    override val texture: ResourceLocation = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/buttons/social.png")
    override val hoverTexture: ResourceLocation = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/buttons/social_hover.png")

    override fun onClick() {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        player.playSound(CobblemonSounds.POKEDEX_CLICK, 0.5f, 1.0f)
        // Same early exits as the other local apps: no player means no sound, and no context
        // colour means a sound but no screen.
        val color = SmartphoneHelper.getContextColor() ?: return
        mc.setScreen(SocialScreen(color, SmartphoneHelper.getContextSmartphone()))
    }

    /** Off when the config or the server turns the social network off. */
    override fun isEnabled(): Boolean =
        CobblemonSmartphone.config.features.enableSocial && SocialClientSession.capabilities.enabled

    /**
     * Sum of the unread direct-message total and the unread notification count, both read from the
     * caches on each call. For example, 3 unread messages and 2 notifications give a badge of 5.
     */
    override fun badgeCount(): Int = SocialDmCache.unreadTotal + SocialNotificationCache.unreadCount
}
