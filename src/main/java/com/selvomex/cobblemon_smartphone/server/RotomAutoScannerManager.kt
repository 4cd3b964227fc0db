/*
 * Runs a server-side, per-player state machine that flies a Rotom scanner to a nearby Pokémon,
 * records it, registers it in the Pokédex and flies back. Each tick, tick() walks every online
 * player, cancels or shortens work when the phone, energy, photo mode or drone state forbids it,
 * then picks a target: the manual priority target from setPlayerPriorityTarget first, otherwise an
 * auto-scan pick. A target moves through APPROACHING and SCANNING to completeScan, which sends
 * results, consumes energy, sets a per-entity rescan cooldown and starts RETURNING. Every state
 * change is mirrored to the owner and to players within 32 blocks through broadcastScanSync, and
 * an optional dialogue keeps the return open until onDialogueClosed or a timeout.
 */
package com.selvomex.cobblemon_smartphone.server

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokedex.scanning.PokemonScannedEvent
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.net.messages.client.pokedex.ServerConfirmedRegisterPacket
import com.cobblemon.mod.common.pokedex.scanner.ScannableEntity
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.curiosity.PokemonCuriosityRepository
import com.selvomex.cobblemon_smartphone.energy.consumeEnergy
import com.selvomex.cobblemon_smartphone.energy.hasEnoughEnergy
import com.selvomex.cobblemon_smartphone.network.packet.CobblemonSmartphoneNetworkPacket
import com.selvomex.cobblemon_smartphone.network.packet.RotomScanCompletePacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncRotomDialogueClosePacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncRotomScanPacket
import com.selvomex.cobblemon_smartphone.rotom.RotomRadarConfig
import com.selvomex.cobblemon_smartphone.util.RotomScannerHelper
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.ChatFormatting
import net.minecraft.core.particles.DustParticleOptions
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import org.joml.Vector3f
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.cos
import kotlin.math.sin

object RotomAutoScannerManager {

    // ======================================================================
    // TUNING CONSTANTS
    // ======================================================================

    /**
     * Default maximum distance (blocks) from the player for scanning Pokémon.
     */
    const val DEFAULT_SCAN_DISTANCE = 10.0

    /** Default maximum distance² from the player, derived from DEFAULT_SCAN_DISTANCE. */
    const val DEFAULT_SCAN_DISTANCE_SQR = DEFAULT_SCAN_DISTANCE * DEFAULT_SCAN_DISTANCE

    /**
     * Default number of ticks the drone blimp takes to approach the Pokémon.
     * Lower = faster approach.
     */
    const val DEFAULT_APPROACH_TICKS = 38

    /**
     * Default number of ticks the camera hovers above the Pokémon recording.
     * Lower = shorter scan.
     */
    const val DEFAULT_SCAN_DURATION_TICKS = 50

    /**
     * Default number of ticks the blimp flies back to the player.
     * Lower = faster return.
     */
    const val DEFAULT_RETURN_TICKS = 28

    /**
     * Default cooldown in seconds before the same Pokémon can be re-scanned.
     * Lower = can re-scan sooner.
     */
    const val DEFAULT_COOLDOWN_SECONDS = 90

    /**
     * One mutable session per player UUID, created lazily by tick() and setPlayerPriorityTarget
     * and removed only on disconnect or clearAll; the concurrent map keeps lookups from other
     * callers such as isPlayerInDialogueOrScanning consistent with the tick loop.
     */
    private val playerSessions = ConcurrentHashMap<UUID, PlayerScanSession>()

    // Cooldowns key is "playerUuid:entityId" to track per-player, per-entity CD
    private val scanCooldowns = ConcurrentHashMap<String, Long>()

    /**
     * Drops every cooldown whose key begins with "<uuid>:"; the trailing colon makes the prefix
     * end exactly at the separator, so only this player's "uuid:entityId" entries match.
     */
    fun clearPlayerCooldowns(playerUuid: UUID) {
        val prefix = "$playerUuid:"
        scanCooldowns.keys.removeIf { it.startsWith(prefix) }
    }

