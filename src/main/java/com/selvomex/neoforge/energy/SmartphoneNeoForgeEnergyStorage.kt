/*
 * Adapts one smartphone ItemStack to NeoForge's IEnergyStorage so other mods can charge it. Stored
 * and maximum energy come from the stack's own helpers, and insertion is passed to the stack's
 * receiveEnergy. Extraction is refused, and canReceive combines the infinite-energy check with the
 * config switch.
 */
package com.selvomex.neoforge.energy

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.energy.getEnergy
import com.selvomex.cobblemon_smartphone.energy.getMaxEnergy
import com.selvomex.cobblemon_smartphone.energy.isInfiniteEnergy
import com.selvomex.cobblemon_smartphone.energy.receiveEnergy
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.energy.IEnergyStorage

/**
 * NeoForge energy facade for Smartphone ItemStacks.
 * Only receive is supported for injection. Infinite phones are exposed as non-receivable.
 */
class SmartphoneNeoForgeEnergyStorage(
    private val stack: ItemStack
) : IEnergyStorage {
    override fun receiveEnergy(maxReceive: Int, simulate: Boolean): Int =
        stack.receiveEnergy(maxReceive, simulate)

    /**
     * Returns 0 for every request, matching canExtract.
     */
    override fun extractEnergy(maxExtract: Int, simulate: Boolean): Int = 0

    override fun getEnergyStored(): Int = stack.getEnergy()

    override fun getMaxEnergyStored(): Int = stack.getMaxEnergy()

    override fun canExtract(): Boolean = false

    override fun canReceive(): Boolean {
        // The infinite check runs first, so the config flag only decides for finite phones.
        if (stack.isInfiniteEnergy()) return false
        return CobblemonSmartphone.config.energy.enableEnergy
    }
}
