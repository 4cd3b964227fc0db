/*
 * Sends a snapshot of the server's energy settings to a client. fromServerConfig copies the
 * current config into a packet. Encode writes the flags, the numbers and a per-key cost map as a
 * count followed by key and cost pairs. Decode rebuilds the same fields in the same order and
 * gives a mutable map back.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * The server's energy rules, sent at login so the client shows and checks energy as the server
 * counts it.
 */
class SyncEnergyConfigPacket(
    val enableEnergy: Boolean,
    val baseCapacity: Int,
    val maxReceive: Int,
    val defaultCost: Int,
    val costs: MutableMap<String, Int>,
    val enableElectricPokemonCharging: Boolean,
    val electricPokemonChargeRate: Int,
    val electricPokemonChargeInterval: Int,
    val requireElectricPokemonConscious: Boolean,
    val scaleRateWithElectricPokemonCount: Boolean,
    val chargeAllSmartphones: Boolean,
) : CobblemonSmartphoneNetworkPacket<SyncEnergyConfigPacket> {
    override val id: ResourceLocation = ID

    /**
     * The field order here must match decode: the three top values, the cost map, then the five
     * charging settings.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeBoolean(enableEnergy)
        buffer.writeVarInt(baseCapacity)
        buffer.writeVarInt(maxReceive)
        buffer.writeVarInt(defaultCost)
        // The map goes out as a count and then its pairs, in the map's own iteration order, each
        // key limited to 256 characters.
        buffer.writeVarInt(costs.size)
        costs.forEach { (key, cost) ->
            buffer.writeUtf(key, 256)
            buffer.writeVarInt(cost)
        }
        buffer.writeBoolean(enableElectricPokemonCharging)
        buffer.writeVarInt(electricPokemonChargeRate)
        buffer.writeVarInt(electricPokemonChargeInterval)
        buffer.writeBoolean(requireElectricPokemonConscious)
        buffer.writeBoolean(scaleRateWithElectricPokemonCount)
        buffer.writeBoolean(chargeAllSmartphones)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("sync_energy_config")

        fun decode(buffer: RegistryFriendlyByteBuf) = SyncEnergyConfigPacket(
            enableEnergy = buffer.readBoolean(),
            baseCapacity = buffer.readVarInt(),
            maxReceive = buffer.readVarInt(),
            defaultCost = buffer.readVarInt(),
            costs = (0 until buffer.readVarInt()).associateTo(mutableMapOf()) { buffer.readUtf(256) to buffer.readVarInt() },
            enableElectricPokemonCharging = buffer.readBoolean(),
            electricPokemonChargeRate = buffer.readVarInt(),
            electricPokemonChargeInterval = buffer.readVarInt(),
            requireElectricPokemonConscious = buffer.readBoolean(),
            scaleRateWithElectricPokemonCount = buffer.readBoolean(),
            chargeAllSmartphones = buffer.readBoolean(),
        )

        /**
         * The costs are copied with toMutableMap, so this packet holds its own map and not the
         * config's instance.
         */
        fun fromServerConfig(): SyncEnergyConfigPacket = with(CobblemonSmartphone.config.energy) {
            SyncEnergyConfigPacket(
                enableEnergy, baseCapacity, maxReceive, defaultCost, costs.toMutableMap(),
                enableElectricPokemonCharging, electricPokemonChargeRate, electricPokemonChargeInterval,
                requireElectricPokemonConscious, scaleRateWithElectricPokemonCount, chargeAllSmartphones,
            )
        }
    }
}
