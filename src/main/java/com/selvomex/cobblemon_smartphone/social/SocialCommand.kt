/*
 * Registers the /social command tree with Brigadier. Both accept and decline have two forms: a
 * bare one and one with a single-word id argument. Every form passes the command context to
 * SmartphoneInteractionManager. The bare form passes null as the id, and the other form passes the
 * id string.
 */
package com.selvomex.cobblemon_smartphone.social

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.StringArgumentType
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands

/**
 * `/social accept|decline [id]`: what the buttons of a battle or trade request in chat run
 * (SmartphoneInteractionManager); without an id, the newest request to the player.
 */
object SocialCommand {
    /**
     * StringArgumentType.word() takes one unquoted token without spaces. An id containing other
     * characters fails to parse before the handler is reached.
     */
    fun register(dispatcher: CommandDispatcher<CommandSourceStack>) {
        dispatcher.register(
            Commands.literal("social")
                .then(
                    Commands.literal("accept")
                        .executes { SmartphoneInteractionManager.handleAcceptCommand(it, null) }
                        .then(Commands.argument("id", StringArgumentType.word())
                            .executes { SmartphoneInteractionManager.handleAcceptCommand(it, StringArgumentType.getString(it, "id")) })
                )
                .then(
                    Commands.literal("decline")
                        .executes { SmartphoneInteractionManager.handleDeclineCommand(it, null) }
                        .then(Commands.argument("id", StringArgumentType.word())
                            .executes { SmartphoneInteractionManager.handleDeclineCommand(it, StringArgumentType.getString(it, "id")) })
                )
        )
    }
}