    /**
     * Forgets all sessions and cooldowns at once without sending any dialogue-close or sync
     * packets, so clients keep whatever state they last received.
     */
    fun clearAll() {
        playerSessions.clear()
        scanCooldowns.clear()
    }

    /**
     * The id is what clients receive as the phase in SyncRotomScanPacket, with IDLE sent as -1.
     */
    enum class ScanPhase(val id: Int) {
        IDLE(-1),
        APPROACHING(0),
        SCANNING(1),
        RETURNING(2)
    }

    /**
     * A targetEntityId of -1 means no target and a null prioritizedEntityId means no manual
     * target; isDialogueOpen is set by completeScan and holds a full-mode return open until
     * cleared.
     */
    data class PlayerScanSession(
        val playerUuid: UUID,
        var targetEntityId: Int = -1,
        var phase: ScanPhase = ScanPhase.IDLE,
        var phaseTicks: Int = 0,
        var prioritizedEntityId: Int? = null,
        var isAlreadyRegistered: Boolean = false,
        var isDialogueOpen: Boolean = false
    )

    /**
     * Handles a manual target request: disabled features, photo mode, drone mode, range and line
     * of sight fail without a message, while disabled manual priority, disallowed re-scans and low
     * energy tell the player why. Energy is only checked here; it is spent in completeScan.
     */
    fun setPlayerPriorityTarget(player: ServerPlayer, target: PokemonEntity) {
        if (!CobblemonSmartphone.config.features.enableRotom) return
        if (!CobblemonSmartphone.config.features.enableScanner) return

        val playerUuid = player.uuid
        if (RotomServerManager.isPlayerInPhotoMode(playerUuid)) return
        if (RotomDroneServerManager.isPlayerInDrone(player.uuid)) return

        val config = CobblemonSmartphone.config.rotom

        // Check if manual priority is enabled
        if (!config.enableManualScanPriority) {
            player.displayClientMessage(
                Component.translatable("message.cobblemon_smartphone.rotom_scan.manual_disabled")
                    .withStyle(ChatFormatting.RED),
                true
            )
            return
        }

        /**
         * Range is compared squared, so a scanRadiusSqr of 100.0 allows targets up to 10 blocks
         * away.
         */
        if (player.distanceToSqr(target) > config.scanRadiusSqr) return
        if (config.requireLineOfSight && !player.hasLineOfSight(target)) return

        val dex = Cobblemon.playerDataManager.getPokedexData(player)
        val pokeData = (target as? ScannableEntity)?.resolvePokemonScan()
        val isUnregistered = RotomScannerHelper.isUnregisteredOrNewFor(dex, target)

        // Check if already-registered scans are allowed
        if (!isUnregistered && !config.allowScanAlreadyRegistered) {
            player.displayClientMessage(
                Component.translatable("message.cobblemon_smartphone.rotom_scan.already_registered_disabled")
                    .withStyle(ChatFormatting.YELLOW),
                true
            )
            return
        }

        val rotomPhone = SmartphoneHelper.getEquippedRotomPhone(player)
        if (CobblemonSmartphone.config.energy.enableEnergy && config.scanEnergyCost > 0) {
            if (rotomPhone == null || !hasEnoughEnergy(rotomPhone, config.scanEnergyCost)) {
                player.displayClientMessage(
                    Component.translatable("message.cobblemon_smartphone.not_enough_energy")
                        .withColor(0xFD0100),
                    true
                )
                return
            }
        }

        /**
         * Any open dialogue from the previous scan is closed first so nearby clients stop showing
         * it before the new approach starts.
         */
        val session = playerSessions.computeIfAbsent(player.uuid) { PlayerScanSession(player.uuid) }
        if (session.isDialogueOpen) {
            session.isDialogueOpen = false
            sendToNearby(player, SyncRotomDialogueClosePacket(player.uuid))
        }

        /**
         * Priority and current target get the same id, which makes broadcastScanSync report
         * isPrioritized as true.
         */
        session.prioritizedEntityId = target.id
        session.targetEntityId = target.id
        session.phase = ScanPhase.APPROACHING
        session.phaseTicks = 0
        /**
         * Kept so the sync packet can tell clients the target is already in the Pokédex.
         */
        session.isAlreadyRegistered = !isUnregistered

        val tKey = if (isUnregistered)
            "message.cobblemon_smartphone.rotom_scan.target_locked"
        else
            "message.cobblemon_smartphone.rotom_scan.target_already_registered"

        player.displayClientMessage(
            Component.translatable(tKey, target.pokemon.species.name)
                .withStyle(ChatFormatting.AQUA),
            true
        )

        broadcastScanSync(player, session)
    }

