/*
 * Exposes a datapack action definition as a smartphone app button, reading its id, textures and
 * requirements from the definition on each access. Clicking plays a sound, then either opens the
 * named target screen on the client or sends the action id to the server and clears the current
 * screen. The action is enabled only when any required mod is loaded, patchouli is loaded if a
 * book is set, and the local player meets any upgrade requirement.
 */
package com.selvomex.cobblemon_smartphone.api

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.ModChecker
import com.selvomex.cobblemon_smartphone.client.gui.DatapackScreen
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.ExecuteDatapackActionPacket
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation

class DatapackAction(private val definition: DatapackActionDefinition) : SmartphoneAction {
    override val id: String
        get() = definition.id

    /**
     * Parsed again on every read rather than cached, so both icons always reflect the definition's
     * current strings.
     */
    override val texture: ResourceLocation
        get() = parseTextureOrFallback(definition.texture)

    override val hoverTexture: ResourceLocation
        get() = parseTextureOrFallback(definition.hoverTexture)

    val requireUpgrade: String?
        get() = definition.requireUpgrade

    val requireMod: String?
        get() = definition.requireMod

    // Blank or unparsable texture ids fall back to the default app icon
    private fun parseTextureOrFallback(raw: String?): ResourceLocation {
        if (raw.isNullOrBlank()) {
            return FALLBACK_TEXTURE
        }
        return ResourceLocation.tryParse(raw) ?: FALLBACK_TEXTURE
    }

    override fun onClick() {
        val player = Minecraft.getInstance().player ?: return
        player.playSound(CobblemonSounds.POKEDEX_CLICK, 0.5f, 1.0f)
        val screen = definition.openScreen
        // Actions with a target screen open it client-side; otherwise the server runs the action
        if (!screen.isNullOrBlank()) {
            // Red is used when no context color is available; the context smartphone is passed as
            // returned.
            DatapackScreen.openTargetScreen(SmartphoneHelper.getContextColor() ?: SmartphoneColor.RED, SmartphoneHelper.getContextSmartphone(), screen)
            return
        }
        ExecuteDatapackActionPacket(id).sendToServer()
        Minecraft.getInstance().setScreen(null)
    }

    override fun isEnabled(): Boolean {
        val requiredMod = definition.requireMod
        // A null mod id imposes no requirement.
        if (requiredMod != null && !ModChecker.isModLoaded(requiredMod)) {
            return false
        }
        val bookId = definition.patchouliBook
        // Any non-blank book id requires patchouli to be loaded, even if no mod is required.
        if (!bookId.isNullOrBlank() && !ModChecker.isModLoaded("patchouli")) {
            return false
        }

        // Without an upgrade key the action is enabled; with one, having no local player disables
        // it.
        val upgradeKey = definition.requireUpgrade ?: return true
        val player = Minecraft.getInstance().player ?: return false
        return SmartphoneHelper.satisfiesUpgradeRequirement(player, upgradeKey, id)
    }

    companion object {
        private val FALLBACK_TEXTURE: ResourceLocation = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/buttons/app_store.png")
    }
}
