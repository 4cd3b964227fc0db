/*
 * Holds the mod's settings as nested data classes that Gson fills from a JSON file in the game's
 * config folder. load() resolves the path under NeoForge's config directory. It returns a fresh
 * default instance when the file is absent or the parser yields nothing. It logs and falls back to
 * defaults when the JSON cannot be parsed.
 */
package com.selvomex.cobblemon_smartphone.config

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.server.RotomAutoScannerManager
import net.neoforged.fml.loading.FMLPaths
import java.nio.file.Files

/**
 * The mod's settings, read from config/cobblemon_smartphone.json. Every field has a default, so a
 * missing file, section or field falls back to it.
 */
data class SmartphoneConfig(
    var features: Features = Features(),
    var social: Social = Social(),
    var cooldowns: Cooldowns = Cooldowns(),
    var calendar: Calendar = Calendar(),
    var energy: Energy = Energy(),
    var rotom: Rotom = Rotom(),
    /** Action ids whose apps work without their upgrade installed. */
    var ignoreUpgrades: MutableList<String> = mutableListOf(),
) {
    /**
     * All switches default to true, so only a field written as false in the file changes anything.
     */
    data class Features(
        var enableSocial: Boolean = true,
        var enableRotom: Boolean = true,
        var enableCalendar: Boolean = true,
        var enableScanner: Boolean = true,
        var enableNotes: Boolean = true,
        var enableAppStore: Boolean = true,
        var enableHeal: Boolean = true,
        var enableGps: Boolean = true,
        var enableCalculator: Boolean = true,
        var enableCalls: Boolean = true,
    )

    /**
     * load() applies no range to these numbers; whatever the file holds, zero or negative
     * included, passes through as written to the code that reads them.
     */
    data class Social(
        var allowCustomDisplayNames: Boolean = true,
        var enableRemoteTrade: Boolean = true,
        var enableRemoteBattle: Boolean = true,
        var maxPostLength: Int = 280,
        var maxCommentLength: Int = 200,
        var maxMessageLength: Int = 500,
        var feedPageSize: Int = 20,
        var messagePageSize: Int = 30,
        var threadPageSize: Int = 20,
    )

    /** Seconds between two accepted actions of one player. */
    data class Cooldowns(
        var socialPost: Int = 30,
        var socialComment: Int = 5,
        var socialMessage: Int = 2,
    )

    /**
     * With defaults this allows 100 events of each kind and a reminder lead of 10 minutes; as with
     * the other sections, no bounds are enforced when the file is read.
     */
    data class Calendar(
        var maxPersonalEvents: Int = 100,
        var maxServerEvents: Int = 100,
        var reminderLeadMinutes: Int = 10,
    )

    /**
     * The energy code reads these: a phone's maximum is baseCapacity plus its installed batteries,
     * and one charge call takes at most maxReceive. A feature key missing from costs uses
     * defaultCost, so with the defaults (defaultCost 0, empty costs) no feature charges energy
     * until the file sets a cost.
     */
    data class Energy(
        var enableEnergy: Boolean = true,
        var baseCapacity: Int = 10_000,
        var maxReceive: Int = 100,
        var defaultCost: Int = 0,
        /** Energy cost per feature key; keys not listed cost [defaultCost]. */
        var costs: MutableMap<String, Int> = mutableMapOf(),
        var enableElectricPokemonCharging: Boolean = true,
        var electricPokemonChargeRate: Int = 10,
        var electricPokemonChargeInterval: Int = 20,
        var requireElectricPokemonConscious: Boolean = true,
        var scaleRateWithElectricPokemonCount: Boolean = false,
        var chargeAllSmartphones: Boolean = false,
    )

    /**
     * Four scanner defaults come from RotomAutoScannerManager's constants, so a file without them
     * follows those constants. The squared radius below is a getter with no backing field, so Gson
     * neither reads nor writes it; a scanRadius of 12.0 yields 144.0.
     */
    data class Rotom(
        var enableAutoScanner: Boolean = true,
        var enableManualScanPriority: Boolean = true,
        var enableSocialInteractions: Boolean = true,
        var allowScanAlreadyRegistered: Boolean = true,
        var requireLineOfSight: Boolean = true,
        var revealIvPercentage: Boolean = true,
        var revealNature: Boolean = true,
        var registerUnregisteredToDex: Boolean = true,
        var scanRadius: Double = RotomAutoScannerManager.DEFAULT_SCAN_DISTANCE,
        var scanDurationTicks: Int = RotomAutoScannerManager.DEFAULT_SCAN_DURATION_TICKS,
        var approachTicks: Int = RotomAutoScannerManager.DEFAULT_APPROACH_TICKS,
        var returnTicks: Int = RotomAutoScannerManager.DEFAULT_RETURN_TICKS,
        var rescanCooldownSeconds: Int = 30,
        var scanEnergyCost: Int = 0,
        var infiniteEnergy: Boolean = true,
        var enableSocialDataShare: Boolean = true,
        var socialDataShareChance: Double = 0.35,
        var curiosityLanguage: String = "en",
        var enableDrone: Boolean = true,
        var droneMaxRange: Double = 32.0,
        var droneSpeed: Double = 0.45,
        var droneAllowPhoto: Boolean = true,
        var droneAllowFluids: Boolean = false,
        var droneBlockedDimensions: List<String> = emptyList(),
        var droneEnergyPerSecond: Int = 0,
    ) {
        /** Only [scanRadius] is configured and synced; the squared form follows it. */
        val scanRadiusSqr: Double get() = scanRadius * scanRadius
    }

    companion object {
        /**
         * load() resolves this name directly inside the config folder.
         */
        const val FILE_NAME = "cobblemon_smartphone.json"

        /**
         * One shared Gson instance; load() only parses with it, so pretty printing affects output
         * alone.
         */
        private val GSON = GsonBuilder().setPrettyPrinting().create()

        /**
         * Reads the config file from the game's config folder; a missing or unreadable file gives
         * the defaults.
         */
        fun load(): SmartphoneConfig {
            // CONFIGDIR is the running instance's config folder, giving
            // config/cobblemon_smartphone.json there.
            val file = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME)
            // A missing path, or a directory of that name, is not an error: defaults come back
            // without any log line.
            if (!Files.isRegularFile(file)) return SmartphoneConfig()
            return try {
                // Gson returns null for an empty or whitespace-only file, and the elvis turns that
                // into defaults; use closes the reader either way.
                Files.newBufferedReader(file).use { GSON.fromJson(it, SmartphoneConfig::class.java) }
                    ?: SmartphoneConfig()
            } catch (e: JsonParseException) {
                // Malformed JSON and values of the wrong type, such as text where an Int is
                // expected, arrive as JsonParseException subtypes; the path and the exception are
                // logged, and the file itself is never rewritten.
                CobblemonSmartphone.LOGGER.error("Invalid config {}, using defaults", file, e)
                // The whole file is dropped, not just the bad field, so every setting goes back to
                // its default.
                SmartphoneConfig()
            }
        }
    }
}
