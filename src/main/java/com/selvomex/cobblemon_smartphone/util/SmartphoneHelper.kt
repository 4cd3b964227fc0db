package com.selvomex.cobblemon_smartphone.util

import com.cobblemon.mod.common.pokemon.Pokemon
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.item.SmartphoneItem
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import com.selvomex.cobblemon_smartphone.upgrade.hasUpgrade

import net.minecraft.core.RegistryAccess
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.DyeColor
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData
import net.minecraft.world.item.component.DyedItemColor

/**
 * Generic helper for accessing Smartphone items from anywhere.
 *
 * Lookup order: client context (client only), registered getter function,
 * then the player's inventory and offhand.
 */
object SmartphoneHelper {
    var getSmartphoneImpl: ((Player) -> ItemStack?)? = null

    // Client-side context tracking for the currently opened phone
    @get:JvmName("contextSmartphoneValue")
    var contextSmartphone: ItemStack? = null
    @get:JvmName("contextColorValue")
    var contextColor: SmartphoneColor? = null

    fun getContextSmartphone(): ItemStack? = contextSmartphone
    fun getContextColor(): SmartphoneColor? = contextColor

    /**
     * Clear the client-side context (e.g. when the phone closes or disconnects).
     */
    fun clearClientContext() {
        contextSmartphone = null
        contextColor = null
        // Reset together with the phone context so a later session falls back to the local config
        // until the server syncs again.
        syncedRotomEnabled = null
    }

    /** Synced from server. Null = use client config default. */
    @Volatile
    @set:JvmName("syncedRotomEnabledValue")
    var syncedRotomEnabled: Boolean? = null

    fun setSyncedRotomEnabled(enabled: Boolean?) {
        syncedRotomEnabled = enabled
    }

    /**
     * Get the current player's smartphone.
     * First checks client context (if on client and set), then uses the registered getter,
     * and finally scans the player's inventory.
     */
    fun getSmartphone(player: Player): ItemStack? {
        // Priority 1: Explicitly set client context (when actually viewing a phone)
        if (player.level().isClientSide) {
            // Read once into a local because the context is mutable shared state; checking the
            // item type keeps a stale or emptied stack from being returned.
            val ctx = contextSmartphone
            // Only honoured on the client side, so a server lookup never sees a phone the client
            // happens to be viewing.
            if (ctx != null && ctx.item is SmartphoneItem) {
                return ctx
            }
        }

        // Priority 2: Use registered getter
        getSmartphoneImpl?.let {
            // A null result falls through to the inventory scan rather than ending the lookup.
            val result = it(player)
            if (result != null) return result
        }
        
        // Priority 3: Fallback - scan player's main inventory for smartphone
        for (i in 0 until player.inventory.items.size) {
            val stack = player.inventory.items[i]
            if (stack.item is SmartphoneItem) {
                return stack
            }
        }
        
        // Priority 4: Fallback - check offhand
        player.offhandItem.let { offhand ->
            if (offhand.item is SmartphoneItem) {
                return offhand
            }
        }
        
        return null
    }

    /**
     * Whether Rotom is enabled. On the client the synced server value takes precedence over the local config.
     * Server always uses config.features.enableRotom.
     */
    fun isRotomEnabled(isClientSide: Boolean = true): Boolean {
        return if (isClientSide) {
            // A value received from the server overrides the local config until clearClientContext
            // resets it to null.
            syncedRotomEnabled ?: CobblemonSmartphone.config.features.enableRotom
        } else {
            CobblemonSmartphone.config.features.enableRotom
        }
    }

    /**
     * Converts a Minecraft DyeColor to its display RGB color.
     */
    fun getDyeDisplayRgb(color: DyeColor): Int = when (color) {
        DyeColor.WHITE -> 0xF9FFFE
        DyeColor.LIGHT_GRAY -> 0xA8A8A2
        DyeColor.GRAY -> 0x555E62
        DyeColor.BLACK -> 0x2D2D32
        DyeColor.BROWN -> 0x835432
        DyeColor.RED -> 0xE02E26
        DyeColor.ORANGE -> 0xF9801D
        DyeColor.YELLOW -> 0xFED83D
        DyeColor.LIME -> 0x80C71F
        DyeColor.GREEN -> 0x5E7C16
        DyeColor.CYAN -> 0x169C9C
        DyeColor.LIGHT_BLUE -> 0x3AB3DA
        DyeColor.BLUE -> 0x3C44AA
        DyeColor.PURPLE -> 0x8932B8
        DyeColor.MAGENTA -> 0xC74EBD
        DyeColor.PINK -> 0xFF69B4
        else -> color.textureDiffuseColor and 0xFFFFFF // Fallback for any other dye color
    }

