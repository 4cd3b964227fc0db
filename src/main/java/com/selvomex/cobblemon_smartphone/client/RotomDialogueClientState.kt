package com.selvomex.cobblemon_smartphone.client

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.selvomex.cobblemon_smartphone.curiosity.PokemonCuriosityRepository
import com.selvomex.cobblemon_smartphone.network.packet.RotomScanCompletePacket
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Client-side state for Rotom dialogue displayed in front of the scanner.
 * 
 * Managed by its own packet handlers and key input.
 */
object RotomDialogueClientState {

    data class ActiveDialogue(
        val scannerUuid: UUID,
        val speciesName: String,
        val nationalDexId: Int,
        val pokedexNumber: String,
        val curiosityTitle: String,
        val curiosityText: String,
        val startTimeMs: Long,
        val language: String = "en",
        val isBriefMode: Boolean = false,
        val isAlreadyRegistered: Boolean = false,
        var cachedModel: RenderablePokemon? = null,
        var isDismissing: Boolean = false,
        var dismissStartTimeMs: Long = 0L
    ) {
        /**
         * Brief dialogues last 4500 ms, full ones 30000 ms, before tick starts retracting them.
         */
        val maxDurationMs: Long
            get() = if (isBriefMode) 4500L else 30000L

        fun getElapsedMs(now: Long = System.currentTimeMillis()): Long {
            // Clamped at zero so a clock that steps backwards never yields a negative elapsed
            // time.
            return (now - startTimeMs).coerceAtLeast(0L)
        }

        fun getDismissProgress(now: Long = System.currentTimeMillis()): Float {
            if (!isDismissing) return 0f
            return ((now - dismissStartTimeMs) / DISMISS_DURATION_MS.toFloat()).coerceIn(0f, 1f)
        }
    }

    /**
     * Keyed by the scanning player's UUID, so each player holds at most one dialogue.
     */
    private val activeDialogues = ConcurrentHashMap<UUID, ActiveDialogue>()

    const val DISMISS_DURATION_MS = 600L

    fun getActiveDialogue(playerUuid: UUID): ActiveDialogue? {
        return activeDialogues[playerUuid]
    }

    fun hasActiveDialogue(playerUuid: UUID): Boolean {
        return activeDialogues.containsKey(playerUuid)
    }

    /**
     * Checks if the Rotom should fly in front of the player.
     * True if a dialogue exists and is NOT in brief mode.
     */
    fun shouldRotomFlyInFront(playerUuid: UUID): Boolean {
        val dlg = activeDialogues[playerUuid] ?: return false
        return !dlg.isBriefMode
    }

    fun getDismissProgress(playerUuid: UUID): Float {
        val dlg = activeDialogues[playerUuid] ?: return 0f
        // Brief-mode dialogues report no dismiss progress or dismissing state here, though tick
        // still retracts and removes them.
        if (dlg.isBriefMode) return 0f
        return dlg.getDismissProgress()
    }

    fun isDismissing(playerUuid: UUID): Boolean {
        val dlg = activeDialogues[playerUuid] ?: return false
        if (dlg.isBriefMode) return false
        return dlg.isDismissing
    }

    /**
     * Starts the retract without sound or server notice; a second call restarts the 600 ms timer.
     */
    fun dismissDialogue(playerUuid: UUID) {
        val dlg = activeDialogues[playerUuid]
        if (dlg != null) {
            dlg.isDismissing = true
            dlg.dismissStartTimeMs = System.currentTimeMillis()
        }
    }

    /**
     * Dismiss the local player's dialogue.
     * - Starts the dismiss animation.
     * - Plays a click sound.
     * - Notifies the server.
     */
    fun dismissLocalDialogue() {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        val dlg = activeDialogues[player.uuid] ?: return

        // Only dismiss if not already dismissing
        if (dlg.isDismissing) return

        // 1. Begin animation
        dlg.isDismissing = true
        dlg.dismissStartTimeMs = System.currentTimeMillis()

        // 2. Play click sound locally
        player.playSound(com.cobblemon.mod.common.CobblemonSounds.POKEDEX_CLICK, 0.5f, 1.25f)

        // 3. Notify server
        com.selvomex.cobblemon_smartphone.network.packet.CloseRotomDialoguePacket().sendToServer()
    }

