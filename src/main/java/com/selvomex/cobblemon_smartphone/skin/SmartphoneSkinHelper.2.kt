package com.selvomex.cobblemon_smartphone.skin

import com.selvomex.cobblemon_smartphone.upgrade.hasUpgrade
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData

fun ItemStack.getSkinId(): String? {
    val tag = get(DataComponents.CUSTOM_DATA)?.copyTag() ?: return null
    // Falls back to the unnamespaced key when the namespaced one is absent
    return tag.getString("cobblemon_smartphone:skin").takeIf { it.isNotBlank() }
        ?: tag.getString("smartphone_skin").takeIf { it.isNotBlank() }
}

fun ItemStack.setSkinId(skinId: String?) {
    val tag = get(DataComponents.CUSTOM_DATA)?.copyTag() ?: CompoundTag()
    // The default skin is stored as the absence of both keys, so getSkinId returns null for it.
    if (skinId.isNullOrBlank() || skinId == "cobblemon_smartphone:default") {
        tag.remove("cobblemon_smartphone:skin")
        tag.remove("smartphone_skin")
    } else {
        // Only the namespaced key is written, so an older unnamespaced value stays behind but is
        // shadowed on read.
        tag.putString("cobblemon_smartphone:skin", skinId)
    }
    // When nothing else is left, the component is dropped instead of storing an empty tag.
    if (tag.isEmpty) {
        remove(DataComponents.CUSTOM_DATA)
    } else {
        set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
    }
}

fun ItemStack.isSkinUnlocked(skin: SmartphoneSkin): Boolean {
    if (skin.id == "cobblemon_smartphone:default") return true
    if (!skin.locked && skin.requiredUpgrade == null) return true
    if (skin.requiredUpgrade?.let { hasUpgrade(it) } == true) return true
    // The equipped skin counts as unlocked even without an entry in the unlocked map.
    if (getSkinId() == skin.id) return true
    val tag = get(DataComponents.CUSTOM_DATA)?.copyTag() ?: return false
    // 10 is the NBT compound tag type
    if (!tag.contains("cobblemon_smartphone:unlocked_skins", 10)) return false
    return tag.getCompound("cobblemon_smartphone:unlocked_skins").getBoolean(skin.id)
}

fun ItemStack.unlockSkin(skinId: String) {
    // Default is always unlocked, so it is never recorded.
    if (skinId.isBlank() || skinId == "cobblemon_smartphone:default") return
    val tag = get(DataComponents.CUSTOM_DATA)?.copyTag() ?: CompoundTag()
    val unlocked = if (tag.contains("cobblemon_smartphone:unlocked_skins", 10)) {
        tag.getCompound("cobblemon_smartphone:unlocked_skins")
    } else {
        CompoundTag()
    }
    unlocked.putBoolean(skinId, true)
    // The map is written back because it may be a newly created compound.
    tag.put("cobblemon_smartphone:unlocked_skins", unlocked)
    set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
}