    /**
     * Matches an RGB value to the closest standard dye color of the display palette.
     */
    fun findClosestDyeColor(rgb: Int): DyeColor {
        // Any bits above the low 24, such as alpha, are dropped by the masks, so ARGB and RGB
        // inputs give the same result.
        val r = (rgb shr 16) and 0xFF
        val g = (rgb shr 8) and 0xFF
        val b = rgb and 0xFF

        // Squared RGB distance against the display palette, not the vanilla texture colours, so a
        // colour written by setAccessoryDyeColor maps back to the same dye. Example: 0xFF69B4
        // gives distance 0 to PINK. Ties go to the earlier entry; the PINK fallback is only
        // reached if the entry list is empty.
        return DyeColor.entries.minByOrNull { dc ->
            val c = getDyeDisplayRgb(dc)
            val dr = r - ((c shr 16) and 0xFF)
            val dg = g - ((c shr 8) and 0xFF)
            val db = b - (c and 0xFF)
            (dr * dr + dg * dg + db * db)
        } ?: DyeColor.PINK
    }

    /**
     * Gets the accessory dye color for an ItemStack.
     * Used for the Rotom Ribbon and Bowtie.
     */
    fun ItemStack.getAccessoryDyeColor(defaultColor: DyeColor = DyeColor.PINK): DyeColor {
        val dyedColor = get(DataComponents.DYED_COLOR)
        val customData = get(DataComponents.CUSTOM_DATA)
        
        if (customData != null) {
            // copyTag works on a copy, so reading here never alters the stack.
            val tag = customData.copyTag()
            val nameFromTag = when {
                tag.contains(ROTOM_ACCESSORY_COLOR_TAG) -> tag.getString(ROTOM_ACCESSORY_COLOR_TAG)
                tag.contains(ROTOM_RIBBON_COLOR_TAG) -> tag.getString(ROTOM_RIBBON_COLOR_TAG)
                else -> null
            }
            if (nameFromTag != null) {
                // An unknown or empty name yields null and falls through to the component, then
                // the default.
                val fromTag = DyeColor.byName(nameFromTag, null)
                if (fromTag != null) {
                    if (dyedColor != null) {
                        // Tag and component are updated together; if they diverge,
                        // trust the component and derive the closest dyecolor.
                        val tagRgb = getDyeDisplayRgb(fromTag)
                        val compRgb = dyedColor.rgb() and 0xFFFFFF
                        // The tag only records a dye name, so a component RGB that no longer
                        // equals that dye's display RGB means the component was changed on its
                        // own; it wins and is snapped to the nearest dye. Alpha is masked off
                        // before comparing because rgb() may carry high bits.
                        if (compRgb != tagRgb) return findClosestDyeColor(dyedColor.rgb())
                    }
                    return fromTag
                }
            }
        }

        // A dyed item with no tag, or with a tag naming no known dye, still resolves to the
        // nearest standard dye.
        if (dyedColor != null) {
            return findClosestDyeColor(dyedColor.rgb())
        }

        return defaultColor
    }

    /**
     * Gets the dye color for an ItemStack if it has one, else null.
     */
    fun ItemStack.getRibbonDyeColor(): DyeColor? {
        val customData = get(DataComponents.CUSTOM_DATA)
        val hasTag = customData != null && (customData.copyTag().contains(ROTOM_ACCESSORY_COLOR_TAG) || customData.copyTag().contains(ROTOM_RIBBON_COLOR_TAG))
        val dyedColor = get(DataComponents.DYED_COLOR)
        
        // Returns null only when neither source is present; otherwise the default passed below is
        // used only if both sources fail to parse.
        if (!hasTag && dyedColor == null) return null

        // Use the core logic to get the color (derived from closest standard dye if component is custom)
        return getAccessoryDyeColor(DyeColor.PINK)
    }

