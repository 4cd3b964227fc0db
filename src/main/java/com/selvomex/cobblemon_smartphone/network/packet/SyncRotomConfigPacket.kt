/*
 * Carries a snapshot of Rotom, drone and feature settings as one network packet. fromServerConfig
 * copies the values out of CobblemonSmartphone.config, encode writes them to a
 * RegistryFriendlyByteBuf, and decode rebuilds an instance on the receiving side. The buffer
 * carries no field names, so encode and decode must walk the fields in exactly the same order with
 * the same encodings. The constructor defaults equal the fallbacks decode uses, so a payload that
 * stops before a trailing field gives the same value as leaving that argument out.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * scanRadius, socialDataShareChance, droneMaxRange and droneSpeed travel as 8-byte doubles. The
 * three tick counts and droneEnergyPerSecond travel as VarInts, so a negative value still encodes
 * but takes the maximum five bytes.
 */
class SyncRotomConfigPacket(
    val enableScanner: Boolean,
    val enableAutoScanner: Boolean,
    val enableManualScanPriority: Boolean,
    val enableSocialInteractions: Boolean,
    val allowScanAlreadyRegistered: Boolean,
    val requireLineOfSight: Boolean,
    val revealIvPercentage: Boolean,
    val revealNature: Boolean,
    val scanRadius: Double,
    val scanDurationTicks: Int,
    val approachTicks: Int,
    val returnTicks: Int,
    val infiniteEnergy: Boolean,
    val enableSocialDataShare: Boolean = true,
    val socialDataShareChance: Double = 0.35,
    val curiosityLanguage: String = "en",
    val enableRotom: Boolean = true,
    val enableDrone: Boolean = true,
    val droneMaxRange: Double = 32.0,
    val droneSpeed: Double = 0.45,
    val droneAllowPhoto: Boolean = true,
    val droneAllowFluids: Boolean = false,
    val droneBlockedDimensions: List<String> = emptyList(),
    val droneEnergyPerSecond: Int = 0,
    val enableSocial: Boolean = true
) : CobblemonSmartphoneNetworkPacket<SyncRotomConfigPacket> {
    /**
     * Every instance reports the companion ID as its identifier.
     */
    override val id = ID

    /**
     * Writes the thirteen fields decode always reads first, then the optional tail. A new field
     * belongs at the end, both here and in decode, because decode's readable-bytes checks only
     * protect fields that come last.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeBoolean(enableScanner)
        buffer.writeBoolean(enableAutoScanner)
        buffer.writeBoolean(enableManualScanPriority)
        buffer.writeBoolean(enableSocialInteractions)
        buffer.writeBoolean(allowScanAlreadyRegistered)
        buffer.writeBoolean(requireLineOfSight)
        buffer.writeBoolean(revealIvPercentage)
        buffer.writeBoolean(revealNature)
        buffer.writeDouble(scanRadius)
        buffer.writeVarInt(scanDurationTicks)
        buffer.writeVarInt(approachTicks)
        buffer.writeVarInt(returnTicks)
        buffer.writeBoolean(infiniteEnergy)
        buffer.writeBoolean(enableSocialDataShare)
        buffer.writeDouble(socialDataShareChance)
        // The 16-character cap must match readUtf(16) in decode. A longer language code makes this
        // write throw instead of being shortened.
        buffer.writeUtf(curiosityLanguage, 16)
        buffer.writeBoolean(enableRotom)
        buffer.writeBoolean(enableDrone)
        buffer.writeDouble(droneMaxRange)
        buffer.writeDouble(droneSpeed)
        buffer.writeBoolean(droneAllowPhoto)
        buffer.writeBoolean(droneAllowFluids)
        // Caps the list at 256 entries so the count never exceeds what decode accepts. For
        // example, a 300-entry list sends a count of 256 and only its first 256 names, each
        // limited to 128 characters as on the read side.
        val dims = droneBlockedDimensions.take(256)
        buffer.writeVarInt(dims.size)
        dims.forEach { buffer.writeUtf(it, 128) }
        buffer.writeVarInt(droneEnergyPerSecond)
        buffer.writeBoolean(enableSocial)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("sync_rotom_config")

        /**
         * Reads the fields in the order encode wrote them. Each trailing Boolean, String or VarInt
         * is read while any byte remains, and each trailing Double only while at least eight
         * remain.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): SyncRotomConfigPacket {
            // Fields after infiniteEnergy fall back to defaults when the payload ends early
            return SyncRotomConfigPacket(
                enableScanner = buffer.readBoolean(),
                enableAutoScanner = buffer.readBoolean(),
                enableManualScanPriority = buffer.readBoolean(),
                enableSocialInteractions = buffer.readBoolean(),
                allowScanAlreadyRegistered = buffer.readBoolean(),
                requireLineOfSight = buffer.readBoolean(),
                revealIvPercentage = buffer.readBoolean(),
                revealNature = buffer.readBoolean(),
                scanRadius = buffer.readDouble(),
                scanDurationTicks = buffer.readVarInt(),
                approachTicks = buffer.readVarInt(),
                returnTicks = buffer.readVarInt(),
                infiniteEnergy = buffer.readBoolean(),
                enableSocialDataShare = if (buffer.isReadable) buffer.readBoolean() else true,
                socialDataShareChance = if (buffer.readableBytes() >= 8) buffer.readDouble() else 0.35,
                curiosityLanguage = if (buffer.isReadable) buffer.readUtf(16) else "en",
                enableRotom = if (buffer.isReadable) buffer.readBoolean() else true,
                enableDrone = if (buffer.isReadable) buffer.readBoolean() else true,
                droneMaxRange = if (buffer.readableBytes() >= 8) buffer.readDouble() else 32.0,
                droneSpeed = if (buffer.readableBytes() >= 8) buffer.readDouble() else 0.45,
                droneAllowPhoto = if (buffer.isReadable) buffer.readBoolean() else true,
                droneAllowFluids = if (buffer.isReadable) buffer.readBoolean() else false,
                droneBlockedDimensions = if (buffer.isReadable) {
                    // A negative or oversized count from the wire is clamped into 0..256, so List
                    // never gets a negative size and at most 256 strings are read.
                    val count = buffer.readVarInt().coerceIn(0, 256)
                    // Each name uses the same 128-character limit that encode applies.
                    List(count) { buffer.readUtf(128) }
                } else emptyList(),
                droneEnergyPerSecond = if (buffer.isReadable) buffer.readVarInt() else 0,
                enableSocial = if (buffer.isReadable) buffer.readBoolean() else true
            )
        }
        /**
         * Builds the outgoing packet from the current server config. enableScanner, enableRotom
         * and enableSocial come from the features section, and every other field comes from the
         * rotom section.
         */
        fun fromServerConfig(): SyncRotomConfigPacket {
            // The config is read at call time, so the packet holds the values current when it is
            // built.
            val cfg = CobblemonSmartphone.config
            val rotom = cfg.rotom
            return SyncRotomConfigPacket(
                enableScanner = cfg.features.enableScanner,
                enableAutoScanner = rotom.enableAutoScanner,
                enableManualScanPriority = rotom.enableManualScanPriority,
                enableSocialInteractions = rotom.enableSocialInteractions,
                allowScanAlreadyRegistered = rotom.allowScanAlreadyRegistered,
                requireLineOfSight = rotom.requireLineOfSight,
                revealIvPercentage = rotom.revealIvPercentage,
                revealNature = rotom.revealNature,
                scanRadius = rotom.scanRadius,
                scanDurationTicks = rotom.scanDurationTicks,
                approachTicks = rotom.approachTicks,
                returnTicks = rotom.returnTicks,
                infiniteEnergy = rotom.infiniteEnergy,
                enableSocialDataShare = rotom.enableSocialDataShare,
                socialDataShareChance = rotom.socialDataShareChance,
                curiosityLanguage = rotom.curiosityLanguage,
                enableRotom = cfg.features.enableRotom,
                enableDrone = rotom.enableDrone,
                droneMaxRange = rotom.droneMaxRange,
                droneSpeed = rotom.droneSpeed,
                droneAllowPhoto = rotom.droneAllowPhoto,
                droneAllowFluids = rotom.droneAllowFluids,
                droneBlockedDimensions = rotom.droneBlockedDimensions,
                droneEnergyPerSecond = rotom.droneEnergyPerSecond,
                enableSocial = cfg.features.enableSocial
            )
        }
    }

}