    /**
     * Removes the session and all of this player's cooldowns, closing an open dialogue on nearby
     * clients first so it does not linger after the player leaves.
     */
    fun onPlayerDisconnect(player: ServerPlayer) {
        val session = playerSessions.remove(player.uuid)
        if (session?.isDialogueOpen == true) {
            sendToNearby(player, SyncRotomDialogueClosePacket(player.uuid))
        }
        val prefix = "${player.uuid}:"
        scanCooldowns.keys.removeIf { it.startsWith(prefix) }
    }

    /**
     * Called once per server tick; advances every online player's session by at most one phase
     * step and continues to the next player as soon as a branch has decided this tick's outcome.
     */
    fun tick(server: MinecraftServer) {
        if (!CobblemonSmartphone.config.features.enableRotom) return
        if (!CobblemonSmartphone.config.features.enableScanner) return

        val config = CobblemonSmartphone.config.rotom
        val now = System.currentTimeMillis()

        // Clamped so a zero or negative config cannot skip a phase; scanning lasts at least 10
        // ticks, the same floor broadcastScanSync uses for the duration it reports.
        val approachTicks = config.approachTicks.coerceAtLeast(1)
        val scanDurationTicks = config.scanDurationTicks.coerceAtLeast(10)
        val returnTicks = config.returnTicks.coerceAtLeast(1)

        // Remove expired cooldowns every 100 ticks to prevent map growing forever
        if (server.tickCount % 100 == 0) {
            scanCooldowns.entries.removeIf { it.value < now }
        }

        val players = server.playerList.players

        for (player in players) {
            val session = playerSessions.computeIfAbsent(player.uuid) { PlayerScanSession(player.uuid) }

            val rotomPhone = SmartphoneHelper.getEquippedRotomPhone(player)

            // Without an equipped phone, or when dead or spectating, the session is reset straight
            // to IDLE with no return flight, and a sync is sent only if something actually
            // changed.
            if (rotomPhone == null || !player.isAlive || player.isSpectator) {
                if (session.isDialogueOpen) {
                    session.isDialogueOpen = false
                    sendToNearby(player, SyncRotomDialogueClosePacket(player.uuid))
                }
                if (session.targetEntityId != -1 || session.phase != ScanPhase.IDLE) {
                    session.targetEntityId = -1
                    session.phase = ScanPhase.IDLE
                    session.phaseTicks = 0
                    session.prioritizedEntityId = null
                    broadcastScanSync(player, session)
                }
                continue
            }

            // Drone mode resets the same way, but also reacts to a leftover priority so a manual
            // target cannot resume after leaving the drone.
            if (RotomDroneServerManager.isPlayerInDrone(player.uuid)) {
                if (session.isDialogueOpen) {
                    session.isDialogueOpen = false
                    sendToNearby(player, SyncRotomDialogueClosePacket(player.uuid))
                }
                if (session.targetEntityId != -1 || session.phase != ScanPhase.IDLE || session.prioritizedEntityId != null) {
                    session.targetEntityId = -1
                    session.phase = ScanPhase.IDLE
                    session.phaseTicks = 0
                    session.prioritizedEntityId = null
                    broadcastScanSync(player, session)
                }
                continue
            }

            // Photo mode turns an approach or scan into a return; idle sessions stop here, while
            // returning ones fall through so the flight back can finish.
            if (RotomServerManager.isPlayerInPhotoMode(player.uuid)) {
                if (session.targetEntityId != -1 && session.phase != ScanPhase.IDLE && session.phase != ScanPhase.RETURNING) {
                    session.phase = ScanPhase.RETURNING
                    session.phaseTicks = 0
                    session.prioritizedEntityId = null
                    broadcastScanSync(player, session)
                }
                if (session.phase != ScanPhase.RETURNING) continue
            }

            // Low energy cancels an active scan into a return but is not checked while returning,
            // so the blimp can always come home.
            if (CobblemonSmartphone.config.energy.enableEnergy && config.scanEnergyCost > 0 && session.phase != ScanPhase.RETURNING && !hasEnoughEnergy(rotomPhone, config.scanEnergyCost)) {
                if (session.targetEntityId != -1 && session.phase != ScanPhase.IDLE) {
                    session.phase = ScanPhase.RETURNING
                    session.phaseTicks = 0
                    broadcastScanSync(player, session)
                }
                continue
            }

            val playerConfig = RotomServerManager.getPlayerConfig(player.uuid) ?: RotomRadarConfig()

            // Return time depends on the player's scan display mode
            val effectiveReturnTicks = when (playerConfig.scanDisplayMode) {
                RotomRadarConfig.DISPLAY_FULL -> returnTicks      // full return time
                RotomRadarConfig.DISPLAY_BRIEF -> 4                // minimal return (just a few ticks)
                else -> 0             // instant return
            }

            // Returning is handled entirely in this block and always ends the player's tick, so no
            // target search happens until the session is IDLE again.
            if (session.phase == ScanPhase.RETURNING) {
                session.phaseTicks++

                if (session.phaseTicks % 4 == 0) {
                    broadcastScanSync(player, session)
                }

                // With returnTicks 28 this is 728 ticks, the longest an open full-mode dialogue
                // can hold the blimp before it is released anyway.
                val safetyTimeout = returnTicks + 700

                // Logic to decide when to actually release the blimp:
                val canReleaseNow = when (playerConfig.scanDisplayMode) {
                    // In full mode an open dialogue delays release past the normal return time;
                    // other modes ignore the dialogue flag.
                    RotomRadarConfig.DISPLAY_FULL -> (!session.isDialogueOpen && session.phaseTicks >= effectiveReturnTicks) || session.phaseTicks >= safetyTimeout
                    else -> session.phaseTicks >= effectiveReturnTicks
                }

                if (canReleaseNow) {
                    // Reached with an open dialogue only through the safety timeout, so the close
                    // is pushed to clients here.
                    if (session.isDialogueOpen) {
                        sendToNearby(player, SyncRotomDialogueClosePacket(player.uuid))
                    }
                    session.isDialogueOpen = false
                    session.phase = ScanPhase.IDLE
                    session.targetEntityId = -1
                    session.phaseTicks = 0
                    session.prioritizedEntityId = null
                    broadcastScanSync(player, session)
                    continue
                } else {
                    continue
                }
            }

            var targetEntityInstance: PokemonEntity? = null
            val forcedTarget = session.prioritizedEntityId
            // A manual target is validated only for being alive, in range and in sight; unlike
            // auto targets it is not rejected for fainting, cooldown or already being registered.
            if (forcedTarget != null) {
                val entity = (player.serverLevel().getEntity(forcedTarget) as? PokemonEntity)
                val isValid = entity != null && entity.isAlive &&
                        player.distanceToSqr(entity) <= config.scanRadiusSqr &&
                        (!config.requireLineOfSight || player.hasLineOfSight(entity))

                if (isValid) {
                    targetEntityInstance = entity
                    // The approach restarts when the priority differs from the current target or
                    // the session had gone idle, for example after a disconnect-free reset.
                    if (session.targetEntityId != targetEntityInstance.id || session.phase == ScanPhase.IDLE) {
                        session.targetEntityId = targetEntityInstance.id
                        session.phase = ScanPhase.APPROACHING
                        session.phaseTicks = 0
                        broadcastScanSync(player, session)
                    }
                } else {
                    // A lost manual target always ends the priority and starts a return; the chat
                    // notice is skipped in silent mode.
                    if (!playerConfig.isSilentMode) {
                        player.displayClientMessage(
                            Component.translatable("message.cobblemon_smartphone.rotom_scan.target_lost")
                                .withStyle(ChatFormatting.RED),
                            true
                        )
                    }
                    session.prioritizedEntityId = null
                    session.phase = ScanPhase.RETURNING
                    session.phaseTicks = 0
                    broadcastScanSync(player, session)
                    continue
                }
            } else {
                // With auto-scanning off globally or for this player, an auto target already in
                // progress is sent home instead of finished.
                if (!config.enableAutoScanner || !playerConfig.autoScanPokedex) {
                    if (session.targetEntityId != -1 && session.phase != ScanPhase.IDLE) {
                        session.phase = ScanPhase.RETURNING
                        session.phaseTicks = 0
                        broadcastScanSync(player, session)
                    }
                    continue
                }

                // An open dialogue blocks picking or continuing any auto target until it is
                // closed.
                if (session.isDialogueOpen) continue
                if (RotomServerManager.isPlayerInPhotoMode(player.uuid)) continue
                if (RotomDroneServerManager.isPlayerInDrone(player.uuid)) continue

                // An ongoing auto target is re-validated every tick, including that it is still
                // unregistered or new, so a registration from elsewhere mid-scan turns it into a
                // return.
                if (session.targetEntityId != -1 && session.phase != ScanPhase.IDLE) {
                    val entity = player.serverLevel().getEntity(session.targetEntityId) as? PokemonEntity
                    val dex = Cobblemon.playerDataManager.getPokedexData(player)
                    val isValid = entity != null && entity.isAlive && !entity.pokemon.isFainted() &&
                            player.distanceToSqr(entity) <= config.scanRadiusSqr &&
                            (!config.requireLineOfSight || player.hasLineOfSight(entity)) &&
                            RotomScannerHelper.isUnregisteredOrNewFor(dex, entity)

                    if (isValid) {
                        targetEntityInstance = entity
                    } else {
                        session.phase = ScanPhase.RETURNING
                        session.phaseTicks = 0
                        broadcastScanSync(player, session)
                        continue
                    }
                }

                // A new target is searched for only when the session has none; the filter drops
                // dead or fainted Pokémon, those out of range, on cooldown, out of sight, or
                // already fully registered.
                if (targetEntityInstance == null && (session.targetEntityId == -1 || session.phase == ScanPhase.IDLE)) {
                    val dex = Cobblemon.playerDataManager.getPokedexData(player)
                    val nearbyEntities = player.serverLevel().getEntitiesOfClass(
                        PokemonEntity::class.java,
                        player.boundingBox.inflate(config.scanRadius)
                    ) { entity ->
                        if (!entity.isAlive || entity.pokemon.isFainted()) return@getEntitiesOfClass false
                        if (player.distanceToSqr(entity) > config.scanRadiusSqr) return@getEntitiesOfClass false
                        // A missing cooldown entry counts as 0, which is never later than now, so
                        // unseen entities are always eligible.
                        val onCd = (scanCooldowns["${player.uuid}:${entity.id}"] ?: 0L) > now
                        if (onCd) return@getEntitiesOfClass false
                        if (config.requireLineOfSight && !player.hasLineOfSight(entity)) return@getEntitiesOfClass false

                        RotomScannerHelper.isUnregisteredOrNewFor(dex, entity)
                    }

                    if (nearbyEntities.isNotEmpty()) {
                        // A Pokémon matching an enabled radar target wins over distance; species
                        // match by display name or resource path ignoring case, and blank or "any"
                        // entries never match.
                        val radarMatch = nearbyEntities.firstOrNull { entity ->
                            playerConfig.targets.any { target ->
                                target.enabled && target.species.isNotBlank() &&
                                        target.species != "any" && (
                                        target.species.equals(entity.pokemon.species.name, ignoreCase = true) ||
                                                target.species.equals(entity.pokemon.species.resourceIdentifier.path, ignoreCase = true)
                                        )
                            }
                        }

                        // Without a radar match the nearest candidate is picked; candidates are
                        // non-empty here, so minByOrNull only returns null defensively.
                        val picked = radarMatch ?: nearbyEntities.minByOrNull { it.distanceToSqr(player) }
                        if (picked != null) {
                            targetEntityInstance = picked
                            session.targetEntityId = targetEntityInstance.id
                            session.phase = ScanPhase.APPROACHING
                            session.phaseTicks = 0
                            // The search filter only admits unregistered or new Pokémon, so the
                            // flag is cleared for auto targets.
                            session.isAlreadyRegistered = false
                            broadcastScanSync(player, session)
                        }
                    }
                }
            }

            // Advances approach and scan only when a validated target instance exists this tick; a
            // RETURNING session never reaches this point.
            if (session.phase != ScanPhase.IDLE && session.phase != ScanPhase.RETURNING && targetEntityInstance != null) {
                session.phaseTicks++

                if (session.phase == ScanPhase.APPROACHING) {
                    // Approach progress is synced on the first tick and every 4th after it to
                    // limit packet traffic.
                    if (session.phaseTicks == 1 || session.phaseTicks % 4 == 0) {
                        broadcastScanSync(player, session)
                    }

                    // With approachTicks 38 the phase switches to SCANNING on the 38th approach
                    // tick and the counter restarts at 0.
                    if (session.phaseTicks >= approachTicks) {
                        session.phase = ScanPhase.SCANNING
                        session.phaseTicks = 0
                        broadcastScanSync(player, session)
                    }
                } else if (session.phase == ScanPhase.SCANNING) {
                    val targetEntityForTick = targetEntityInstance

                    // Particles are spawned only if some player in the level is within 16 blocks
                    // of the target, since nobody farther would see them.
                    val watchingNearby = player.serverLevel().players().any {
                        it.distanceToSqr(targetEntityForTick) <= 16.0 * 16.0
                    }

                    if (watchingNearby) {
                        val bbHeight = targetEntityForTick.bbHeight.toDouble()
                        val cycleOffset = (player.tickCount + targetEntityForTick.id).toDouble()
                        // The height fraction sweeps 0 to 1 and back about every 25 ticks (2π /
                        // 0.25), offset by entity id so several scans do not move in step.
                        val vertical = sin(cycleOffset * 0.25) * 0.5 + 0.5
                        val particleY = targetEntityForTick.y + bbHeight * vertical
                        // The particle circles the target at 0.75 times its width, advancing 0.3
                        // radians per tick for a lap of about 21 ticks.
                        val angle = (player.tickCount * 0.3) % (2.0 * Math.PI)
                        val bbWidth = targetEntityForTick.bbWidth.toDouble()
                        val spread = bbWidth * 0.75
                        val particleX = targetEntityForTick.x + cos(angle) * spread
                        val particleZ = targetEntityForTick.z + sin(angle) * spread

                        // One light-blue dust particle per tick with almost no spread, so the
                        // trace draws a clean moving point.
                        player.serverLevel().sendParticles(
                            DustParticleOptions(
                                Vector3f(0.0f, 0.85f, 1.0f),
                                1.0f
                            ),
                            particleX, particleY, particleZ,
                            1, 0.01, 0.01, 0.01, 0.0
                        )
                    }

                    // Scan progress is synced on the first tick and every 5th after it; with 50
                    // scan ticks completeScan runs on tick 50.
                    if (session.phaseTicks == 1 || session.phaseTicks % 5 == 0) {
                        broadcastScanSync(player, session)
                    }

                    if (session.phaseTicks >= scanDurationTicks) {
                        completeScan(player, session, targetEntityForTick)
                    }
                }
            }
        }
    }