    /**
     * Gets the dye color for a Rotom Bowtie if it has one, else null.
     */
    fun ItemStack.getBowtieDyeColor(): DyeColor? {
        val customData = get(DataComponents.CUSTOM_DATA)
        val hasTag = customData != null && (customData.copyTag().contains(ROTOM_ACCESSORY_COLOR_TAG) || customData.copyTag().contains(ROTOM_RIBBON_COLOR_TAG))
        val dyedColor = get(DataComponents.DYED_COLOR)

        if (!hasTag && dyedColor == null) return null
        // Same checks as getRibbonDyeColor; only the default differs, LIGHT_BLUE instead of PINK.
        return getAccessoryDyeColor(DyeColor.LIGHT_BLUE)
    }

    /**
     * Sets the accessory dye color tags and the matching DYED_COLOR component, or removes them when null.
     */
    fun ItemStack.setAccessoryDyeColor(color: DyeColor?) {
        val existingData = get(DataComponents.CUSTOM_DATA)
        // Existing custom data is copied and rewritten whole so other keys, such as fused Pokemon
        // data, are kept.
        val tag = existingData?.copyTag() ?: CompoundTag()
        
        if (color != null) {
            tag.putString(ROTOM_ACCESSORY_COLOR_TAG, color.serializedName)
            // Both keys are written with the same name so readers that only know the ribbon key
            // still see the colour; getAccessoryDyeColor checks the accessory key first, so the
            // two never compete.
            tag.putString(ROTOM_RIBBON_COLOR_TAG, color.serializedName) // Legacy compat
            set(DataComponents.DYED_COLOR, DyedItemColor(getDyeDisplayRgb(color), false))
        } else {
            tag.remove(ROTOM_ACCESSORY_COLOR_TAG)
            tag.remove(ROTOM_RIBBON_COLOR_TAG)
            // The component is removed with the tags so a stale tint cannot override a cleared
            // colour.
            remove(DataComponents.DYED_COLOR)
        }
        set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
    }

    /**
     * Sets the Ribbon dye color (NBT tag + dyed item color component).
     * Legacy wrapper for setAccessoryDyeColor.
     */
    fun ItemStack.setRibbonDyeColor(color: DyeColor?) {
        setAccessoryDyeColor(color)
    }

    /**
     * Returns the tint color (ARGB: alpha + RGB) for rendering the ribbon layer.
     */
    fun getRibbonTintColor(stack: ItemStack): Int {
        val defaultColor = if (stack.item == CobblemonSmartphoneItems.ROTOM_BOWTIE) DyeColor.LIGHT_BLUE else DyeColor.PINK
        val color = stack.getAccessoryDyeColor(defaultColor)
        // Forces full opacity, since getDyeDisplayRgb returns only the 24-bit colour.
        return 0xFF000000.toInt() or getDyeDisplayRgb(color)
    }

    fun createColoredRibbon(color: DyeColor): ItemStack {
        val stack = ItemStack(CobblemonSmartphoneItems.ROTOM_RIBBON)
        stack.setAccessoryDyeColor(color)
        return stack
    }

    fun createColoredBowtie(color: DyeColor): ItemStack {
        val stack = ItemStack(CobblemonSmartphoneItems.ROTOM_BOWTIE)
        stack.setAccessoryDyeColor(color)
        return stack
    }

    fun createAccessoryStackFromPhone(phoneStack: ItemStack): ItemStack? {
        // The accessory is only read from a Rotom phone, so a plain smartphone always yields null
        // here.
        return when (phoneStack.getRotomAccessory()) {
            "bow" -> createColoredRibbon(phoneStack.getRibbonDyeColor() ?: DyeColor.PINK)
            "tie" -> createColoredBowtie(phoneStack.getBowtieDyeColor() ?: DyeColor.LIGHT_BLUE)
            else -> null
        }
    }

    // ==================== Rotom Phone Support ====================

    /**
     * Check if this ItemStack is a Rotom Phone (smartphone with Rotom fused).
     * Checks the CustomData component for the 'is_rotom' or 'rotom_phone' tag.
     */
    fun ItemStack.isRotomPhone(): Boolean {
        // Must be a SmartphoneItem
        if (item !is SmartphoneItem) return false
        
        // Check component data
        val data = get(DataComponents.CUSTOM_DATA) ?: return false
        // Either flag marks a Rotom phone; a missing key reads as false.
        return data.copyTag().let { tag ->
            tag.getBoolean(ROTOM_PHONE_TAG) || tag.getBoolean(ROTOM_PHONE_ALT_TAG)
        }
    }

