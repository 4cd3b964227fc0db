/*
 * Tracks each player's phone state on the server and turns it into network sync, Rotom fusion,
 * shiny and target alerts, and social sessions between nearby Rotom Phone holders. fuseRotom and
 * defuseRotom move a Rotom between the party (or PC) and a smartphone stack. The onPlayerSetOpen,
 * onPlayerJoin and onPlayerDisconnect hooks keep the UUID sets, snapshot map and session maps in
 * step with the online players and replay or broadcast them. tick must be called once per server
 * tick: it drives the drone and scanner managers every tick, and every 20th tick it refreshes
 * equip snapshots and sessions, prunes cooldowns and scans for alerts. clearAll wipes all of this
 * state at once.
 */
package com.selvomex.cobblemon_smartphone.server

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.util.isInBattle
import com.cobblemon.mod.common.util.party
import com.cobblemon.mod.common.util.pc
import com.selvomex.cobblemon_smartphone.network.packet.RotomAlertPacket
import com.selvomex.cobblemon_smartphone.rotom.RotomRadarConfig
import com.selvomex.cobblemon_smartphone.rotom.RotomTarget
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.sqrt
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack

/**
 * Server-side Rotom Phone tick logic.
 * Runs every 20 ticks to check for shiny/target Pokemon and send alerts.
 */
object RotomServerManager {
    /**
     * UUIDs of players whose phone is open; the three sets below only hold players who are also in
     * this set while open, because onPlayerSetOpen clears all four together on close.
     */
    private val openPlayers: MutableSet<UUID> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    private val horizontalPlayers: MutableSet<UUID> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    private val selfiePlayers: MutableSet<UUID> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    private val photoPlayers: MutableSet<UUID> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    /**
     * Selfie counts as photo mode even when the photo flag itself was not set.
     */
    fun isPlayerInPhotoMode(uuid: UUID): Boolean = photoPlayers.contains(uuid) || selfiePlayers.contains(uuid)
    fun isPlayerSelfie(uuid: UUID): Boolean = selfiePlayers.contains(uuid)
    fun isPlayerOpen(uuid: UUID): Boolean = openPlayers.contains(uuid)

    /**
     * Radar settings cached per online player; tick skips alert scanning for anyone missing here,
     * so onPlayerJoin must fill it before alerts can fire.
     */
    private val playerConfigs = ConcurrentHashMap<UUID, RotomRadarConfig>()
    private val alertCooldowns = ConcurrentHashMap<String, Long>() // "playerUuid:entityUuid" -> expiry time
    /**
     * Counts calls to tick; the 20-tick and 100-tick gates read it, and clearAll resets it to 0.
     */
    private var tickCounter = 0

