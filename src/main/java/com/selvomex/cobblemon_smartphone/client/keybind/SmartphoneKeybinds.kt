package com.selvomex.cobblemon_smartphone.client.keybind

import com.mojang.blaze3d.platform.InputConstants
import net.minecraft.client.KeyMapping
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent
import org.lwjgl.glfw.GLFW

/**
 * The mod's keys: open the phone, the Rotom scanner, dismiss the Rotom dialogue, the Rotom drone,
 * answer and decline a call, and six quick-action slots (unbound until the player binds them).
 */
object SmartphoneKeybinds {
    private const val CATEGORY = "key.categories.cobblemon_smartphone"

    val OPEN_SMARTPHONE = key("open_smartphone", GLFW.GLFW_KEY_P)
    val SCANNER = key("scanner", GLFW.GLFW_KEY_R)
    val DISMISS_DIALOGUE = key("dismiss_dialogue", GLFW.GLFW_KEY_X)
    val ROTOM_DRONE = key("rotom_drone", GLFW.GLFW_KEY_G)
    val ANSWER_CALL = key("answer_call", GLFW.GLFW_KEY_Y)
    val DECLINE_CALL = key("decline_call", GLFW.GLFW_KEY_N)

    /**
     * GLFW_KEY_UNKNOWN leaves the slots unbound by default. Index 0 is "quick_action_1", so the
     * key numbers are the slot + 1.
     */
    val QUICK_ACTION_SLOTS: List<KeyMapping> = (1..6).map { key("quick_action_$it", GLFW.GLFW_KEY_UNKNOWN) }

    /**
     * Translation key "key.cobblemon_smartphone.<name>", all under one controls category.
     */
    private fun key(name: String, keyCode: Int) =
        KeyMapping("key.cobblemon_smartphone.$name", InputConstants.Type.KEYSYM, keyCode, CATEGORY)

    /**
     * A KeyMapping only reaches the controls menu and receives input once registered through this
     * event, so every new key must be added here.
     */
    fun register(event: RegisterKeyMappingsEvent) {
        listOf(OPEN_SMARTPHONE, SCANNER, DISMISS_DIALOGUE, ROTOM_DRONE, ANSWER_CALL, DECLINE_CALL).forEach(event::register)
        QUICK_ACTION_SLOTS.forEach(event::register)
    }
}
