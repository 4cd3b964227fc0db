package com.selvomex.cobblemon_smartphone.network.packet

/** What a client is told of one datapack app in [SyncDatapackActionsPacket]. */
data class SyncedActionData(
    val id: String,
    val texture: String,
    val hoverTexture: String,
    val requireUpgrade: String?,
    val requireMod: String?,
    val cooldownSeconds: Int,
    val patchouliBook: String?,
    val openScreen: String?,
)