    /**
     * Finishes a scan: registers the Pokémon when allowed, reports the results, spends energy,
     * decides on a dialogue, sets the rescan cooldown and starts the return flight.
     */
    private fun completeScan(player: ServerPlayer, session: PlayerScanSession, entity: PokemonEntity) {
        val config = CobblemonSmartphone.config.rotom
        val pokemon = entity.pokemon
        val dex = Cobblemon.playerDataManager.getPokedexData(player)
        val pokeData = (entity as? ScannableEntity)?.resolvePokemonScan()
        val isUnregistered = RotomScannerHelper.isUnregisteredOrNewFor(dex, entity)

        val ivsTotal = pokemon.ivs.effectiveBattleTotal
        // Max IV total for a 6-stat Pokémon = 31*6 = 186
        val ivPercent = (ivsTotal * 100) / 186
        val level = pokemon.level
        val nature = pokemon.nature.name.path

        // wasNew is read before registration so it reflects whether the entry was new; a Pokémon
        // owned by this player is recorded as obtained, any other only as encountered.
        if (isUnregistered && pokeData != null && config.registerUnregisteredToDex) {
            val wasNew = dex.getNewInformation(pokeData)
            if (entity.owner == player) {
                dex.obtain(pokemon)
            } else {
                dex.encounter(pokeData)
            }
            CobblemonEvents.POKEMON_SCANNED.emit(PokemonScannedEvent(player, pokeData, entity as ScannableEntity))
            ServerConfirmedRegisterPacket(pokeData.apparentSpecies.resourceIdentifier, wasNew).sendToPlayer(player)
        }

        // Build and display the scan info message or dialogue setup
        val playerConfig = RotomServerManager.getPlayerConfig(player.uuid) ?: RotomRadarConfig()
        if (!playerConfig.isSilentMode) {
            // Newly registered Pokémon get a short notice; everything else gets the scan details
            if (!isUnregistered || pokeData == null || !config.registerUnregisteredToDex) {
                // Hidden values are shown as placeholders rather than omitted so the message keeps
                // its shape.
                val displayIv = if (config.revealIvPercentage) "$ivPercent%" else "??%"
                val displayNature = if (config.revealNature) nature else "??"

                player.displayClientMessage(
                    Component.translatable(
                        "message.cobblemon_smartphone.rotom_scan.info",
                        pokemon.species.name, level, displayNature, displayIv
                    ).withStyle(ChatFormatting.AQUA),
                    true
                )
            } else {
                player.displayClientMessage(
                    Component.translatable("message.cobblemon_smartphone.rotom_scan.registered", pokemon.species.name)
                        .withStyle(ChatFormatting.AQUA),
                    true
                )
            }
        }

        val rotomPhone = SmartphoneHelper.getEquippedRotomPhone(player)
        // Energy is spent only when a scan completes, never for an aborted one, and only if a
        // phone is still equipped.
        if (CobblemonSmartphone.config.energy.enableEnergy && config.scanEnergyCost > 0 && rotomPhone != null) {
            consumeEnergy(rotomPhone, config.scanEnergyCost)
        }

        val dexId = pokemon.species.nationalPokedexNumber
        // The curiosity lookup tries the species display name first and falls back to the resource
        // path.
        var curiosityText = PokemonCuriosityRepository.getCuriosity(pokemon.species.name, dexId)
        if (curiosityText == null) {
            curiosityText = PokemonCuriosityRepository.getCuriosity(pokemon.species.resourceIdentifier.path, dexId)
        }

        val showDialogue = (curiosityText != null)
        // Dialogue box only shows in display mode 0 and when a curiosity exists
        val finalShowDialogue = (playerConfig.scanDisplayMode == RotomRadarConfig.DISPLAY_FULL) && showDialogue

        // Hidden nature is sent as an empty string and a hidden IV percentage as -1, so clients
        // can tell them from real values.
        val packet = RotomScanCompletePacket(
            player.uuid,
            entity.id,
            pokemon.species.resourceIdentifier.toString(),
            dexId,
            isAlreadyRegistered = !isUnregistered,
            level = level,
            nature = if (config.revealNature) nature else "",
            ivPercent = if (config.revealIvPercentage) ivPercent else -1,
            showDialogue = finalShowDialogue
        )
        sendToNearby(player, packet)

        // The cooldown is at least 1 second; with 90 seconds the entry expires now + 90000 ms,
        // blocking only this player's auto-scan of this entity.
        val cdSeconds = config.rescanCooldownSeconds.coerceAtLeast(1)
        scanCooldowns["${player.uuid}:${entity.id}"] = System.currentTimeMillis() + cdSeconds * 1000L

        // Priority is cleared so the next target comes from auto-scan unless the player picks
        // again.
        session.phase = ScanPhase.RETURNING
        session.phaseTicks = 0
        session.prioritizedEntityId = null
        // Only a full-mode dialogue is marked open, which is what keeps the full-mode return from
        // releasing in tick().
        session.isDialogueOpen = finalShowDialogue

        broadcastScanSync(player, session)
    }

