// The launcher console's Pokémon commands (part of the stand-in host): what the game's own commands
// and the player's hands do with Cobblemon — a new Pokémon in the party, a wild one in the world,
// the party with its HP, damage as a battle deals it, sending out, the interaction wheel on one's own
// Pokémon, catching a wild one, and ending the battles and trades the mod starts. Entities are
// named by the id printed when they are spawned or sent out.
package standin

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.battles.BattleRegistry
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelScreen
import com.cobblemon.mod.common.client.gui.interact.wheel.Orientation
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.trade.TradeManager
import com.cobblemon.mod.common.util.party
import com.cobblemon.mod.common.util.pc
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.phys.Vec3

/**
 * Each command's reply is built as a string, and a failing step ends the command early with its
 * own message. Those early returns leave run before Host.tick, so only a command that gets through
 * its branch advances the host.
 */
object PokemonConsole {
    @JvmField
    val HELP = listOf(
        "pokemon <species> [level]   a new Pokémon in the party (the PC when full); species: data/cobblemon/species",
        "spawn <species> [level]     a wild Pokémon a few blocks in front of the player; prints its entity id",
        "party                 the party with HP and the entity ids of those sent out",
        "hurt <slot> <hp>      take HP off a party Pokémon (slots 1-6)",
        "sendout <slot>        send a party Pokémon out in front of the player; prints its entity id",
        "interact <entity>     open the interaction wheel on your own sent-out Pokémon; lists its options",
        "wheel <option>        pick an option of the open wheel by its place (e.g. east)",
        "catch <entity>        catch a wild Pokémon into the party (the PC when full)",
        "endbattle [winner]    end the battle the winner (default: the player) is in, that side winning",
        "endtrade <slot> <their slot>  carry out the player's trade: these two party Pokémon change hands",
    ).joinToString("\n")

