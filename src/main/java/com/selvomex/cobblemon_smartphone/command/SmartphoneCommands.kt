/*
 * Registers the root "smartphone" command. "screens" lists the ids of the datapack screens
 * DatapackScreenLoader has loaded. "screen <id>" looks up one definition and sends
 * OpenDatapackScreenPacket with its id to the calling player. The calendar tree from
 * CalendarCommands is attached as a further child of the same root.
 */
package com.selvomex.cobblemon_smartphone.command

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.StringArgumentType
import com.selvomex.cobblemon_smartphone.network.packet.OpenDatapackScreenPacket
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackScreenLoader
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.network.chat.Component

object SmartphoneCommands {
    /**
     * The whole tree is registered in this one call, so it must be passed the dispatcher while
     * commands are being registered.
     */
    fun register(dispatcher: CommandDispatcher<CommandSourceStack>) {
        dispatcher.register(
            Commands.literal("smartphone")
                .then(Commands.literal("screens")
                    .executes { ctx ->
                        val screens = DatapackScreenLoader.getAllScreens()
                        if (screens.isEmpty()) {
                            ctx.source.sendSuccess(
                                { Component.literal("No datapack smartphone screens loaded.") },
                                false
                            )
                        } else {
                            // The ids are joined into a single chat line, so a long screen list
                            // appears as one message.
                            val ids = screens.joinToString(", ") { it.id }
                            ctx.source.sendSuccess(
                                { Component.literal("Datapack screens (${screens.size}): $ids") },
                                false
                            )
                        }
                        1
                    })
                .then(Commands.literal("screen")
                    .then(Commands.argument("id", StringArgumentType.greedyString())
                        .executes { ctx ->
                            val player = ctx.source.playerOrException
                            // playerOrException throws for sources that are not players, such as
                            // the console, and Brigadier reports that as a command failure.
                            // Players without a smartphone are refused unless they hold permission
                            // level 2.
                            if (SmartphoneHelper.getSmartphone(player) == null && !ctx.source.hasPermission(2)) {
                                ctx.source.sendFailure(Component.translatable("message.cobblemon_smartphone.no_smartphone"))
                                return@executes 0
                            }
                            // The greedy argument takes the rest of the input, spaces included.
                            // Trimming removes stray leading and trailing whitespace before the
                            // lookup.
                            val screenId = StringArgumentType.getString(ctx, "id").trim()
                            val def = DatapackScreenLoader.getScreen(screenId)
                            if (def == null) {
                                ctx.source.sendFailure(Component.literal("Unknown datapack screen: $screenId"))
                                return@executes 0
                            }
                            // The packet carries the id stored in the found definition, not the
                            // raw text the player typed.
                            OpenDatapackScreenPacket(def.id).sendToPlayer(player)
                            1
                        })
                )
                .then(CalendarCommands.buildSubcommand())
        )
    }
}