    /**
     * Marks the dialogue closed; if the return has already run its full time the blimp is released
     * now, otherwise tick() releases it once the return time is reached.
     */
    fun onDialogueClosed(player: ServerPlayer) {
        val session = playerSessions[player.uuid] ?: return
        if (session.isDialogueOpen) {
            session.isDialogueOpen = false
            sendToNearby(player, SyncRotomDialogueClosePacket(player.uuid))
        }
        // If the blimp has already finished its return flight, release it now
        // that the dialogue is closed.
        val config = CobblemonSmartphone.config.rotom
        // Uses the clamped config return time, which equals the full-mode return time that is the
        // only mode in which an open dialogue holds the blimp.
        val returnTicks = config.returnTicks.coerceAtLeast(1)
        if (session.phase == ScanPhase.RETURNING && session.phaseTicks >= returnTicks) {
            session.phase = ScanPhase.IDLE
            session.targetEntityId = -1
            session.phaseTicks = 0
            session.prioritizedEntityId = null
            broadcastScanSync(player, session)
        }
    }

    /**
     * A returning session does not count as scanning; only approach, scan or an open dialogue
     * does.
     */
    fun isPlayerInDialogueOrScanning(playerUuid: UUID): Boolean {
        val session = playerSessions[playerUuid] ?: return false
        return session.isDialogueOpen || session.phase == ScanPhase.SCANNING || session.phase == ScanPhase.APPROACHING
    }