    /** Runs one of the commands above as [player]. */
    @JvmStatic
    fun run(a: Array<String>, player: ServerPlayer): String {
        // a[0] and the later indexed arguments are read unchecked, so a missing argument throws
        // instead of giving a reply. A slot or entity id that is not a number makes toInt throw
        // NumberFormatException.
        val out = when (a[0]) {
            "pokemon", "spawn" -> {
                // A missing species name is looked up as "". A failed lookup replies with the path
                // of every implemented species.
                val species = PokemonSpecies.getByName(a.getOrElse(1) { "" })
                    ?: return "Unknown species; known: " + PokemonSpecies.implemented.joinToString(" ") { it.resourceIdentifier.path }
                // The level defaults to 10 when no third argument is given.
                val pokemon = species.create(a.getOrNull(2)?.toInt() ?: 10)
                // "pokemon" stores the new Pokémon. "spawn" places it in the world as a wild
                // entity 3 blocks ahead, and its printed id is what catch and interact take.
                if (a[0] == "pokemon") store(player, pokemon)
                else "Spawned a wild ${describe(pokemon)} as entity ${place(player, PokemonEntity(player.serverLevel(), pokemon), 3.0).id}"
            }
            "party" -> player.party().mapNullPreserving { it }.withIndex().joinToString("\n") { (i, p) ->
                "${i + 1}: " + (p?.let { describe(it) + " HP ${it.currentHealth}/${it.maxHealth}" + (entityOf(player, it)?.let { e -> " (out: entity ${e.id})" } ?: "") } ?: "-")
            }
            "hurt" -> {
                // Slots are 1-based: "hurt 2 5" works on party index 1.
                val pokemon = slot(player, a[1]) ?: return "No Pokémon in slot ${a[1]}"
                // The HP is a plain subtraction: "hurt 1 5" on 20 HP asks for 15.
                pokemon.currentHealth -= a[2].toInt()
                "${describe(pokemon)} HP ${pokemon.currentHealth}/${pokemon.maxHealth}"
            }
            "sendout" -> {
                val pokemon = slot(player, a[1]) ?: return "No Pokémon in slot ${a[1]}"
                // This check comes before the fainted check, so a fainted Pokémon that is still
                // out is reported as out.
                entityOf(player, pokemon)?.let { return "${describe(pokemon)} is already out as entity ${it.id}" }
                if (pokemon.isFainted()) return "${describe(pokemon)} has fainted"
                "Sent out ${describe(pokemon)} as entity ${place(player, PokemonEntity(player.serverLevel(), pokemon), 2.0).id}"
            }
            "interact" -> {
                // The entity is looked up in the client's level, whereas catch looks in the server
                // level.
                val client = Host.client()
                val entity = client.level?.getEntity(a[1].toInt()) as? PokemonEntity ?: return "No Pokémon entity ${a[1]}"
                // A null from open is reported as the Pokémon not being the player's own.
                val wheel = InteractWheelScreen.open(client, entity) ?: return "${describe(entity.pokemon)} is not your Pokémon"
                "Interaction wheel of ${describe(entity.pokemon)}:\n" + wheel.lines().joinToString("\n").ifEmpty { "(no options)" }
            }
            "wheel" -> {
                // This needs a wheel still open on the client's screen, so interact must come
                // first.
                val wheel = Host.client().screen as? InteractWheelScreen ?: return "No interaction wheel open"
                // Places match Orientation names ignoring case, so "EAST" and "east" both work.
                val place = Orientation.entries.firstOrNull { it.name.equals(a[1], ignoreCase = true) } ?: return "No place ${a[1]}"
                if (wheel.pick(place)) "Picked ${a[1]}" else "No enabled option at ${a[1]}"
            }
            "catch" -> {
                val entity = player.serverLevel().getEntity(a[1].toInt()) as? PokemonEntity ?: return "No Pokémon entity ${a[1]}"
                val pokemon = entity.pokemon
                // Entities that are already dead are refused here, as are Pokémon that are not
                // wild.
                if (!entity.isAlive || !pokemon.isWild) return "${describe(pokemon)} is not a wild Pokémon"
                // The entity is removed before storing, so the Pokémon is not left both in the
                // world and in storage.
                entity.discard()
                // The capture event is posted whatever store replies, including when both the
                // party and the PC are full.
                store(player, pokemon).also { CobblemonEvents.POKEMON_CAPTURED.post(PokemonCapturedEvent(pokemon, player)) }
            }
            "endbattle" -> {
                // An unknown name returns from run through the non-local return inside let. With
                // no name, the player running the command is the winner.
                val winner = a.getOrNull(1)?.let { player.server.playerList.getPlayerByName(it) ?: return "No player $it" } ?: player
                val battle = BattleRegistry.getBattleByParticipatingPlayer(winner) ?: return "${winner.gameProfile.name} is in no battle"
                // The winning side is the one whose uuid list holds the winner: side1 if it does,
                // otherwise side2.
                battle.end(if (battle.side1.any { it.uuid == winner.uuid }) battle.side1 else battle.side2)
                "${winner.gameProfile.name}'s side won the battle"
            }
            "endtrade" -> {
                val trade = TradeManager.getActiveTrade(player.uuid) ?: return "No trade going on"
                // This orders the pair as the running player first, whichever slot of the trade
                // they hold.
                val (mine, theirs) = if (trade.player1.uuid == player.uuid) trade.player1 to trade.player2 else trade.player2 to trade.player1
                val given = mine.party[a[1].toInt() - 1] ?: return "No Pokémon in your slot ${a[1]}"
                val taken = theirs.party[a[2].toInt() - 1] ?: return "No Pokémon in their slot ${a[2]}"
                // complete takes player1's offer first, so the arguments are swapped when the
                // running player is player2.
                if (mine === trade.player1) trade.complete(given, taken) else trade.complete(taken, given)
                "Traded ${describe(given)} for ${describe(taken)}"
            }
            else -> return "Unknown command; help lists them"
        }
        // The tick runs once, after the reply is built.
        Host.tick()
        return out
    }

    private fun describe(pokemon: Pokemon) = "${pokemon.getDisplayName().string} Lv ${pokemon.level}"

    private fun slot(player: ServerPlayer, slot: String): Pokemon? = player.party()[slot.toInt() - 1]

    /** Into the party, or the PC when the party is full. */
    private fun store(player: ServerPlayer, pokemon: Pokemon) = when {
        // The party is tried first. The PC is used only when add on the party gives false.
        player.party().add(pokemon) -> "${describe(pokemon)} joined the party"
        player.pc().add(pokemon) -> "The party is full: ${describe(pokemon)} went to the PC"
        else -> "The party and the PC are full"
    }

    /** The entity [pokemon] is out as in the player's level, if any. */
    private fun entityOf(player: ServerPlayer, pokemon: Pokemon) =
        player.serverLevel().getAllEntities().firstOrNull { it is PokemonEntity && it.isAlive && it.pokemon === pokemon }

    /** Adds [entity] to the player's level [distance] blocks in front of the player, facing the player. */
    private fun place(player: ServerPlayer, entity: PokemonEntity, distance: Double): PokemonEntity {
        val look = player.getViewVector(1f)
        // The vertical part of the look is dropped before scaling, so the distance is measured
        // flat along the ground.
        val ahead = Vec3(look.x, 0.0, look.z).normalize().scale(distance)
        entity.setPos(player.position().add(ahead))
        // Turning the yaw by 180 degrees makes the entity face back toward the player.
        entity.setYRot(player.getYRot() + 180f)
        // Position and rotation are set before the entity is added to the level.
        player.serverLevel().addFreshEntity(entity)
        return entity
    }
}
