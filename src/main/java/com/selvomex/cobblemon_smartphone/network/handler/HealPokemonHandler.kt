/*
 * Heals the party on the server thread. The gates run in order: the heal feature switch, a carried
 * phone, the cooldown table in HealPokemonCooldowns and the energy cost.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.cobblemon.mod.common.util.party
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.energy.SmartphoneEnergyHelper
import com.selvomex.cobblemon_smartphone.network.packet.HealPokemonPacket
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * Heals the party of a player who carries a phone, at most once per [COOLDOWN_MILLIS].
 */
object HealPokemonHandler : ServerNetworkPacketHandler<HealPokemonPacket> {
    const val COOLDOWN_MILLIS = 60_000L

    override fun handle(packet: HealPokemonPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            // A disabled feature or a missing phone ends the request with no message.
            if (!CobblemonSmartphone.config.features.enableHeal || SmartphoneHelper.getSmartphone(player) == null) return@execute
            val now = System.currentTimeMillis()
            val last = HealPokemonCooldowns.lastHealUse[player.uuid]
            if (last != null && now - last < COOLDOWN_MILLIS) {
                // Rounded up: 59500 ms since the last heal leaves 500 ms, which shows as 1 second.
                val seconds = (COOLDOWN_MILLIS - (now - last) + 999) / 1000
                player.displayClientMessage(Component.translatable("message.cobblemon_smartphone.heal.cooldown", seconds), true)
                return@execute
            }
            if (!SmartphoneEnergyHelper.checkAndConsumeEnergy(player, "cobblemon_smartphone:heal")) return@execute
            // Stamped after energy is taken and before the heal, so an energy refusal does not
            // start the cooldown.
            HealPokemonCooldowns.lastHealUse[player.uuid] = now
            player.party().heal()
            player.displayClientMessage(Component.translatable("message.cobblemon_smartphone.heal.success"), true)
        }
    }
}
