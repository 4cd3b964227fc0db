/*
 * Keeps one tracked Pokemon on the client and drives its HUD panel's slide-in and slide-out
 * animation. onAlert replaces any current target and starts the entry animation. tick, run every
 * client tick, moves animProgress, refreshes position and distance from the live entity when it is
 * loaded, and calls dismiss on timeouts; it clears the target once the exit animation reaches
 * zero. getTargetWorldPos and resolvePokemonModel are read helpers that also write back to the
 * same TrackedPokemon.
 */
package com.selvomex.cobblemon_smartphone.client

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.selvomex.cobblemon_smartphone.network.packet.RotomAlertPacket
import com.selvomex.cobblemon_smartphone.util.PokeInfoDataProvider
import java.util.Locale
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.phys.Vec3

/**
 * Client state holding the currently tracked Pokemon.
 */
object RotomTrackerClientState {

    /** Data for a currently tracked Pokemon. */
    data class TrackedPokemon(
        val speciesName: String,
        val speciesId: String,
        val isShiny: Boolean,
        val ivPercent: Int,
        val nature: String,
        var distance: Int,
        val isTargetMatch: Boolean,
        val targetEntityId: Int,
        var targetX: Double,
        var targetY: Double,
        var targetZ: Double,
        val alertTimeMs: Long = System.currentTimeMillis(),
        var cachedModel: RenderablePokemon? = null,
        var reached: Boolean = false,
        var resolved: Boolean = false,
    ) {
        /**
         * Measured from when this instance was built, so each new alert restarts every
         * auto-dismiss timer in tick.
         */
        val elapsedMs: Long get() = System.currentTimeMillis() - alertTimeMs
    }

    /** The currently tracked Pokemon, or null if nothing is being tracked. */
    var currentTracked: TrackedPokemon? = null
        private set

    /** Animation progress: 0.0 = hidden, 1.0 = fully visible. */
    var animProgress: Float = 0f
        /**
         * Changed only by onAlert, reset and tick; tick keeps it within 0 to 1.
         */
        private set

    /** Whether the tracker is dismissing. */
    var isDismissing: Boolean = false
        private set

    /** Time tracking for smooth animation ticks. */
    private var lastTickTime: Long = 0L

    // ── Public API ───────────────────────────────────────────────────────────

    fun hasActiveTarget(): Boolean = currentTracked != null

    /**
     * Uses the same 0.001 cutoff as tick's exit branch, so a fading panel stops counting as
     * visible at about the point tick clears it.
     */
    fun isVisible(): Boolean = currentTracked != null && animProgress > 0.001f

    /** Called when a RotomAlertPacket is received. */
    fun onAlert(packet: RotomAlertPacket) {
        // With hudTracker off, the alert is dropped and any existing target is left as it is.
        if (!RotomRadarClientState.config.hudTracker) return
        currentTracked = TrackedPokemon(
            speciesName = packet.speciesName,
            speciesId = packet.speciesId,
            isShiny = packet.isShiny,
            ivPercent = packet.ivPercent,
            nature = packet.nature,
            distance = packet.distance,
            isTargetMatch = packet.isTargetMatch,
            targetEntityId = packet.targetEntityId,
            targetX = packet.targetX,
            targetY = packet.targetY,
            targetZ = packet.targetZ,
        )
        // Cancels a running dismissal so the new target is not cleared by the exit animation.
        isDismissing = false
        // A mostly hidden panel is lifted just above isVisible's cutoff so it grows from almost
        // zero, while a panel already at, say, 0.6 keeps growing from there.
        if (animProgress < 0.1f) animProgress = 0.01f
    }

    /** Begins the dismiss (exit) animation. */
    fun dismiss() {
        currentTracked ?: return
        // Only sets the flag; tick lowers animProgress and finally clears the target.
        if (!isDismissing) isDismissing = true
    }

    /** Resets all state. */
    fun reset() {
        currentTracked = null
        animProgress = 0f
        isDismissing = false
    }

    // ── Cobblemon Model ──────────────────────────────────────────────────────

