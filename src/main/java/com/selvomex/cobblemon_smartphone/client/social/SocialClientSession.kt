package com.selvomex.cobblemon_smartphone.client.social

/**
 * What the server allows in the social app, as sent at login (SocialCapabilitiesPacket); [clear]
 * forgets it and every social cache when the player leaves the world.
 */
object SocialClientSession {
    data class Capabilities(
        val enabled: Boolean = true,
        val callsEnabled: Boolean = false,
        val battleEnabled: Boolean = true,
        val tradeEnabled: Boolean = true,
        val maxPostLength: Int = 280,
        val maxMessageLength: Int = 500,
        val postCooldownSeconds: Int = 30,
        val messageCooldownSeconds: Int = 2,
        val threadPageSize: Int = 20,
        val allowCustomDisplayNames: Boolean = true,
    )

    @Volatile
    var capabilities: Capabilities = Capabilities()
        private set

    fun apply(capabilities: Capabilities) {
        this.capabilities = capabilities
    }

    fun clear() {
        capabilities = Capabilities()
        SocialFeedCache.clear()
        SocialCommentCache.clear()
        SocialNotificationCache.clear()
        SocialProfileCache.clear()
        SocialMutationState.clear()
        SocialDmCache.clear()
        MutedPlayers.clear()
        SocialMute.reset()
        CallState.clear()
    }
}
