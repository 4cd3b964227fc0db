/*
 * Copies the server's energy settings over the client's local energy config, field by field, so
 * the client works from the same values as the server.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.packet.SyncEnergyConfigPacket
import net.minecraft.client.Minecraft

object SyncEnergyConfigHandler : ClientNetworkPacketHandler<SyncEnergyConfigPacket> {
    override fun handle(packet: SyncEnergyConfigPacket, client: Minecraft) {
        // Deferred with client.execute so that every field is written on the client thread in one
        // task, not on whatever thread invoked the handler.
        client.execute {
            CobblemonSmartphone.config.energy.apply {
                enableEnergy     = packet.enableEnergy
                baseCapacity     = packet.baseCapacity
                maxReceive       = packet.maxReceive
                defaultCost      = packet.defaultCost
                // The packet's costs object is assigned as it is, so the config then refers to
                // that same instance.
                costs            = packet.costs
                enableElectricPokemonCharging   = packet.enableElectricPokemonCharging
                electricPokemonChargeRate       = packet.electricPokemonChargeRate
                electricPokemonChargeInterval   = packet.electricPokemonChargeInterval
                requireElectricPokemonConscious = packet.requireElectricPokemonConscious
                scaleRateWithElectricPokemonCount = packet.scaleRateWithElectricPokemonCount
                chargeAllSmartphones            = packet.chargeAllSmartphones
            }
        }
    }
}