    /**
     * Returns true only after the Rotom has left the party and its data has been written onto a
     * plain (non-Rotom) smartphone; every early return leaves party, entity and phone unchanged.
     */
    fun fuseRotom(player: ServerPlayer, entityUuid: UUID): Boolean {
        if (!com.selvomex.cobblemon_smartphone.CobblemonSmartphone.config.features.enableRotom) {
            player.displayClientMessage(Component.translatable("message.nbp.rotom.disabled").withColor(0xFD0100), true)
            return false
        }

        val level = player.serverLevel()
        // A UUID that resolves to no entity, or to a non-Pokemon entity, ends the call quietly
        // with no message.
        val entity = level.getEntity(entityUuid) as? com.cobblemon.mod.common.entity.pokemon.PokemonEntity ?: return false

        if (!entity.isAlive || entity.isBattling || player.isInBattle()) return false
        // Compares squared distance, so 64.0 is 8 blocks; a Rotom 9 blocks away gives 81.0 and is
        // refused.
        if (player.distanceToSqr(entity) > 64.0) return false // 8 block limit

        val pokemon = entity.pokemon
        // Either the species name or the identifier path may match, so a species named differently
        // but registered under the path "rotom" still passes.
        if (!pokemon.species.name.equals("rotom", ignoreCase = true) && pokemon.species.resourceIdentifier.path != "rotom") return false

        if (entity.ownerUUID != player.uuid) return false

        val party = player.party()
        // The party copy is looked up by Pokemon UUID because that copy, not the entity, is what
        // gets stored on the phone.
        val specifiedRotom = party.find { p -> p.uuid == pokemon.uuid }
        if (specifiedRotom == null) {
            player.displayClientMessage(Component.translatable("message.cobblemon_smartphone.rotom_not_in_party").withStyle(ChatFormatting.RED), true)
            return false
        }

        // Find target smartphone
        val inHand = if (player.mainHandItem.item is com.selvomex.cobblemon_smartphone.item.SmartphoneItem && !com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.isRotomPhone(player.mainHandItem)) player.mainHandItem else null
        // Candidate phones are tried in order main hand, offhand, then the first main-inventory
        // slot; phones that are already Rotom Phones are skipped at every step.
        val inOffhand = if (player.offhandItem.item is com.selvomex.cobblemon_smartphone.item.SmartphoneItem && !com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.isRotomPhone(player.offhandItem)) player.offhandItem else null
        val phoneStack = inHand ?: inOffhand ?: player.inventory.items.firstOrNull { it.item is com.selvomex.cobblemon_smartphone.item.SmartphoneItem && !com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.isRotomPhone(it) }

        if (phoneStack == null) {
            player.displayClientMessage(Component.translatable("message.cobblemon_smartphone.no_smartphone_to_fuse").withStyle(ChatFormatting.RED), true)
            return false
        }

        // Items are stripped before the party removal so the stored Rotom carries no held or
        // cosmetic item; if removal fails they are handed straight back below.
        val heldItem = specifiedRotom.removeHeldItem()
        val cosmeticItem = specifiedRotom.removeCosmeticItem()

        if (!party.remove(specifiedRotom)) {
            giveOrDropItem(player, heldItem)
            giveOrDropItem(player, cosmeticItem)
            return false
        }

        // Return Rotom's items to the player's inventory instead of consuming them
        giveOrDropItem(player, heldItem)
        giveOrDropItem(player, cosmeticItem)

        // The registry access is passed so the Pokemon can be serialised onto the stack; the data
        // is saved before the stack is flagged as a Rotom Phone.
        val registryAccess = level.registryAccess()
        com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.saveFusedPokemon(phoneStack, specifiedRotom, registryAccess)
        com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.setRotomPhone(phoneStack, true)

        entity.cry() // Rotom's final sound
        // Position values are read before discard() so the sound and particles can still be placed
        // where the Rotom stood.
        val eyePos = entity.eyePosition
        val rotomBlockPos = entity.blockPosition()
        entity.discard()

        // Play dramatic fusion effect — two-stage electrocution + soul merge
        level.playSound(
            null, rotomBlockPos,
            net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_THUNDER,
            net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.4f
        )
        level.playSound(
            null, rotomBlockPos,
            net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_IMPACT,
            net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 1.2f
        )
        // Electric burst at Rotom's position
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK, eyePos.x, eyePos.y, eyePos.z, 35, 0.3, 0.3, 0.3, 0.15)
        // Add a white flash just for the absorption point
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLASH, eyePos.x, eyePos.y, eyePos.z, 1, 0.0, 0.0, 0.0, 0.0)

        // Pushes the changed stack data to the client for both the open container and the player
        // inventory.
        player.containerMenu.broadcastChanges()
        player.inventoryMenu.broadcastChanges()

        player.displayClientMessage(
            Component.translatable("message.cobblemon_smartphone.became_rotom")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD), true
        )
        return true
    }

    /**
     * Returns true once the stored Rotom is back in the party or PC and the phone has been
     * cleared; false leaves the phone fused.
     */
    fun defuseRotom(player: ServerPlayer, targetPhoneStack: ItemStack? = null): Boolean {
        if (player.isInBattle()) {
            player.displayClientMessage(Component.translatable("message.cobblemon_smartphone.cannot_defuse_in_battle").withStyle(ChatFormatting.RED), true)
            return false
        }

        // Lookup order: the given stack, main hand, offhand, the optional getSmartphoneImpl hook,
        // then the first main-inventory slot; each candidate must already be a Rotom Phone.
        val phoneStack = targetPhoneStack?.takeIf { com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.isRotomPhone(it) }
            ?: player.mainHandItem.takeIf { com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.isRotomPhone(it) }
            ?: player.offhandItem.takeIf { com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.isRotomPhone(it) }
            ?: com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.getSmartphoneImpl?.invoke(player)?.takeIf { com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.isRotomPhone(it) }
            ?: player.inventory.items.firstOrNull { com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.isRotomPhone(it) }

        if (phoneStack == null) {
            player.displayClientMessage(Component.translatable("message.cobblemon_smartphone.no_rotom_phone_equipped").withStyle(ChatFormatting.RED), true)
            return false
        }

        val level = player.serverLevel()
        val registryAccess = level.registryAccess()
        // If the stack holds no readable Pokemon, a new level-20 Rotom is created instead; only if
        // the species itself is missing does the call fail.
        val rotom = com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.getFusedPokemon(phoneStack, registryAccess) ?: com.cobblemon.mod.common.api.pokemon.PokemonSpecies.getByName("rotom")?.create(20) ?: return false

        // If the party is full, the Rotom goes to the PC; the result picks which message is shown.
        // When the PC is full as well, the phone stays fused.
        var addedToParty = player.party().add(rotom)
        if (!addedToParty) {
            // The PC is tried only after the party refuses the Rotom; if both refuse, nothing has
            // been changed yet, so returning keeps the phone fused.
            if (!player.pc().add(rotom)) return false
        }

        // Extract accessory back to player instead of destroying it
        val accessoryStack = com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.createAccessoryStackFromPhone(phoneStack)
        // The accessory stack is built from the phone before clearFusedPokemon runs, while the
        // phone still holds the accessory data.
        if (accessoryStack != null) {
            // A full inventory drops the accessory at the player instead of losing it.
            if (!player.inventory.add(accessoryStack)) {
                player.drop(accessoryStack, false)
            }
        }
        com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.clearFusedPokemon(phoneStack)

        // Effects play at the player's position because, unlike fusion, there is no Rotom entity
        // in the world here.
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.BEACON_DEACTIVATE, net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.4f)
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_IMPACT, net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.2f)
        level.sendParticles(
            net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
            player.x,
            player.eyeY,
            player.z,
            25,
            0.3,
            0.3,
            0.3,
            0.1
        )

        player.containerMenu.broadcastChanges()
        player.inventoryMenu.broadcastChanges()

        // addedToParty stays false only when the Rotom went to the PC, which picks the PC wording.
        val translationKey = if (addedToParty) {
            "message.cobblemon_smartphone.rotom_defused_party"
        } else {
            "message.cobblemon_smartphone.rotom_defused_pc"
        }

        player.displayClientMessage(
            Component.translatable(translationKey)
                .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD),
            true
        )
        return true
    }

    /**
     * Empty stacks are ignored, so removeHeldItem/removeCosmeticItem results can be passed in
     * whether or not anything was held.
     */
    private fun giveOrDropItem(player: ServerPlayer, stack: ItemStack) {
        if (stack.isEmpty) return
        // If the inventory cannot take the stack, it is thrown at the player's feet instead of
        // being lost.
        if (!player.inventory.add(stack)) {
            player.drop(stack, false)
        }
    }

    /**
     * Resets every map and set in this object, tick counter included, and also clears the drone
     * manager; afterwards clients only learn the state again through later syncs.
     */
    fun clearAll() {
        openPlayers.clear()
        horizontalPlayers.clear()
        selfiePlayers.clear()
        photoPlayers.clear()
        playerConfigs.clear()
        alertCooldowns.clear()
        equippedSnapshots.clear()
        activeSocialSessions.clear()
        playerToSession.clear()
        playerCooldowns.clear()
        clusterCheckCooldowns.clear()
        tickCounter = 0
        RotomDroneServerManager.clearAll()
    }

    /**
     * Replaces any previous config for the player; tick reads the newest one on its next scan.
     */
    fun updatePlayerConfig(playerUuid: UUID, config: RotomRadarConfig) {
        playerConfigs[playerUuid] = config
    }

    fun getPlayerConfig(playerUuid: UUID): RotomRadarConfig? {
        return playerConfigs[playerUuid]
    }

    /**
     * When opening, each flag adds or removes the player from its set so a stale flag from an
     * earlier open does not stick; closing removes the player from all four sets.
     */
    fun onPlayerSetOpen(player: ServerPlayer, isOpen: Boolean, isHorizontal: Boolean = false, isSelfie: Boolean = false, isPhotoMode: Boolean = false) {
        if (isOpen) {
            openPlayers.add(player.uuid)
            if (isHorizontal) horizontalPlayers.add(player.uuid) else horizontalPlayers.remove(player.uuid)
            if (isSelfie) selfiePlayers.add(player.uuid) else selfiePlayers.remove(player.uuid)
            if (isPhotoMode) photoPlayers.add(player.uuid) else photoPlayers.remove(player.uuid)
        } else {
            openPlayers.remove(player.uuid)
            horizontalPlayers.remove(player.uuid)
            selfiePlayers.remove(player.uuid)
            photoPlayers.remove(player.uuid)
        }
        
        // Sync to all other players
        val syncPkt = com.selvomex.cobblemon_smartphone.network.packet.SyncSmartphoneOpenStatePacket(player.uuid, isOpen, isHorizontal, isSelfie, isPhotoMode)
        // The packet goes to every other online player; the sender is left out of this broadcast.
        player.server.playerList.players.forEach { other ->
            if (other.uuid != player.uuid) {
                syncPkt.sendToPlayer(other)
            }
        }
    }

    /**
     * Replays current state to a newly joined player: open phones, equip snapshots, live social
     * sessions, then their own stored radar config.
     */
    fun onPlayerJoin(player: ServerPlayer) {
        // Sync all currently open players to the new player
        openPlayers.forEach { uuid ->
            val h = horizontalPlayers.contains(uuid)
            val s = selfiePlayers.contains(uuid)
            val p = photoPlayers.contains(uuid)
            com.selvomex.cobblemon_smartphone.network.packet.SyncSmartphoneOpenStatePacket(uuid, true, h, s, p).sendToPlayer(player)
        }
        // Sync all currently equipped Rotoms to the new player
        equippedSnapshots.forEach { (uuid, snap) ->
            if (snap.phoneColor.isNotBlank()) {
                // Snapshots with a blank phone colour stand for players without a phone and are
                // not sent.
                com.selvomex.cobblemon_smartphone.network.packet.SyncRotomEquipStatePacket(uuid, snap.hasRotom, snap.phoneColor, snap.accessory, snap.ribbonColor).sendToPlayer(player)
            }
        }
        // Sync all active social sessions to the new player
        val now = System.currentTimeMillis()
        // Remaining time is converted from milliseconds to ticks at 50 ms per tick with a floor of
        // 20; for example 300 ms left gives 6 ticks, raised to 20.
        activeSocialSessions.values.forEach { session ->
            val remainingTicks = ((session.endTimeMs - now) / 50L).toInt().coerceAtLeast(20)
            com.selvomex.cobblemon_smartphone.network.packet.SyncRotomSocialSessionPacket(
                session.sessionId,
                session.participants.toList(),
                true,
                session.anchorX,
                session.anchorY,
                session.anchorZ,
                session.dirX,
                session.dirZ,
                session.patternSeed,
                remainingTicks
            ).sendToPlayer(player)
        }

        // Sync player's own saved config
        val config = com.selvomex.cobblemon_smartphone.rotom.RotomRadarStorage.read(player)
        // Caching here is what lets tick scan alerts for this player; the same config is also sent
        // back to the client.
        playerConfigs[player.uuid] = config
        com.selvomex.cobblemon_smartphone.network.packet.SyncRotomRadarPacket(config).sendToPlayer(player)

        // Let the Rotom Drone manager handle the joining player
        RotomDroneServerManager.onPlayerJoin(player)
    }

    /**
     * Removes every trace of the player and tells the others; the session branch below either ends
     * the session or shrinks it.
     */
    fun onPlayerDisconnect(player: ServerPlayer) {
        RotomAutoScannerManager.onPlayerDisconnect(player)
        RotomDroneServerManager.onPlayerDisconnect(player)
        playerConfigs.remove(player.uuid)
        equippedSnapshots.remove(player.uuid)
        // Alert cooldown keys are "playerUuid:entityUuid", so the trailing colon stops one UUID
        // prefix from matching another key by accident.
        val prefix = "${player.uuid}:"
        alertCooldowns.keys.removeIf { it.startsWith(prefix) }
        playerCooldowns.remove(player.uuid)
        val sessId = playerToSession.remove(player.uuid)
        if (sessId != null) {
            val session = activeSocialSessions[sessId]
            if (session != null) {
                session.participants.remove(player.uuid)
                val now = System.currentTimeMillis()
                // A session needs at least two participants; the one player left is released with
                // a 16–26 second cooldown and every other player gets a stop packet.
                if (session.participants.size < 2) {
                    activeSocialSessions.remove(sessId)
                    session.participants.forEach { u ->
                        playerToSession.remove(u)
                        // The random cooldown stops the remaining player from joining or forming a
                        // session again right away.
                        playerCooldowns[u] = now + kotlin.random.Random.nextLong(16000L, 26000L)
                    }
                    val stopPkt = com.selvomex.cobblemon_smartphone.network.packet.SyncRotomSocialSessionPacket(
                        sessId, session.participants.toList(), false,
                        session.anchorX, session.anchorY, session.anchorZ,
                        session.dirX, session.dirZ, session.patternSeed, 0
                    )
                    player.server.playerList.players.forEach { other ->
                        if (other.uuid != player.uuid) {
                            stopPkt.sendToPlayer(other)
                        }
                    }
                } else {
                    // With two or more left, the session carries on and the others get the smaller
                    // participant list with the remaining ticks.
                    val updatePkt = com.selvomex.cobblemon_smartphone.network.packet.SyncRotomSocialSessionPacket(
                        sessId, session.participants.toList(), true,
                        session.anchorX, session.anchorY, session.anchorZ,
                        session.dirX, session.dirZ, session.patternSeed, ((session.endTimeMs - now) / 50L).toInt().coerceAtLeast(20)
                    )
                    player.server.playerList.players.forEach { other ->
                        if (other.uuid != player.uuid) {
                            updatePkt.sendToPlayer(other)
                        }
                    }
                }
            }
        }
        horizontalPlayers.remove(player.uuid)
        selfiePlayers.remove(player.uuid)
        photoPlayers.remove(player.uuid)
        // The close packet is only sent if the player's phone was actually open, so clients are
        // not told about a phone that was never shown.
        if (openPlayers.remove(player.uuid)) {
            // Sync to all others
            val syncPkt = com.selvomex.cobblemon_smartphone.network.packet.SyncSmartphoneOpenStatePacket(player.uuid, false, false, false, false)
            player.server.playerList.players.forEach { other ->
                if (other.uuid != player.uuid) {
                    syncPkt.sendToPlayer(other)
                }
            }
        }
    }

    /**
     * Compared with data-class equality in the update loop, so any changed field triggers a
     * resend; all-empty strings mean no phone is shown.
     */
    data class EquippedRotomSnapshot(
        val hasRotom: Boolean,
        val phoneColor: String,
        val accessory: String,
        val ribbonColor: String
    )

    /**
     * anchorY sits 1.35 above the group's average feet height; distance checks subtract 1.0 from
     * it. hasSharedData makes sure data sharing is attempted at most once per session.
     */
    data class ServerSocialSession(
        val sessionId: java.util.UUID,
        val participants: MutableSet<java.util.UUID>,
        val anchorX: Double,
        val anchorY: Double,
        val anchorZ: Double,
        val dirX: Double,
        val dirZ: Double,
        val patternSeed: Int,
        val durationTicks: Int,
        val endTimeMs: Long,
        val dataShareCheckTimeMs: Long,
        var hasSharedData: Boolean = false
    )

    // Keyed by player UUID
    private val equippedSnapshots = ConcurrentHashMap<UUID, EquippedRotomSnapshot>()
    
    // Social session variables
    private val activeSocialSessions = ConcurrentHashMap<java.util.UUID, ServerSocialSession>()
    /**
     * Reverse index from participant to session ID; a player present here is treated as taken and
     * cannot join or form another session.
     */
    private val playerToSession = ConcurrentHashMap<java.util.UUID, java.util.UUID>()
    /**
     * Per-player time in ms before they may join or form a session again.
     */
    private val playerCooldowns = ConcurrentHashMap<java.util.UUID, Long>()
    /**
     * Keyed by a cluster's leader UUID; stops the same cluster from rolling for a new session
     * every second.
     */
    private val clusterCheckCooldowns = ConcurrentHashMap<java.util.UUID, Long>()

    /**
     * Runs once per second with a shared timestamp, in four steps: refresh equip snapshots, prune
     * or end existing sessions, let free players join nearby sessions, then group the remaining
     * free players into new sessions.
     */
    private fun updateEquippedRotomsAndSocialSessions(server: net.minecraft.server.MinecraftServer, now: Long) {
        val allPlayers = server.playerList.players
        val rotomEnabled = com.selvomex.cobblemon_smartphone.CobblemonSmartphone.config.features.enableRotom
        
        val currentRotomPlayers = mutableListOf<ServerPlayer>()
        for (p in allPlayers) {
            // With Rotom disabled no Rotom Phone is looked up, so only a plain smartphone can
            // produce a snapshot and hasRotom stays false.
            val rotomPhone = if (rotomEnabled) com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.getEquippedRotomPhone(p) else null
            val phoneStack = rotomPhone ?: com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.getSmartphone(p)
            val isRotomPhoneEquipped = rotomEnabled && phoneStack != null && com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.isRotomPhone(phoneStack)

            // Dead or invisible players get the empty snapshot, which hides their phone on other
            // clients even while they hold one.
            val snapshot = if (phoneStack != null && p.isAlive && !p.isInvisible) {
                if (isRotomPhoneEquipped) {
                    currentRotomPlayers.add(p)
                }
                // The colour is the enum name of the item's colour, falling back to "RED" for
                // stacks that are not a SmartphoneItem.
                val color = if (phoneStack.item is com.selvomex.cobblemon_smartphone.item.SmartphoneItem)
                    (phoneStack.item as com.selvomex.cobblemon_smartphone.item.SmartphoneItem).color.name
                else "RED"
                val acc = if (isRotomPhoneEquipped) com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.getRotomAccessory(phoneStack) ?: "" else ""
                
                val defaultBowtie = net.minecraft.world.item.DyeColor.LIGHT_BLUE
                val defaultRibbon = net.minecraft.world.item.DyeColor.PINK
                // Only the "bow" accessory reads the ribbon dye (default pink); every other value,
                // empty included, reads the bowtie dye (default light blue).
                val ribColor = if (acc == "bow") {
                    com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.getRibbonDyeColor(phoneStack) ?: defaultRibbon
                } else {
                    com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.getBowtieDyeColor(phoneStack) ?: defaultBowtie
                }
                EquippedRotomSnapshot(isRotomPhoneEquipped, color, acc, ribColor.serializedName)
            } else {
                EquippedRotomSnapshot(false, "", "", "")
            }
            val prev = equippedSnapshots[p.uuid]
            // Packets are sent only when the snapshot differs from the last one stored, so an
            // unchanged player costs no traffic.
            if (prev != snapshot) {
                equippedSnapshots[p.uuid] = snapshot
                val equipPkt = com.selvomex.cobblemon_smartphone.network.packet.SyncRotomEquipStatePacket(
                    p.uuid, snapshot.hasRotom, snapshot.phoneColor, snapshot.accessory, snapshot.ribbonColor
                )
                allPlayers.forEach { equipPkt.sendToPlayer(it) }
            }
        }

        /**
         * Lookup from UUID to player for those holding an equipped Rotom Phone this second; a
         * participant missing from it is treated as gone.
         */
        val rotomPlayersMap = currentRotomPlayers.associateBy { it.uuid }

        val socialConfig = com.selvomex.cobblemon_smartphone.CobblemonSmartphone.config.rotom
        /**
         * When the feature or social interactions are off, only the session maps are cleared here
         * and the method returns before any session work.
         */
        if (!rotomEnabled || !socialConfig.enableSocialInteractions) {
            if (activeSocialSessions.isNotEmpty()) {
                activeSocialSessions.clear()
                playerToSession.clear()
            }
            return
        }

        /**
         * The explicit iterator lets ended sessions be removed from the concurrent map while
         * looping over it.
         */
        val iterator = activeSocialSessions.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val sessionId = entry.key
            val session = entry.value
            var changed = false
            // Leavers are collected first and removed afterwards so the participant set is not
            // changed while it is being iterated.
            val toRemove = mutableListOf<java.util.UUID>()
            for (p in session.participants) {
                val peer = rotomPlayersMap[p]
                val isBusy = openPlayers.contains(p) || RotomAutoScannerManager.isPlayerInDialogueOrScanning(p) || RotomDroneServerManager.isPlayerInDrone(p)
                // A participant drops out when they lose the Rotom Phone, open the phone, scan,
                // use the drone, sleep, or move more than 7.5 blocks (56.25 squared) from the
                // point 1.0 below the anchor.
                if (peer == null || isBusy || peer.isSleeping || peer.distanceToSqr(session.anchorX, session.anchorY - 1.0, session.anchorZ) > 56.25) {
                    toRemove.add(p)
                }
            }
            for (p in toRemove) {
                session.participants.remove(p)
                playerToSession.remove(p)
                playerCooldowns[p] = now + kotlin.random.Random.nextLong(16000L, 26000L)
                changed = true
            }
            // A session ends when its time is up or fewer than two participants remain; those
            // still in it are released with fresh 16–26 second cooldowns.
            if (now >= session.endTimeMs || session.participants.size < 2) {
                iterator.remove()
                session.participants.forEach { p ->
                    playerToSession.remove(p)
                    playerCooldowns[p] = now + kotlin.random.Random.nextLong(16000L, 26000L)
                }
                val stopPkt = com.selvomex.cobblemon_smartphone.network.packet.SyncRotomSocialSessionPacket(
                    sessionId, session.participants.toList(), false,
                    session.anchorX, session.anchorY, session.anchorZ,
                    session.dirX, session.dirZ, session.patternSeed, 0
                )
                allPlayers.forEach { stopPkt.sendToPlayer(it) }
            } else {
                // Halfway through, the share roll happens once; hasSharedData is set before the
                // call so the roll is never repeated, whatever its result.
                if (!session.hasSharedData && now >= session.dataShareCheckTimeMs) {
                    session.hasSharedData = true
                    trySocialDataShare(server, session)
                }
                // Clients only get an update packet when someone left this second.
                if (changed) {
                    val updatePkt = com.selvomex.cobblemon_smartphone.network.packet.SyncRotomSocialSessionPacket(
                        sessionId, session.participants.toList(), true,
                        session.anchorX, session.anchorY, session.anchorZ,
                        session.dirX, session.dirZ, session.patternSeed, ((session.endTimeMs - now) / 50L).toInt().coerceAtLeast(20)
                    )
                    allPlayers.forEach { updatePkt.sendToPlayer(it) }
                }
            }
        }
        /**
         * Free, idle Rotom Phone holders within 5.5 blocks (30.25 squared) of a live session's
         * lowered anchor join it; the playerToSession check means each player joins at most the
         * first such session.
         */
        for (session in activeSocialSessions.values) {
            for (p in currentRotomPlayers) {
                if (!playerToSession.containsKey(p.uuid)) {
                    val isBusy = openPlayers.contains(p.uuid) || RotomAutoScannerManager.isPlayerInDialogueOrScanning(p.uuid) || RotomDroneServerManager.isPlayerInDrone(p.uuid)
                    if (!isBusy && !p.isSleeping && now >= (playerCooldowns[p.uuid] ?: 0L)) {
                        val distSqr = p.distanceToSqr(session.anchorX, session.anchorY - 1.0, session.anchorZ)
                        if (distSqr <= 30.25) {
                            session.participants.add(p.uuid)
                            playerToSession[p.uuid] = session.sessionId
                            val joinPkt = com.selvomex.cobblemon_smartphone.network.packet.SyncRotomSocialSessionPacket(
                                session.sessionId, session.participants.toList(), true,
                                session.anchorX, session.anchorY, session.anchorZ,
                                session.dirX, session.dirZ, session.patternSeed, ((session.endTimeMs - now) / 50L).toInt().coerceAtLeast(20)
                            )
                            allPlayers.forEach { joinPkt.sendToPlayer(it) }
                        }
                    }
                }
            }
        }
        // Detect formation for new pairs
        val eligible = currentRotomPlayers.filter { p ->
            !playerToSession.containsKey(p.uuid) && !openPlayers.contains(p.uuid) && !RotomAutoScannerManager.isPlayerInDialogueOrScanning(p.uuid) && !RotomDroneServerManager.isPlayerInDrone(p.uuid) && !p.isSleeping && now >= (playerCooldowns[p.uuid] ?: 0L)
        }
        /**
         * Free players are grouped into clusters: a breadth-first walk links any two on the same
         * level within 6 blocks (36.0 squared), so a chain A–B–C counts as one group even if A and
         * C are far apart.
         */
        if (eligible.size >= 2) {
            val visited = mutableSetOf<java.util.UUID>()
            for (p in eligible) {
                if (p.uuid in visited) continue
                val group = mutableListOf<ServerPlayer>()
                val queue = ArrayDeque<ServerPlayer>()
                queue.add(p)
                visited.add(p.uuid)

                while (queue.isNotEmpty()) {
                    val curr = queue.removeFirst()
                    group.add(curr)
                    for (other in eligible) {
                        if (other.uuid !in visited && curr.serverLevel() == other.serverLevel() && curr.distanceToSqr(other) <= 36.0) {
                            visited.add(other.uuid)
                            queue.add(other)
                        }
                    }
                }

                if (group.size >= 2) {
                    // The smallest UUID in the group is used as a stable key for the cluster's
                    // check cooldown.
                    val leader = group.minByOrNull { it.uuid }!!
                    val nextCheck = clusterCheckCooldowns.getOrDefault(leader.uuid, 0L)
                    // A cluster still on cooldown is skipped for this second without rolling.
                    if (now < nextCheck) continue
                    
                    // Each roll puts the cluster on a 5–8 second cooldown, whether or not it
                    // starts a session.
                    clusterCheckCooldowns[leader.uuid] = now + kotlin.random.Random.nextLong(5000L, 8000L)
                    
                    // About a 48% chance per roll to start a session.
                    if (kotlin.random.Random.nextFloat() < 0.48f) {
                        val avgX = group.sumOf { it.x } / group.size
                        // The anchor is the group's average position, raised 1.35 blocks on Y.
                        val avgY = group.sumOf { it.y } / group.size + 1.35
                        val avgZ = group.sumOf { it.z } / group.size

                        // Direction based on group[0] and group[1]
                        val p1 = group[0]
                        val p2 = group[1]
                        // Facing is the horizontal unit vector from the first to the second group
                        // member; the 0.01 floor avoids dividing by zero when both stand at the
                        // same x/z, giving a zero vector instead.
                        val dx = p2.x - p1.x
                        val dz = p2.z - p1.z
                        val dist = sqrt(dx * dx + dz * dz).coerceAtLeast(0.01)
                        val nx = dx / dist
                        val nz = dz / dist

                        val sessionId = java.util.UUID.randomUUID()
                        // nextInt(4, 6) gives 4 or 5, so sessions last 16 or 20 seconds, that is
                        // 320 or 400 ticks.
                        val durationSeconds = kotlin.random.Random.nextInt(4, 6)*4
                        val durationTicks = durationSeconds * 20
                        
                        val newSession = ServerSocialSession(
                            sessionId = sessionId,
                            participants = group.map { it.uuid }.toMutableSet(),
                            anchorX = avgX,
                            anchorY = avgY,
                            anchorZ = avgZ,
                            dirX = nx,
                            dirZ = nz,
                            patternSeed = kotlin.random.Random.nextInt(1, 1000000),
                            durationTicks = durationTicks,
                            endTimeMs = now + durationSeconds * 1000L,
                            dataShareCheckTimeMs = now + (durationSeconds * 500L), // Halfway through the session
                            hasSharedData = false
                        )
                        // The session and every member's reverse index are written together, so
                        // members count as busy from the next pass on.
                        activeSocialSessions[sessionId] = newSession
                        group.forEach { g -> playerToSession[g.uuid] = sessionId }

                        val startPkt = com.selvomex.cobblemon_smartphone.network.packet.SyncRotomSocialSessionPacket(
                            sessionId,
                            group.map { it.uuid },
                            true,
                            avgX,
                            avgY,
                            avgZ,
                            nx,
                            nz,
                            newSession.patternSeed,
                            durationTicks
                        )
                        allPlayers.forEach { startPkt.sendToPlayer(it) }
                    }
                }
            }
        }
    }

    /**
     * Called at most once per session; for each participant it may mark one species as seen in
     * their Pokedex, chosen from what the other participants have already registered.
     */
    private fun trySocialDataShare(server: net.minecraft.server.MinecraftServer, session: ServerSocialSession) {
        val config = com.selvomex.cobblemon_smartphone.CobblemonSmartphone.config.rotom
        // All three config switches must be on, and then a random roll must come in below
        // socialDataShareChance.
        if (!config.enableSocialInteractions || !config.enableSocialDataShare || !config.registerUnregisteredToDex) return
        if (kotlin.random.Random.nextDouble() >= config.socialDataShareChance) return

        // Offline, dead or phone-open participants are left out; fewer than two remaining means no
        // sharing happens.
        val participants = session.participants.mapNotNull { server.playerList.getPlayer(it) }.filter { 
            it.isAlive && !openPlayers.contains(it.uuid) 
        }
        if (participants.size < 2) return

        var sharedSomething = false

        for (p in participants) {
            val pokedex = com.cobblemon.mod.common.Cobblemon.playerDataManager.getPokedexData(p)
            
            // Look for other participants who have something this player lacks
            val others = participants.filter { it.uuid != p.uuid }
            // Collects (donor, species) pairs for species a donor has registered beyond
            // UNREGISTERED and this player has not; the same species can appear once per donor.
            val speciesToGive = mutableListOf<Pair<ServerPlayer, net.minecraft.resources.ResourceLocation>>()
            
            for (other in others) {
                val otherPokedex = com.cobblemon.mod.common.Cobblemon.playerDataManager.getPokedexData(other)
                // Scan other's records for entries with progress higher than UNREGISTERED
                for (speciesId in otherPokedex.speciesRecords.keys) {
                    val progress = otherPokedex.getHighestKnowledgeForSpecies(speciesId)
                    if (progress != com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress.UNREGISTERED) {
                        // Check that the player hasn't registered it yet
                        val pProgress = pokedex.getHighestKnowledgeForSpecies(speciesId)
                        if (pProgress == com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress.UNREGISTERED) {
                            // Verify species exists
                            if (com.cobblemon.mod.common.api.pokemon.PokemonSpecies.getByIdentifier(speciesId) != null) {
                                // Only species the registry can resolve are offered, so stale
                                // record keys are skipped.
                                speciesToGive.add(Pair(other, speciesId))
                            }
                        }
                    }
                }
            }

            if (speciesToGive.isNotEmpty()) {
                // One random pair per receiving player, so each player gains at most one species
                // per session.
                val (donor, speciesId) = speciesToGive.random()
                val species = com.cobblemon.mod.common.api.pokemon.PokemonSpecies.getByIdentifier(speciesId)
                // The species' standard form is the form record that gets marked as seen.
                val form = species?.standardForm?.name ?: ""

                // Update player's Pokédex to SEEN
                val speciesRecord = pokedex.getOrCreateSpeciesRecord(speciesId)
                val formRecord = speciesRecord.getOrCreateFormRecord(form)
                (formRecord.seenShinyStates as? MutableSet<String>)?.add("normal") // Normal state
                // The "normal" state is added only when the set can be cast to mutable; the
                // progress is always set to SEEN.
                formRecord.knowledgeProgress = com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress.SEEN

                // Send confirmation packet to update UI of player instantly
                com.cobblemon.mod.common.net.messages.client.pokedex.ServerConfirmedRegisterPacket(
                    speciesId,
                    com.cobblemon.mod.common.api.pokedex.PokedexLearnedInformation.SPECIES
                ).sendToPlayer(p)

                // Play discovery sound
                p.playNotifySound(com.cobblemon.mod.common.CobblemonSounds.POKEDEX_SCAN_REGISTER_POKEMON, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f)
                // Play chip sound for donor
                donor.playNotifySound(com.cobblemon.mod.common.CobblemonSounds.POKEDEX_CLICK, net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.2f)

                // Send localized chat messages
                val speciesName = species?.translatedName ?: net.minecraft.network.chat.Component.literal(speciesId.path.replaceFirstChar { it.uppercase() })
                // The receiver and the donor each get their own chat line naming the species and
                // the other player.
                p.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.cobblemon_smartphone.rotom_social.data_received", speciesName, donor.displayName).withStyle(net.minecraft.ChatFormatting.AQUA), false)
                donor.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.cobblemon_smartphone.rotom_social.data_shared", speciesName, p.displayName).withStyle(net.minecraft.ChatFormatting.GREEN), false)

                sharedSomething = true
            }
        }

        // The burst plays at the session anchor in the first remaining participant's level, only
        // when at least one player gained a species.
        if (sharedSomething) {
            // Bigger sparkle burst
            val level = participants.firstOrNull()?.serverLevel() ?: return
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK, session.anchorX, session.anchorY, session.anchorZ, 18, 0.4, 0.4, 0.4, 0.08)
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.ENCHANT, session.anchorX, session.anchorY, session.anchorZ, 22, 0.5, 0.5, 0.5, 0.12)
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER, session.anchorX, session.anchorY, session.anchorZ, 8, 0.35, 0.35, 0.35, 0.02)
        }
    }

    /**
     * The drone manager ticks every tick even with Rotom disabled; the scanner ticks every tick
     * only when enabled; the rest runs on every 20th tick.
     */
    fun tick(server: MinecraftServer) {
        tickCounter++
        
        val rotomEnabled = com.selvomex.cobblemon_smartphone.CobblemonSmartphone.config.features.enableRotom
        
        RotomDroneServerManager.tick(server)

        if (rotomEnabled) {
            RotomAutoScannerManager.tick(server)
        }

        // Check every second (20 ticks)
        if (tickCounter % 20 != 0) return

        val now = System.currentTimeMillis()

        updateEquippedRotomsAndSocialSessions(server, now)

        // Cleanup expired cooldowns every 5 seconds
        if (tickCounter % 100 == 0) {
            // Every fifth pass, cooldowns already past now are dropped; any still active stay.
            alertCooldowns.entries.removeIf { it.value < now }
            playerCooldowns.entries.removeIf { it.value < now }
            clusterCheckCooldowns.entries.removeIf { it.value < now }
        }

        // With Rotom disabled, snapshots and session cleanup still run above but no alerts are
        // scanned.
        if (!rotomEnabled) return

        for (player in server.playerList.players) {
            if (com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.getEquippedRotomPhone(player) == null) continue
            // Players without a cached config, which onPlayerJoin normally provides, are skipped.
            val config = playerConfigs[player.uuid] ?: continue

            if (!config.enabled || (!config.shinyAlert && !config.targetAlert)) continue

            // Scan radius in blocks
            val radius = 36.0

            // The search area is the player's box grown by 36 in every direction, a cube rather
            // than a sphere, so corner hits can be farther than 36 blocks.
            val aabb = player.boundingBox.inflate(radius)
            val entities = player.serverLevel().getEntitiesOfClass(
                PokemonEntity::class.java,
                aabb
            )

            for (entity in entities) {
                if (!entity.isAlive) continue

                val pokemon = entity.pokemon
                // Owned and fainted Pokemon never trigger alerts.
                if (!pokemon.isWild || pokemon.isFainted) continue

                // Check cooldown
                val alertKey = "${player.uuid}:${entity.uuid}"
                val cooldownExpiry = alertCooldowns[alertKey]
                // Each player–entity pair has its own cooldown, so one wild Pokemon alerts a
                // player at most once per 60 seconds while another can still alert.
                if (cooldownExpiry != null && cooldownExpiry > now) continue

                val isShiny = pokemon.shiny
                // Targets are only checked when target alerts are enabled; then any matching
                // enabled target counts as a hit.
                val matchedTarget = if (config.targetAlert) findMatchingTarget(pokemon, config.targets) else null

                val shouldAlert = (config.shinyAlert && isShiny) ||
                        (matchedTarget != null)

                if (shouldAlert) {
                    // Set cooldown (60 seconds)
                    alertCooldowns[alertKey] = now + 60000L
                    val dist = player.distanceTo(entity).toInt()
                    // Integer division truncates; for example a total of 93 gives 93 * 100 / 186 =
                    // 50.
                    val ivPercent = pokemon.ivs.effectiveBattleTotal * 100 / 186
                    // The alert position is the entity's mid-height, found from half its
                    // bounding-box height.
                    RotomAlertPacket(
                        pokemon.species.name,
                        isShiny,
                        ivPercent,
                        pokemon.nature.name.path,
                        dist,
                        matchedTarget != null,
                        config.soundAlert,
                        entity.id,
                        entity.x,
                        entity.y + entity.bbHeight * 0.5,
                        entity.z,
                        pokemon.species.resourceIdentifier.toString()
                    ).sendToPlayer(player)
                }
            }
        }
    }

    /**
     * Check if a Pokemon matches any of the player's target criteria.
     */
    private fun findMatchingTarget(pokemon: Pokemon, targets: List<RotomTarget>): RotomTarget? {
        // Returns the first enabled target in list order that passes every filter, or null; a
        // filter left blank or set to its wildcard is skipped.
        if (targets.isEmpty()) return null
        val speciesName = pokemon.species.resourceIdentifier.path.lowercase()
        val cobName = pokemon.species.name.lowercase()
        val natureName = pokemon.nature.name.path.lowercase()

        // IV check
        val totalIvs = pokemon.ivs.effectiveBattleTotal
        // Same truncated percentage as in tick, so a target's minIvPercent uses the value the
        // alert shows.
        val ivPercent = totalIvs * 100 / 186

        for (target in targets) {
            if (!target.enabled) continue
            
            // Species matching
            if (target.species.isNotBlank() && target.species != "any" && target.species != "*") {
                // The target species is trimmed and lowercased and may match either the identifier
                // path or the species name.
                val tSpec = target.species.trim().lowercase()
                if (speciesName != tSpec && cobName != tSpec) continue
            }
            
            // Shiny check
            if (target.shinyOnly && !pokemon.shiny) continue
            
            // IV check
            if (target.minIvPercent > 0 && ivPercent < target.minIvPercent) continue
            
            // Perfect IVs check
            if (target.minPerfectIvs > 0) {
                // Counts stats in Stats.PERMANENT whose IV is exactly 31; a target wanting 3 fails
                // a Pokemon with only two such stats.
                val perfectStats = com.cobblemon.mod.common.api.pokemon.stats.Stats.PERMANENT.count {
                    pokemon.ivs.getOrDefault(it) == 31
                }
                if (perfectStats < target.minPerfectIvs) continue
            }
            
            // Nature check
            if (target.nature.isNotBlank() && target.nature != "any") {
                // Only blank or "any" turn off the nature filter; any other value must equal the
                // lowercased nature path.
                val tNat = target.nature.trim().lowercase()
                if (natureName != tNat) continue
            }
            
            return target // Match found
        }
        
        // Reached when the list holds only disabled targets or none of them passes every filter.
        return null
    }

}
