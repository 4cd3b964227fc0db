/*
 * Looks up the datapack definition for the action id and checks its gates on the server thread in
 * order: phone, required mod, Patchouli for a book, upgrade, cooldown, energy. Only the phone and
 * cooldown failures tell the player anything; the others return silently. Energy is taken and the
 * cooldown stamped only after every gate has passed. The per-player use map is dropped by
 * onPlayerDisconnect.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.ModChecker
import com.selvomex.cobblemon_smartphone.api.DatapackActionFunction
import com.selvomex.cobblemon_smartphone.api.DatapackActionLoader
import com.selvomex.cobblemon_smartphone.energy.SmartphoneEnergyHelper
import com.selvomex.cobblemon_smartphone.network.packet.ExecuteDatapackActionPacket
import com.selvomex.cobblemon_smartphone.network.packet.OpenDatapackScreenPacket
import com.selvomex.cobblemon_smartphone.network.packet.OpenPatchouliBookPacket
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * Runs a tapped datapack app on the server, behind the gates its client-side button shows: a phone,
 * the required mod (Patchouli for a book), the upgrade, the cooldown and the energy cost. It then
 * opens its book or screen, or runs its built-in function.
 */
object ExecuteDatapackActionHandler : ServerNetworkPacketHandler<ExecuteDatapackActionPacket> {
    /** Per player: action id -> last use in epoch milliseconds. */
    private val lastUse = ConcurrentHashMap<UUID, MutableMap<String, Long>>()

    override fun handle(packet: ExecuteDatapackActionPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            // An unknown action id is ignored.
            val def = DatapackActionLoader.getAction(packet.actionId) ?: return@execute
            if (SmartphoneHelper.getSmartphone(player) == null) {
                player.displayClientMessage(Component.translatable("message.cobblemon_smartphone.no_smartphone").withColor(0xFD0100), true)
                return@execute
            }
            if (!def.requireMod.isNullOrBlank() && !ModChecker.isModLoaded(def.requireMod)) return@execute
            if (!def.patchouliBook.isNullOrBlank() && !ModChecker.isModLoaded("patchouli")) return@execute
            if (!def.requireUpgrade.isNullOrBlank() && !SmartphoneHelper.hasUpgradeOnAnySmartphone(player, def.requireUpgrade, def.id)) return@execute
            val now = System.currentTimeMillis()
            // The inner map is concurrent too, and is created on first use for that player.
            val uses = lastUse.computeIfAbsent(player.uuid) { ConcurrentHashMap() }
            // With no earlier use the stored time is 0, so the remaining time is far below zero
            // and the action runs.
            val remainingMs = def.cooldownSeconds * 1000L - (now - (uses[def.id] ?: 0L))
            if (def.cooldownSeconds > 0 && remainingMs > 0) {
                // Rounded up: 3800 ms left on a 5 s cooldown shows 4 seconds, so the player never
                // sees 0 while still waiting.
                val seconds = ((remainingMs + 999) / 1000).toInt()
                player.displayClientMessage(Component.translatable("message.nbp.datapack_action.cooldown", seconds).withColor(0xFD0100), true)
                return@execute
            }
            // Checked before the cooldown is stamped, so a failed energy check leaves the action
            // ready to try again at once.
            if (!SmartphoneEnergyHelper.checkAndConsumeEnergy(player, def.id)) return@execute
            uses[def.id] = now
            // Only the first non-blank target runs: a book comes before a screen, and a screen
            // before a function; an unknown function id does nothing.
            when {
                !def.patchouliBook.isNullOrBlank() -> OpenPatchouliBookPacket(def.patchouliBook).sendToPlayer(player)
                !def.openScreen.isNullOrBlank() -> OpenDatapackScreenPacket(def.openScreen).sendToPlayer(player)
                !def.function.isNullOrBlank() -> DatapackActionFunction.fromId(def.function)?.execute(server, player)
            }
        }
    }

    fun onPlayerDisconnect(playerId: UUID) {
        lastUse.remove(playerId)
    }
}
