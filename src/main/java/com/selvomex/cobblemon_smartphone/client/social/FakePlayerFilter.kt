package com.selvomex.cobblemon_smartphone.client.social

import net.minecraft.client.multiplayer.PlayerInfo

/**
 * Tells the tab-list entries that are no real players (mods' fake players, NPCs shown in the tab
 * list): a real player has a valid account name and a version 3 (offline) or 4 (online) UUID.
 */
object FakePlayerFilter {
    private val VALID_NAME = Regex("[A-Za-z0-9_]{1,16}")

    fun isFakePlayer(info: PlayerInfo): Boolean {
        val profile = info.profile
        // A profile without a name is treated as fake.
        val name = profile.name ?: return true
        // matches needs the whole name to fit, so a name of 17 characters or with a space counts
        // as fake, as does any UUID version but 3 or 4.
        return !VALID_NAME.matches(name) || profile.id.version() !in 3..4
    }
}
