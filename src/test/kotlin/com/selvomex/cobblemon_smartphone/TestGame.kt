package com.selvomex.cobblemon_smartphone

import net.minecraft.server.level.ServerPlayer
import standin.Host
import java.nio.file.Files
import java.nio.file.Path

/**
 * Starts the stand-in game once per test JVM (surefire forks one per test class): the mod loaded
 * from its entry class, an integrated server on a fresh world, and the local player with a client.
 */
object TestGame {
    /**
     * The directory is created on first use, and every test in the JVM shares it.
     */
    val gameDir: Path by lazy { Files.createTempDirectory("smartphone-game") }

    /**
     * Only the first call boots the game; a later call's beforeBoot is never run.
     */
    private var started = false

    /** Boots (once) and returns the local player, joined as [name]. */
    fun start(name: String = "Alice", beforeBoot: (Path) -> Unit = {}): ServerPlayer {
        if (!started) {
            beforeBoot(gameDir)
            Host.boot(gameDir)
            Host.startServer("world")
            started = true
        }
        // Every call joins a player, including the call that boots the game.
        val player = Host.join(name)
        // One tick lets the join be processed before the player is returned.
        Host.tick()
        return player
    }
}