    /** Mark this ItemStack as a Rotom Phone (smartphone with Rotom fused). */
    fun ItemStack.setRotomPhone(isRotom: Boolean = true) {
        val existingData = get(DataComponents.CUSTOM_DATA)
        val tag = existingData?.copyTag() ?: CompoundTag()
        // Both keys are written with the same value so a check on either key agrees; passing false
        // leaves the keys present but false.
        tag.putBoolean(ROTOM_PHONE_TAG, isRotom)
        tag.putBoolean(ROTOM_PHONE_ALT_TAG, isRotom)
        set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
    }

    /**
     * Store the Pokemon data that was fused with this phone.
     * Call this when fusing a Pokemon (removing from party).
     * @param registryAccess Registry access used to serialize the Pokemon
     */
    fun ItemStack.saveFusedPokemon(pokemon: Pokemon, registryAccess: RegistryAccess) {
        val existingData = get(DataComponents.CUSTOM_DATA)
        val tag = existingData?.copyTag() ?: CompoundTag()
        // The stored copy replaces any earlier fused data under the same key.
        val rotomTag = pokemon.saveToNBT(registryAccess)
        tag.put(ROTOM_DATA_TAG, rotomTag)
        set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
    }

    /**
     * Retrieve the fused Pokemon data from this phone.
     * Call this when placing the Rotom Phone in pasture.
     * @param registryAccess Registry access used to deserialize the Pokemon
     * @return The Pokemon if data exists and loads, null otherwise
     */
    fun ItemStack.getFusedPokemon(registryAccess: RegistryAccess): Pokemon? {
        val data = get(DataComponents.CUSTOM_DATA) ?: return null
        val tag = data.copyTag()
        // Absent data returns null without constructing a Pokemon.
        if (!tag.contains(ROTOM_DATA_TAG)) return null
        
        return try {
            val rotomTag = tag.getCompound(ROTOM_DATA_TAG)
            // Any failure while reading the stored data returns null instead of throwing, so a
            // damaged tag reads as no fused Pokemon.
            Pokemon().loadFromNBT(registryAccess, rotomTag)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Clear the fused Pokemon data from this phone.
     * Call this when gifting Rotom back to the player.
     */
    fun ItemStack.clearFusedPokemon() {
        // With no custom data there is nothing to clear, and the dyed component is left untouched
        // in that case.
        val data = get(DataComponents.CUSTOM_DATA) ?: return
        val tag = data.copyTag()
        tag.remove(ROTOM_DATA_TAG)
        tag.remove(ROTOM_PHONE_TAG)
        tag.remove(ROTOM_PHONE_ALT_TAG)
        // Accessory, colour tags and dye component are dropped along with the Rotom flags, leaving
        // a plain smartphone.
        tag.remove(ROTOM_ACCESSORY_TAG)
        tag.remove(ROTOM_RIBBON_COLOR_TAG)
        tag.remove(ROTOM_ACCESSORY_COLOR_TAG)
        remove(DataComponents.DYED_COLOR)
        set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
    }

    /**
     * Get the Rotom accessory equipped on this phone.
     * @return "bow" or "tie" if equipped, null otherwise
     */
    fun ItemStack.getRotomAccessory(): String? {
        if (!isRotomPhone()) return null
        val data = get(DataComponents.CUSTOM_DATA) ?: return null
        val tag = data.copyTag()
        if (!tag.contains(ROTOM_ACCESSORY_TAG)) return null
        // A stored blank string counts as no accessory, matching setRotomAccessory, which removes
        // the key for blank input.
        return tag.getString(ROTOM_ACCESSORY_TAG).takeIf { it.isNotBlank() }
    }

    /**
     * Set the Rotom accessory on this phone.
     * @param accessory "bow" or "tie", or null/blank to remove
     */
    fun ItemStack.setRotomAccessory(accessory: String?) {
        val existingData = get(DataComponents.CUSTOM_DATA)
        val tag = existingData?.copyTag() ?: CompoundTag()
        if (accessory.isNullOrBlank()) {
            tag.remove(ROTOM_ACCESSORY_TAG)
        } else {
            // Any non-blank string is stored as given; only "bow" and "tie" are recognised by the
            // readers.
            tag.putString(ROTOM_ACCESSORY_TAG, accessory)
        }
        set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
    }

    enum class RotomGender { NONE, FEMALE, MALE }

    /**
     * Resolve the Rotom gender from the accessory on the player's equipped Rotom Phone:
     * "bow" -> FEMALE, "tie" -> MALE, otherwise NONE.
     */
    fun getRotomGender(player: Player): RotomGender {
        val phone = getEquippedRotomPhone(player) ?: return RotomGender.NONE
        return when (phone.getRotomAccessory()) {
            "bow" -> RotomGender.FEMALE
            "tie" -> RotomGender.MALE
            else -> RotomGender.NONE
        }
    }

    /** Returns the equipped Rotom Phone, or null when no Rotom phone is found.
     * Checks main hand, offhand, registered compat getter (curios/accessories), then inventory.
     */
    fun getEquippedRotomPhone(player: Player): ItemStack? {
        // 1️⃣ Main hand
        val main = player.mainHandItem
        // Hands come first so a held Rotom phone wins over one in the compat slot or inventory.
        if (main.isRotomPhone()) return main

        // 2️⃣ Off-hand
        val off = player.offhandItem
        if (off.isRotomPhone()) return off

        // 3️⃣ Registered equipped-item getter (accessories / curios integration)
        val compat = getSmartphoneImpl?.invoke(player)
        // The compat stack is only used when it is itself a Rotom phone; otherwise the inventory
        // is still scanned.
        if (compat != null && compat.isRotomPhone()) return compat

        // 4️⃣ Fallback: scan main inventory
        return player.inventory.items.firstOrNull { it.isRotomPhone() }
    }

    /** Returns the equipped SmartphoneItem, regardless of whether it's a Rotom Phone.
     * Checks main hand, offhand, and registered compat getter (curios).
     */
    fun getEquippedSmartphone(player: Player): ItemStack? {
        val main = player.mainHandItem
        if (main.item is SmartphoneItem) return main

        val off = player.offhandItem
        if (off.item is SmartphoneItem) return off

        // Unlike getSmartphone, there is no inventory scan here, so a phone merely carried is not
        // counted as equipped.
        val compat = getSmartphoneImpl?.invoke(player)
        if (compat != null && compat.item is SmartphoneItem) return compat

        return null
    }

    /** Returns the equipped SmartphoneItem if it's orange color. */
    fun getEquippedOrangeSmartphone(player: Player): ItemStack? {
        val stack = getEquippedSmartphone(player) ?: return null
        // The safe cast is needed only for the colour; getEquippedSmartphone already guarantees
        // the item type.
        if ((stack.item as? SmartphoneItem)?.color == SmartphoneColor.ORANGE) return stack
        return null
    }

    /**
     * Check whether the player's current smartphone satisfies the upgrade requirement.
     * 1. If actionId is in config.ignoreUpgrades -> Returns true (Upgrades ignored).
     * 2. Otherwise -> The smartphone from getSmartphone must have the given upgrade.
     */
    fun satisfiesUpgradeRequirement(
        player: Player,
        upgradeKey: String,
        actionId: String? = null
    ): Boolean {
        // 1. Check if action ignores upgrade requirement
        if (actionId != null && CobblemonSmartphone.config.ignoreUpgrades.contains(actionId)) return true

        // 2. Check the current smartphone for the upgrade
        val smartphone = getSmartphone(player) ?: return false
        // Only the single phone chosen by getSmartphone is checked, so an upgraded phone elsewhere
        // does not count; hasUpgradeOnAnySmartphone is the permissive variant.
        return smartphone.hasUpgrade(upgradeKey)
    }

    /**
     * Check if any smartphone in the player's inventory (hands, stacks, etc.) has the given upgrade key.
     * This is slightly more permissive and checks ALL smartphones the player possesses.
     * 
     * Also returns TRUE if the action is listed in config.ignoreUpgrades.
     * Uses the registered compat getter to include curios/accessories.
     */
    fun hasUpgradeOnAnySmartphone(
        player: Player,
        upgradeKey: String,
        actionId: String? = null
    ): Boolean {
        // 1. Check if action ignores upgrade requirement
        if (actionId != null && CobblemonSmartphone.config.ignoreUpgrades.contains(actionId)) return true

        // 2. Scan inventory — main items
        if (player.inventory.items.any { it.isSmartphoneWithUpgrade(upgradeKey) }) return true

        // 3. Offhand
        if (player.offhandItem.isSmartphoneWithUpgrade(upgradeKey)) return true

        // 4. Registered compat getter (curios / accessories)
        val compatSmartphone = getSmartphoneImpl?.invoke(player)
        if (compatSmartphone?.isSmartphoneWithUpgrade(upgradeKey) == true) return true

        return false
    }

    /** Returns true if this stack is a [SmartphoneItem] with the given upgrade. */
    private fun ItemStack.isSmartphoneWithUpgrade(upgradeKey: String): Boolean =
        item is SmartphoneItem && hasUpgrade(upgradeKey)

    /**
     * Finds the first smartphone in the player's main inventory, offhand, or accessory getter
     * that has the upgrade (unless the action ignores upgrades) and matches the predicate.
     */
    fun findSmartphoneWithUpgradeAndLink(
        player: Player,
        upgradeKey: String,
        predicate: (ItemStack) -> Boolean,
        actionId: String? = null
    ): ItemStack? {
        // When the action is listed the upgrade check is skipped, but the stack must still be a
        // smartphone and pass the predicate.
        val ignoreUpgrade = actionId != null
                && CobblemonSmartphone.config.ignoreUpgrades.contains(actionId)

        // Order of checks matters: the predicate runs only on smartphones that passed the upgrade
        // check.
        fun matches(stack: ItemStack): Boolean =
            stack.item is SmartphoneItem &&
            (ignoreUpgrade || stack.hasUpgrade(upgradeKey)) &&
            predicate(stack)

        // Check main inventory
        player.inventory.items.firstOrNull(::matches)?.let { return it }
        // Check offhand
        if (matches(player.offhandItem)) return player.offhandItem
        
        // Check accessories/compat
        getSmartphoneImpl?.invoke(player)?.let { if (matches(it)) return it }
        
        return null
    }

    // ==================== Rotom Phone NBT Tags ====================
    // Plain forms of the stack extensions above, as callers outside this object use them.
    @JvmName("isRotomPhoneOf") fun isRotomPhone(stack: ItemStack): Boolean = stack.isRotomPhone()
    @JvmName("setRotomPhoneOf") fun setRotomPhone(stack: ItemStack, isRotom: Boolean = true) = stack.setRotomPhone(isRotom)
    @JvmName("getRibbonDyeColorOf") fun getRibbonDyeColor(stack: ItemStack): DyeColor? = stack.getRibbonDyeColor()
    @JvmName("getBowtieDyeColorOf") fun getBowtieDyeColor(stack: ItemStack): DyeColor? = stack.getBowtieDyeColor()
    @JvmName("getAccessoryDyeColorOf") fun getAccessoryDyeColor(stack: ItemStack, defaultColor: DyeColor = DyeColor.PINK): DyeColor = stack.getAccessoryDyeColor(defaultColor)
    @JvmName("setAccessoryDyeColorOf") fun setAccessoryDyeColor(stack: ItemStack, color: DyeColor?) = stack.setAccessoryDyeColor(color)
    @JvmName("getRotomAccessoryOf") fun getRotomAccessory(stack: ItemStack): String? = stack.getRotomAccessory()
    @JvmName("setRotomAccessoryOf") fun setRotomAccessory(stack: ItemStack, accessory: String?) = stack.setRotomAccessory(accessory)
    @JvmName("saveFusedPokemonOf") fun saveFusedPokemon(stack: ItemStack, pokemon: Pokemon, registryAccess: RegistryAccess) = stack.saveFusedPokemon(pokemon, registryAccess)
    @JvmName("getFusedPokemonOf") fun getFusedPokemon(stack: ItemStack, registryAccess: RegistryAccess): Pokemon? = stack.getFusedPokemon(registryAccess)
    @JvmName("clearFusedPokemonOf") fun clearFusedPokemon(stack: ItemStack) = stack.clearFusedPokemon()

    const val ROTOM_PHONE_TAG = "is_rotom"
    const val ROTOM_PHONE_ALT_TAG = "rotom_phone"
    const val ROTOM_DATA_TAG = "fused_rotom_data"
    const val ROTOM_ACCESSORY_TAG = "rotom_accessory"
    const val ROTOM_RIBBON_COLOR_TAG = "rotom_ribbon_color"
    const val ROTOM_ACCESSORY_COLOR_TAG = "rotom_accessory_color"
}
