/*
 * Runs the server side of datapack-defined smartphone screens. For a player's action request it
 * looks up the screen and the action, then checks for a smartphone, the required upgrade, a
 * per-player cooldown and energy. It then applies the action's effects in list order, using an
 * expression context built from one evaluation of the screen. If any effect may have changed
 * state, it sends a fresh placeholder and list snapshot to the client. Cooldown timestamps live in
 * a concurrent per-player map that is cleared on disconnect or by clearAll.
 */
package com.selvomex.cobblemon_smartphone.ui.datapack

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.api.DatapackActionFunction
import com.selvomex.cobblemon_smartphone.energy.SmartphoneEnergyHelper
import com.selvomex.cobblemon_smartphone.energy.consumeEnergy
import com.selvomex.cobblemon_smartphone.energy.hasEnoughEnergy
import com.selvomex.cobblemon_smartphone.network.packet.OpenDatapackScreenPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncDatapackScreenDataPacket
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object DatapackScreenExecutor {

    // Per player: "screenId:actionId" -> last use time in epoch seconds
    private val lastActionUse = ConcurrentHashMap<UUID, MutableMap<String, Long>>()

    /**
     * Drops every cooldown for the player, so after reconnecting their actions are usable again at
     * once.
     */
    fun onPlayerDisconnect(playerId: UUID) {
        lastActionUse.remove(playerId)
    }

    fun clearAll() {
        lastActionUse.clear()
    }

    /**
     * Does nothing for an unknown screen or a player without a smartphone; otherwise it evaluates
     * the screen on the server and pushes the results under the definition's own id.
     */
    fun sendDataSnapshot(player: ServerPlayer, screenId: String) {
        val def = DatapackScreenLoader.getScreen(screenId) ?: return
        if (SmartphoneHelper.getSmartphone(player) == null) {
            return
        }
        val evaluated = DatapackScreenServerEvaluator.evaluate(player, def)
        SyncDatapackScreenDataPacket(def.id, evaluated.placeholders, evaluated.lists).sendToPlayer(player)
    }

    fun executeAction(
        server: MinecraftServer,
        player: ServerPlayer,
        screenId: String,
        actionId: String,
        clientInputs: Map<String, String>,
        itemContext: Map<String, String>
    ) {
        val def = DatapackScreenLoader.getScreen(screenId)
        if (def == null) {
            CobblemonSmartphone.LOGGER.warn(
                "Player {} triggered action '{}' on unknown screen '{}'",
                player.gameProfile.name, actionId, screenId
            )
            return
        }
        // A screen with null actions is treated as having none, so any action id on it is logged
        // as unknown and ignored.
        val actionDef = (def.actions ?: emptyMap())[actionId] ?: run {
            CobblemonSmartphone.LOGGER.warn(
                "Player {} triggered unknown action '{}' on screen '{}'",
                player.gameProfile.name, actionId, screenId
            )
            return
        }

        val phone = SmartphoneHelper.getSmartphone(player) ?: run {
            player.displayClientMessage(
                Component.translatable("message.cobblemon_smartphone.no_smartphone").withColor(0xFD0100),
                true
            )
            return
        }

        // An action-level upgrade overrides the screen-level one, and a null or blank value means
        // no upgrade is needed.
        val requiredUpgrade = actionDef.requireUpgrade ?: def.requireUpgrade
        if (!requiredUpgrade.isNullOrBlank() &&
            !SmartphoneHelper.hasUpgradeOnAnySmartphone(player, requiredUpgrade, "${def.id}:$actionId")
        ) {
            CobblemonSmartphone.LOGGER.warn(
                "Player {} tried upgrade-locked screen action '{}:{}' without upgrade '{}'",
                player.gameProfile.name, def.id, actionId, requiredUpgrade
            )
            return
        }

        // For example, with a 10-second cooldown, a last use at 1000 and a current time of 1004,
        // elapsed is 4 and the player is told 6 remain. A first use reads 0 as the last time, so
        // it always passes. The timestamp is stored before the energy checks below, so an action
        // refused for lack of energy still starts its cooldown.
        if (actionDef.cooldownSeconds > 0) {
            val nowSec = System.currentTimeMillis() / 1000
            val key = "${def.id}:$actionId"
            val playerCooldowns = lastActionUse.computeIfAbsent(player.uuid) { ConcurrentHashMap() }
            val last = playerCooldowns[key] ?: 0L
            val elapsed = nowSec - last
            if (elapsed < actionDef.cooldownSeconds) {
                val rem = (actionDef.cooldownSeconds - elapsed).toInt()
                player.displayClientMessage(
                    Component.translatable("message.nbp.datapack_action.cooldown", rem)
                        .withColor(0xFD0100),
                    true
                )
                return
            }
            playerCooldowns[key] = nowSec
        }

        // An explicit feCost is charged only while energy is enabled in the config; otherwise the
        // shared helper, keyed by "screen:action", decides, and a false result ends the action.
        if (actionDef.feCost > 0 && CobblemonSmartphone.config.energy.enableEnergy) {
            if (!hasEnoughEnergy(phone, actionDef.feCost)) {
                player.displayClientMessage(
                    Component.translatable(
                        "message.cobblemon_smartphone.insufficient_energy",
                        actionDef.feCost
                    ).withColor(0xFD0100),
                    true
                )
                return
            }
            consumeEnergy(phone, actionDef.feCost)
        } else {
            if (!SmartphoneEnergyHelper.checkAndConsumeEnergy(player, "${def.id}:$actionId")) {
                return
            }
        }

        // The screen is evaluated once, before any effect runs, so templates in later effects see
        // the values from before this action. Client inputs and item context are sanitized before
        // they can reach any template.
        val evaluatedBefore = DatapackScreenServerEvaluator.evaluate(player, def)
        val sanitizedInputs = clientInputs.mapValues { DatapackExpr.sanitizeInputForCommand(it.value) }
        val sanitizedItem = itemContext.mapValues { DatapackExpr.sanitizeInputForCommand(it.value) }
        val exprCtx = DatapackExpr.EvalContext(
            placeholders = evaluatedBefore.placeholders,
            lists = evaluatedBefore.lists,
            inputs = sanitizedInputs,
            item = sanitizedItem
        )
        var needsRefresh = false

        // Effects run in their listed order, and type matching ignores case. An unknown or null
        // type, or a missing required field, skips only that effect.
        for (effect in (actionDef.effects ?: emptyList())) {
            when (effect.type?.lowercase()) {
                "message" -> {
                    val text = effect.text ?: continue
                    val resolved = DatapackExpr.resolveTemplate(text, exprCtx)
                    player.displayClientMessage(
                        Component.literal(resolved),
                        effect.actionbar
                    )
                }

                "open_screen" -> {
                    val screen = effect.screen ?: continue
                    val resolved = DatapackExpr.resolveTemplate(screen, exprCtx).trim()
                    if (resolved.isNotEmpty()) {
                        OpenDatapackScreenPacket(resolved).sendToPlayer(player)
                    }
                }

                "refresh_data" -> {
                    needsRefresh = true
                }

                "function" -> {
                    val function = effect.function ?: continue
                    // If the function id is not recognised, nothing runs, but a refresh is still
                    // requested.
                    val functionType = DatapackActionFunction.fromId(function)
                    functionType?.execute(server, player)
                    needsRefresh = true
                }

                "give_item" -> {
                    val itemRaw = effect.item ?: continue
                    val resolvedItem = DatapackExpr.resolveTemplate(itemRaw, exprCtx)
                    val id = ResourceLocation.tryParse(resolvedItem) ?: continue
                    val item = BuiltInRegistries.ITEM.getOptional(id).orElse(null) ?: continue
                    // The count is clamped to 1..64, so 0 becomes 1 and 100 becomes 64. If the
                    // inventory cannot take the whole stack, whatever is left in it is dropped at
                    // the player.
                    val count = (effect.count ?: 1).coerceIn(1, 64)
                    val stack = ItemStack(item, count)
                    if (!player.inventory.add(stack)) {
                        player.drop(stack, false)
                    }
                    needsRefresh = true
                }

                "consume_item" -> {
                    val itemRaw = effect.item ?: continue
                    val resolvedItem = DatapackExpr.resolveTemplate(itemRaw, exprCtx)
                    val id = ResourceLocation.tryParse(resolvedItem) ?: continue
                    val item = BuiltInRegistries.ITEM.getOptional(id).orElse(null) ?: continue
                    val needed = (effect.count ?: 1).coerceIn(1, 64)
                    val available = countItemInInventory(player, item)
                    // Returning here stops the whole action: later effects and the final refresh
                    // are skipped, but effects that already ran are not undone.
                    if (available < needed) {
                        player.displayClientMessage(
                            Component.literal("Missing required items (${item.description.string} x$needed)")
                                .withColor(0xFD0100),
                            true
                        )
                        return
                    }
                    consumeItemFromInventory(player, item, needed)
                    needsRefresh = true
                }

                "sound" -> {
                    // The sound id is not templated. An unknown id plays nothing. Volume defaults
                    // to 0.7 and is clamped to 0..2, and pitch defaults to 1.0 and is clamped to
                    // 0.5..2.
                    val soundRaw = effect.sound ?: continue
                    val id = ResourceLocation.tryParse(soundRaw) ?: continue
                    val sound = BuiltInRegistries.SOUND_EVENT.getOptional(id)
                    sound.ifPresent { evt ->
                        val level = player.serverLevel()
                        level.playSound(
                            null,
                            player.blockPosition(),
                            evt,
                            SoundSource.PLAYERS,
                            (effect.volume ?: 0.7f).coerceIn(0f, 2f),
                            (effect.pitch ?: 1.0f).coerceIn(0.5f, 2.0f)
                        )
                    }
                }

                "command" -> {
                    val commandTemplate = effect.command ?: continue
                    // The command is trimmed and a leading slash is removed, so "/say hi" becomes
                    // "say hi". Empty or multi-line results are skipped.
                    val command = DatapackExpr.resolveTemplate(commandTemplate, exprCtx)
                        .trim()
                        .removePrefix("/")
                    if (command.isEmpty() || command.contains('\n') || command.contains('\r')) continue

                    // With asServer set, the command runs from the server's own source with its
                    // output suppressed; otherwise it runs as the player, with the player's
                    // permissions.
                    val source = if (effect.asServer) {
                        server.createCommandSourceStack().withSuppressedOutput()
                    } else {
                        player.createCommandSourceStack()
                    }
                    server.commands.performPrefixedCommand(source, command)
                    needsRefresh = true
                }
            }
        }

        // A single snapshot is sent after all effects, however many of them asked for a refresh.
        if (needsRefresh) {
            sendDataSnapshot(player, def.id)
        }
    }

    /**
     * Sums stack counts of the item across every inventory slot, so three stacks of 20, 20 and 5
     * give 45.
     */
    private fun countItemInInventory(player: ServerPlayer, target: Item): Int {
        var total = 0
        for (i in 0 until player.inventory.containerSize) {
            val s = player.inventory.getItem(i)
            if (!s.isEmpty && s.`is`(target)) total += s.count
        }
        return total
    }

    /**
     * Takes from slots in index order until the amount is met. The caller has already checked the
     * total, so a shortfall is not expected here. setChanged marks the inventory as modified after
     * the stacks are shrunk in place.
     */
    private fun consumeItemFromInventory(player: ServerPlayer, target: Item, amount: Int) {
        var remaining = amount
        for (i in 0 until player.inventory.containerSize) {
            if (remaining <= 0) break
            val s = player.inventory.getItem(i)
            if (s.isEmpty || !s.`is`(target)) continue
            val take = minOf(remaining, s.count)
            s.shrink(take)
            remaining -= take
        }
        player.inventory.setChanged()
    }
}
