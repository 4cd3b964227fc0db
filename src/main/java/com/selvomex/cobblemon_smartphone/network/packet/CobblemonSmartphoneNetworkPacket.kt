package com.selvomex.cobblemon_smartphone.network.packet

import com.cobblemon.mod.common.api.net.NetworkPacket

/**
 * The base of the mod's packets: each has its channel [id], writes itself in [encode] and is sent
 * with sendToServer() or sendToPlayer(player); CobblemonSmartphoneNetwork registers its decoder
 * and handler.
 */
interface CobblemonSmartphoneNetworkPacket<T : NetworkPacket<T>> : NetworkPacket<T>
