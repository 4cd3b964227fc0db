package com.selvomex.cobblemon_smartphone.energy

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.upgrade.getExtraEnergyCapacity
import com.selvomex.cobblemon_smartphone.upgrade.getInstalledBatteryCapacity
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.core.component.DataComponents
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData

// A phone's energy (FE) lives in its custom data. Its maximum is the configured base capacity plus
// the installed battery tiers and add-on batteries. A Rotom phone has infinite energy when the
// config says so. With energy turned off, nothing is refused and nothing is charged. Each function
// has an extension form and a plain form, as callers use both.

private const val ENERGY_TAG = "energy"

/**
 * Both the config switch and a Rotom phone are needed.
 */
fun ItemStack.isInfiniteEnergy(): Boolean =
    CobblemonSmartphone.config.rotom.infiniteEnergy && SmartphoneHelper.isRotomPhone(this)

@JvmName("isInfiniteEnergyOf")
fun isInfiniteEnergy(stack: ItemStack): Boolean = stack.isInfiniteEnergy()

fun ItemStack.getMaxEnergy(): Int =
    CobblemonSmartphone.config.energy.baseCapacity + getInstalledBatteryCapacity() + getExtraEnergyCapacity()

@JvmName("getMaxEnergyOf")
fun getMaxEnergy(stack: ItemStack): Int = stack.getMaxEnergy()

fun ItemStack.getEnergy(): Int {
    // An infinite phone always reads as full, whatever its stored tag says.
    if (isInfiniteEnergy()) return getMaxEnergy()
    // Missing custom data or a missing tag reads as 0. The value is clamped because the maximum
    // can drop below what was stored, e.g. when the configured base capacity is lowered.
    val stored = getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt(ENERGY_TAG)
    return stored.coerceIn(0, getMaxEnergy())
}

@JvmName("getEnergyOf")
fun getEnergy(stack: ItemStack): Int = stack.getEnergy()

private fun ItemStack.setEnergy(value: Int) {
    // The value is stored clamped, so the tag never holds a negative or an amount above the
    // current maximum.
    CustomData.update(DataComponents.CUSTOM_DATA, this) { it.putInt(ENERGY_TAG, value.coerceIn(0, getMaxEnergy())) }
}

/**
 * When energy is off or the phone is infinite, every check passes and nothing is charged.
 */
private fun needsEnergy(stack: ItemStack): Boolean =
    CobblemonSmartphone.config.energy.enableEnergy && !stack.isInfiniteEnergy()

fun ItemStack.hasEnoughEnergy(amount: Int): Boolean = !needsEnergy(this) || getEnergy() >= amount

@JvmName("hasEnoughEnergyOf")
fun hasEnoughEnergy(stack: ItemStack, amount: Int): Boolean = stack.hasEnoughEnergy(amount)

/** Takes [amount] from the phone; false, and nothing taken, when it holds less. */
fun ItemStack.consumeEnergy(amount: Int): Boolean {
    // Zero or negative amounts succeed without writing, so they can never raise the charge.
    if (!needsEnergy(this) || amount <= 0) return true
    val current = getEnergy()
    if (current < amount) return false
    setEnergy(current - amount)
    return true
}

@JvmName("consumeEnergyOf")
fun consumeEnergy(stack: ItemStack, amount: Int): Boolean = stack.consumeEnergy(amount)

/**
 * Charges the phone with at most [maxReceive] FE, no more than the configured rate and the room
 * left; returns what was (or, when [simulate], would be) taken.
 */
fun ItemStack.receiveEnergy(maxReceive: Int, simulate: Boolean): Int {
    if (!needsEnergy(this)) return 0
    val current = getEnergy()
    // For example, an offer of 500 with a config cap of 100 and 40 FE of room accepts 40. A full
    // phone accepts 0.
    val accepted = minOf(maxReceive, CobblemonSmartphone.config.energy.maxReceive, getMaxEnergy() - current).coerceAtLeast(0)
    // A simulated call reports the same amount without writing it.
    if (!simulate && accepted > 0) setEnergy(current + accepted)
    return accepted
}

@JvmName("receiveEnergyOf")
fun receiveEnergy(stack: ItemStack, maxReceive: Int, simulate: Boolean): Int = stack.receiveEnergy(maxReceive, simulate)