    /**
     * Processes packet containing species/curiosity data.
     * Builds the dialogue state for the scanning player.
     */
    fun onScanComplete(packet: RotomScanCompletePacket) {
        val config = RotomRadarClientState.getConfig()

        // Skip dialogue completely in silent mode
        if (config.isSilentMode) return

        // A blank radar language falls back to the scanner's curiosity language.
        val language = config.language.takeIf { it.isNotBlank() } ?: RotomScannerClientState.getClientConfig().curiosityLanguage

        // Resolve species translation/identity using species lookup
        val rawSpeciesName = packet.speciesName
        val resource = ResourceLocation.tryParse(rawSpeciesName)
        val speciesObj = if (resource != null) PokemonSpecies.getByIdentifier(resource) else null

        val actualName = if (speciesObj != null) {
            speciesObj.translatedName?.string ?: speciesObj.name
        } else {
            // Fallback display name from the raw id, e.g. "mymod:mr_mime" becomes "Mr Mime".
            val raw = rawSpeciesName.substringAfter(':').replace('_', ' ')
            raw.split(' ').joinToString(" ") { word ->
                if (word.isNotEmpty()) word[0].titlecase() + word.substring(1) else word
            }
        }

        // Resolve curiosity metadata for description / pokedex numbers
        val curiosity = PokemonCuriosityRepository.getCuriosity(actualName, packet.nationalDexId)
        // Species without curiosity data always get brief mode, so they show for 4500 ms instead
        // of 30000 ms.
        val hasNoCuriosity = curiosity == null

        // Force Brief Mode when no curiosity exists or when brief mode is configured
        val isBrief = config.isBriefMode || hasNoCuriosity

        // Resolve display Title (curiosity.name > species translation name)
        val title = curiosity?.name?.takeIf { it.isNotBlank() } ?: actualName

        // Resolve national dex ID label
        val pokedexLabel = if (curiosity != null) {
            // A non-blank curiosity number wins; otherwise a positive dex id is zero-padded to
            // four digits, e.g. 25 gives "#0025"; zero or negative gives an empty label.
            curiosity.pokedex_number?.takeIf { it.isNotBlank() } ?: if (packet.nationalDexId > 0) "#%04d".format(packet.nationalDexId) else ""
        } else {
            // Fallback only for species in the cobblemon namespace
            if (packet.nationalDexId > 0 && resource?.namespace == "cobblemon") {
                "#%04d".format(packet.nationalDexId)
            } else {
                ""
            }
        }

        // Resolve curiosity description body
        val description = curiosity?.getCleanDescription(language)?.takeIf { it.isNotBlank() }
            ?: if (language.equals("pt", ignoreCase = true)) "Dados biológicos escaneados com sucesso! Este Pokémon agora está catalogado em sua Pokédex." else "Biological data scanned successfully! This Pokémon is now cataloged in your Pokédex."

        val now = System.currentTimeMillis()
        val dialogue = ActiveDialogue(
            scannerUuid = packet.scannerPlayerUuid,
            speciesName = packet.speciesName,
            nationalDexId = packet.nationalDexId,
            pokedexNumber = pokedexLabel,
            curiosityTitle = title,
            curiosityText = description,
            startTimeMs = now,
            language = language,
            isBriefMode = isBrief,
            isAlreadyRegistered = packet.isAlreadyRegistered
        )

        // A new scan by the same player replaces any dialogue still showing, including one
        // mid-retract.
        activeDialogues[packet.scannerPlayerUuid] = dialogue

        // Confirmation sound for the scanning player
        val mc = Minecraft.getInstance()
        // Only the scanning player hears the confirmation; dialogues for other players are stored
        // silently.
        if (packet.scannerPlayerUuid == mc.player?.uuid) {
            val p = mc.player ?: return
            p.playSound(CobblemonSounds.POKEDEX_SCAN_DETAIL, 0.75f, 1.15f)
        }
    }

    /**
     * Cleans up finished dialogues, starts retracting dialogues whose
     * maximum duration has passed, and checks the keybind for local dismissal.
     */
    fun tick() {
        val mc = Minecraft.getInstance()
        val localPlayer = mc.player
        val now = System.currentTimeMillis()

        // Clean up expired dialogues and retract when time's up
        val iterator = activeDialogues.entries.iterator()
        // Removal goes through the entry iterator of a ConcurrentHashMap, which tolerates packets
        // adding dialogues during the loop without throwing.
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val uuid = entry.key
            val dlg = entry.value

            // Retracting dialogues are removed once 600 ms have passed since the dismiss began,
            // which is how long getDismissProgress takes to climb from 0 to 1.
            if (dlg.isDismissing) {
                if (now - dlg.dismissStartTimeMs >= DISMISS_DURATION_MS) {
                    iterator.remove()
                }
            } else if (now - dlg.startTimeMs >= dlg.maxDurationMs) {
                dlg.isDismissing = true
                dlg.dismissStartTimeMs = now
                
                // Synchronize server if local player duration expired
                if (uuid == localPlayer?.uuid) {
                    com.selvomex.cobblemon_smartphone.network.packet.CloseRotomDialoguePacket().sendToServer()
                }
            }
        }

        // With no player, the held-key memory is reset so a key still held when a player appears
        // is read as a fresh press.
        if (localPlayer == null) {
            wasKeyDown = false
            return
        }

        // Check key input for the local player to dismiss
        val dlg = activeDialogues[localPlayer.uuid]
        if (dlg != null && !dlg.isDismissing) {
            val key = com.selvomex.cobblemon_smartphone.client.keybind.SmartphoneKeybinds.DISMISS_DIALOGUE
            val isDownNow = key.isDown
            // consumeClick covers presses queued between ticks; the isDown edge check also catches
            // a press that consumeClick missed, and wasKeyDown keeps a held key from firing again
            // on later ticks.
            val clicked = key.consumeClick() || (isDownNow && !wasKeyDown)

            // A press while any screen is open never dismisses, so typing in chat or menus cannot
            // close the dialogue; the key state is still recorded below.
            if (clicked && mc.screen == null) {
                wasKeyDown = isDownNow
                dismissLocalDialogue()
                return
            }
            wasKeyDown = isDownNow
        } else {
            wasKeyDown = false
        }
    }

    private var wasKeyDown = false
}