    /** Resolves the RenderablePokemon for the currently tracked Pokemon, with caching. */
    fun resolvePokemonModel(tracked: TrackedPokemon): RenderablePokemon? {
        // The result is cached on the instance, but a null result is not, so a failed lookup runs
        // again on every call.
        if (tracked.cachedModel != null) return tracked.cachedModel

        // Any exception from the species lookups or model construction returns null without
        // caching.
        try {
            // Fallback resolution chain
            val species = tracked.speciesId.takeIf { it.isNotBlank() }?.let { idStr ->
                ResourceLocation.tryParse(idStr)?.let { id -> PokemonSpecies.getByIdentifier(id) }
            } ?: ResourceLocation.tryParse(tracked.speciesName)?.let { id -> PokemonSpecies.getByIdentifier(id) }
                ?: PokemonSpecies.getByName(tracked.speciesName.substringAfter(':').lowercase(Locale.ROOT))
                ?: PokeInfoDataProvider.findSpecies(tracked.speciesName)
                ?: PokemonSpecies.species.firstOrNull {
                    it.resourceIdentifier.toString().equals(tracked.speciesName, ignoreCase = true) ||
                    it.resourceIdentifier.path.equals(tracked.speciesName, ignoreCase = true) ||
                    it.name.equals(tracked.speciesName, ignoreCase = true) ||
                    it.showdownId().equals(tracked.speciesName, ignoreCase = true)
                }

            // Shiny is the only aspect passed to the model.
            val aspects = if (tracked.isShiny) setOf("shiny") else emptySet<String>()
            val model = species?.let {
                RenderablePokemon(it, aspects)
            }

            tracked.cachedModel = model
            return model
        } catch (_: Throwable) {
            return null
        }
    }

    /** Returns the world position of the target entity or stored coordinates. */
    fun getTargetWorldPos(mc: Minecraft): Vec3? {
        val t = currentTracked ?: return null
        // Without a loaded level the last stored coordinates are returned.
        val level = mc.level ?: return Vec3(t.targetX, t.targetY, t.targetZ)

        if (t.targetEntityId != -1) {
            val entity = level.getEntity(t.targetEntityId)
            // A loaded, alive, non-fainted entity updates the stored coordinates; otherwise the
            // last stored position is returned.
            if (entity is PokemonEntity && entity.isAlive && entity.pokemon?.isFainted() == false) {
                t.targetX = entity.x
                // Aims at the middle of the bounding box, for example y 64 with height 1.0 gives
                // 64.5.
                t.targetY = entity.y + entity.bbHeight * 0.5
                t.targetZ = entity.z
                return Vec3(t.targetX, t.targetY, t.targetZ)
            }
        }

        return Vec3(t.targetX, t.targetY, t.targetZ)
    }

    // ── Tick ─────────────────────────────────────────────────────────────────

    /** Called every client tick for animation and state updates. */
    fun tick() {
        val now = System.currentTimeMillis()
        // dt is in seconds. The first tick assumes 0.05, and later gaps are clamped to 0.001–0.1,
        // so a long pause moves the animation by at most 0.35 in or 0.4 out.
        val dt = if (lastTickTime == 0L) 0.05f else ((now - lastTickTime) / 1000f).coerceIn(0.001f, 0.1f)
        lastTickTime = now

        val t = currentTracked
        if (t == null) {
            animProgress = 0f
            return
        }

        val mc = Minecraft.getInstance()
        val player = mc.player
        val level = mc.level

        // Animate
        if (isDismissing) {
            // At 4 per second a full panel fades out in about 0.25 s; the entry rate of 3.5 takes
            // about 0.29 s.
            animProgress = (animProgress - dt * 4f).coerceAtLeast(0f)
            if (animProgress <= 0.001f) {
                currentTracked = null
                isDismissing = false
                animProgress = 0f
                return
            }
        } else {
            animProgress = (animProgress + dt * 3.5f).coerceAtMost(1f)
        }

        // Animation still runs without a player or level; only the distance and timeout checks are
        // skipped.
        if (player == null || level == null) return

        // Dynamic distance update
        if (t.targetEntityId != -1) {
            val entity = level.getEntity(t.targetEntityId)
            if (entity is PokemonEntity) {
                // A null pokemon counts as resolved here. An unloaded entity leaves resolved
                // unchanged and keeps the old coordinates.
                if (!entity.isAlive || entity.pokemon?.isFainted() != false) {
                    t.resolved = true
                } else {
                    t.targetX = entity.x
                    t.targetY = entity.y + entity.bbHeight * 0.5
                    t.targetZ = entity.z
                }
            }
        }

        val dx = player.x - t.targetX
        val dy = player.y - t.targetY
        val dz = player.z - t.targetZ
        // Straight-line distance, truncated; for example dx 3, dy 0, dz 4 gives 5.
        val currentDist = kotlin.math.sqrt(dx * dx + dy * dy + dz * dz).toInt()
        t.distance = currentDist

        // Detect if the player has reached the target (within 4 blocks)
        if (currentDist <= 4 && !t.reached) {
            // Once set, reached stays true even if the player moves away.
            t.reached = true
        }

        // Auto-dismiss logic:
        // - Resolved (target fainted or no longer alive): after 8s
        // - Reached target: after 20s
        // - Default: after 60s
        val elapsed = t.elapsedMs
        // The first matching case wins, and all timeouts count from the alert. A target reached at
        // 25 s is therefore dismissed on the next tick.
        if (!isDismissing) {
            when {
                t.resolved && elapsed > 8_000L -> dismiss()
                t.reached && elapsed > 20_000L -> dismiss()
                elapsed > 60_000L -> dismiss()
            }
        }
    }
}
