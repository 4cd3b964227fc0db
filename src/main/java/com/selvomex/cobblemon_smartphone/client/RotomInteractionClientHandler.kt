/*
 * Adds a fuse option to the Pokémon interaction wheel when the player opens it on a Rotom they
 * own. register hooks handle into the wheel-creation event. handle finds the entity by the event's
 * ID, then checks its species and owner, then searches the main inventory and offhand for a
 * SmartphoneItem stack that SmartphoneHelper.isRotomPhone rejects. The option is enabled only when
 * such a stack exists, and choosing it sends a FuseRotomPacket to the server.
 */
package com.selvomex.cobblemon_smartphone.client

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokemon.interaction.PokemonInteractionGUICreationEvent
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption
import com.cobblemon.mod.common.client.gui.interact.wheel.Orientation
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.selvomex.cobblemon_smartphone.item.SmartphoneItem
import com.selvomex.cobblemon_smartphone.network.packet.FuseRotomPacket
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation
import org.joml.Vector3f

object RotomInteractionClientHandler {

    private val FUSE_ICON = ResourceLocation.fromNamespaceAndPath(
        "cobblemon_smartphone", "textures/gui/interact/interact_wheel_icon_rotom_fuse.png"
    )

    fun register() {
        CobblemonEvents.POKEMON_INTERACTION_GUI_CREATION.subscribe { event ->
            handle(event)
        }
    }

    private fun handle(event: PokemonInteractionGUICreationEvent) {
        // When the client config flag is off, the wheel is left unchanged.
        if (!com.selvomex.cobblemon_smartphone.client.RotomScannerClientState.clientConfig.enableRotom) return

        val mc = Minecraft.getInstance()
        val level = mc.level ?: return
        val player = mc.player ?: return

        // Check if the pokemon is nearby, falling back to all rendered entities
        val searchBox = player.boundingBox.inflate(16.0)
        // A search within 16 blocks of the player comes first, and the scan of all rendered
        // entities covers a Rotom farther away; if neither finds a PokemonEntity with that ID, no
        // option is added.
        val nearbyMatch = level.getEntitiesOfClass(PokemonEntity::class.java, searchBox) {
            it.uuid == event.pokemonID
        }
        val pokemonEntity = nearbyMatch.firstOrNull() ?: level.entitiesForRendering().find {
            it.uuid == event.pokemonID
        } as? PokemonEntity ?: return

        val pokemon = pokemonEntity.pokemon
        // Either a case-insensitive species-name match or an identifier path of exactly rotom is
        // enough.
        val isRotom = pokemon.species.name.equals("rotom", ignoreCase = true) ||
                pokemon.species.resourceIdentifier.path == "rotom"

        if (!isRotom) return

        // Verify the player is the owner
        if (pokemonEntity.ownerUUID != player.uuid) return

        // Check if they have an unfused smartphone in their inventory or offhand
        val hasUnfusedPhone = player.inventory.items.any { isUnfused(it) } ||
                              isUnfused(player.offhandItem)

        // Without a phone the option is still shown, but disabled, with the no-phone label and a
        // half-grey tint; a null tint leaves the enabled icon uncoloured.
        val fuseOption = InteractWheelOption(
            FUSE_ICON,
            null,
            hasUnfusedPhone,
            if (hasUnfusedPhone) "cobblemon_smartphone.interact.fuse_rotom" else "cobblemon_smartphone.interact.fuse_rotom_no_phone",
            { if (hasUnfusedPhone) null else Vector3f(0.5f, 0.5f, 0.5f) },
            {
                // The captured flag is checked again, so clicking the disabled option sends
                // nothing.
                if (hasUnfusedPhone) {
                    FuseRotomPacket(event.pokemonID).sendToServer()
                    mc.setScreen(null)
                }
            }
        )

        // An existing east entry is never overwritten; this option goes through addFillingOption
        // instead.
        if (!event.options.containsKey(Orientation.EAST)) {
            event.addOption(Orientation.EAST, fuseOption)
        } else {
            event.addFillingOption(fuseOption)
        }
    }

    private fun isUnfused(stack: net.minecraft.world.item.ItemStack): Boolean {
        return stack.item is SmartphoneItem && !SmartphoneHelper.isRotomPhone(stack)
    }
}
