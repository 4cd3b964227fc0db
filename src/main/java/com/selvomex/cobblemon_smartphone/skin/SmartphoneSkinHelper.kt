/*
 * Decides which skin an ItemStack uses and turns it into hand, Rotom and inventory models and
 * frame textures. It falls back to colour- and theme-based assets whenever the skin has no
 * override or excludes the colour. The chosen skin and unlocked skins live in the stack's custom
 * data NBT, which is read through copies and written back as a new CustomData component.
 */
package com.selvomex.cobblemon_smartphone.skin

import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeHelper
import com.selvomex.cobblemon_smartphone.upgrade.hasUpgrade
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData

object SmartphoneSkinHelper {
    /**
     * The extension functions below spell these keys out as literals, so a change here must be
     * matched there.
     */
    const val SKIN_TAG = "cobblemon_smartphone:skin"
    const val SHORT_SKIN_TAG = "smartphone_skin"
    const val UNLOCKED_SKINS_TAG = "cobblemon_smartphone:unlocked_skins"

    fun resolveSkin(stack: ItemStack?): SmartphoneSkin {
        // Lookup order is the given stack, then the context smartphone, then the client player's
        // smartphone. If all three are null, the result is DEFAULT.
        val effectiveStack = stack
            ?: SmartphoneHelper.getContextSmartphone()
            ?: SmartphoneThemeHelper.getClientPlayerProvider()
                ?.invoke()
                ?.let(SmartphoneHelper::getSmartphone)

        // A stored id is looked up through the registry. No stack or no stored id gives DEFAULT.
        effectiveStack?.let { getSkinId(it) }?.let { return SmartphoneSkinRegistry.getSkin(it) }
        return SmartphoneSkin.DEFAULT
    }

    @JvmStatic
    fun resolveHandModel(stack: ItemStack, color: SmartphoneColor, isRotom: Boolean): ResourceLocation {
        val skin = resolveSkin(stack)
        // An override applies only if the colour is supported and the model for the requested kind
        // is set. For example, a Rotom view with rotomModel null uses color.rotomModelPath even
        // when handModel exists.
        if (skin.supportsColor(color)) {
            val skinModel = if (isRotom) skin.rotomModel else skin.handModel
            if (skinModel != null) return skinModel
        }

        return if (isRotom) color.rotomModelPath else color.handModelPath
    }

    @JvmStatic
    fun resolveInventoryModel(stack: ItemStack, color: SmartphoneColor): ResourceLocation? {
        val skin = resolveSkin(stack)
        // Null lets the caller keep its own inventory model.
        if (!skin.supportsColor(color)) return null
        return skin.inventoryModel
    }

    fun resolveFrameTexture(stack: ItemStack?, theme: SmartphoneTheme, color: SmartphoneColor): ResourceLocation {
        val skin = resolveSkin(stack)
        if (skin.supportsColor(color) && skin.frameTexture != null) return skin.frameTexture
        return theme.getFrameTexture(color.smallScreenTexture)
    }

    fun resolveLargeFrameTexture(stack: ItemStack?, theme: SmartphoneTheme, color: SmartphoneColor): ResourceLocation {
        val skin = resolveSkin(stack)
        if (skin.supportsColor(color) && skin.largeFrameTexture != null) return skin.largeFrameTexture
        return theme.getLargeFrameTexture(color.largeScreenTexture)
    }
}

fun ItemStack.getSkinId(): String? {
    // copyTag gives a detached copy. With no custom data the result is null.
    val tag = get(DataComponents.CUSTOM_DATA)?.copyTag() ?: return null
    // Falls back to the unnamespaced key when the namespaced one is absent
    return tag.getString("cobblemon_smartphone:skin").takeIf { it.isNotBlank() }
        ?: tag.getString("smartphone_skin").takeIf { it.isNotBlank() }
}

fun ItemStack.setSkinId(skinId: String?) {
    val tag = get(DataComponents.CUSTOM_DATA)?.copyTag() ?: CompoundTag()
    // Clearing removes both keys so the unnamespaced fallback cannot bring back the old skin. The
    // default id is never stored.
    if (skinId.isNullOrBlank() || skinId == "cobblemon_smartphone:default") {
        tag.remove("cobblemon_smartphone:skin")
        tag.remove("smartphone_skin")
    } else {
        tag.putString("cobblemon_smartphone:skin", skinId)
    }
    // An emptied tag removes the component instead of storing an empty one.
    if (tag.isEmpty) {
        remove(DataComponents.CUSTOM_DATA)
    } else {
        set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
    }
}

/**
 * Checks run in order: the default skin, unrestricted skins, the required upgrade, the equipped
 * skin, then the stored unlock map.
 */
fun ItemStack.isSkinUnlocked(skin: SmartphoneSkin): Boolean {
    if (skin.id == "cobblemon_smartphone:default") return true
    // A skin with locked false but a requiredUpgrade set still needs the upgrade or an unlock
    // entry.
    if (!skin.locked && skin.requiredUpgrade == null) return true
    if (skin.requiredUpgrade?.let { hasUpgrade(it) } == true) return true
    // The currently equipped skin counts as unlocked even without an entry in the map.
    if (getSkinId() == skin.id) return true
    val tag = get(DataComponents.CUSTOM_DATA)?.copyTag() ?: return false
    // 10 is the NBT compound tag type
    if (!tag.contains("cobblemon_smartphone:unlocked_skins", 10)) return false
    return tag.getCompound("cobblemon_smartphone:unlocked_skins").getBoolean(skin.id)
}

fun ItemStack.unlockSkin(skinId: String) {
    // Blank and default ids are never recorded. Unlocking an id twice just rewrites true.
    if (skinId.isBlank() || skinId == "cobblemon_smartphone:default") return
    val tag = get(DataComponents.CUSTOM_DATA)?.copyTag() ?: CompoundTag()
    val unlocked = if (tag.contains("cobblemon_smartphone:unlocked_skins", 10)) {
        tag.getCompound("cobblemon_smartphone:unlocked_skins")
    } else {
        CompoundTag()
    }
    // The nested tag comes from the copied tag, so after the put, the set below stores both
    // changes together.
    unlocked.putBoolean(skinId, true)
    tag.put("cobblemon_smartphone:unlocked_skins", unlocked)
    set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
}

// The same functions in plain form, as the Settings screen and resolveSkin call them.
@JvmName("getSkinIdOf")
fun getSkinId(stack: ItemStack): String? = stack.getSkinId()

/**
 * JvmName keeps these from clashing with the extensions, which compile to static methods with the
 * same parameters in this file's class.
 */
@JvmName("setSkinIdOf")
fun setSkinId(stack: ItemStack, skinId: String?) = stack.setSkinId(skinId)

@JvmName("isSkinUnlockedOf")
fun isSkinUnlocked(stack: ItemStack, skin: SmartphoneSkin): Boolean = stack.isSkinUnlocked(skin)