    /**
     * Progress is the tick count while scanning, the full duration while returning so clients see
     * a finished scan, and 0 otherwise; duration uses the same 10-tick floor as tick().
     */
    private fun broadcastScanSync(player: ServerPlayer, session: PlayerScanSession) {
        val config = CobblemonSmartphone.config.rotom
        val scanDuration = config.scanDurationTicks.coerceAtLeast(10)

        val packet = SyncRotomScanPacket(
            player.uuid,
            session.targetEntityId,
            session.phase.id,
            if (session.phase == ScanPhase.SCANNING) session.phaseTicks else if (session.phase == ScanPhase.RETURNING) scanDuration else 0,
            scanDuration,
            isPrioritized = session.prioritizedEntityId != null && session.prioritizedEntityId == session.targetEntityId,
            isAlreadyRegistered = session.isAlreadyRegistered
        )

        sendToNearby(player, packet)
    }

    /**
     * Sends to the player first, then to every other player in the same level within 32 blocks,
     * compared squared against 1024.
     */
    private fun sendToNearby(player: ServerPlayer, packet: CobblemonSmartphoneNetworkPacket<*>) {
        val trackRadius = 32.0
        val trackRadiusSqr = trackRadius * trackRadius

        // Send to the player themselves first
        packet.sendToPlayer(player)

        for (other in player.server.playerList.players) {
            if (other.uuid == player.uuid) continue
            if (other.serverLevel() != player.serverLevel()) continue
            if (other.distanceToSqr(player) > trackRadiusSqr) continue
            packet.sendToPlayer(other)
        }
    }
}
