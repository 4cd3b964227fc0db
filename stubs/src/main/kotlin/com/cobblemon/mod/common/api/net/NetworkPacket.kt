// Stand-in for Cobblemon's NetworkPacket (the host is served by no registry): a payload that
// encodes itself and is sent through the game's connection (standin.Network in the launcher).
package com.cobblemon.mod.common.api.net

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.network.PacketDistributor

interface NetworkPacket<T : NetworkPacket<T>> : CustomPacketPayload {
    val id: ResourceLocation

    fun encode(buffer: RegistryFriendlyByteBuf)

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = CustomPacketPayload.Type<T>(id)

    fun sendToServer() = PacketDistributor.sendToServer(this)

    fun sendToPlayer(player: ServerPlayer) = PacketDistributor.sendToPlayer(player, this)
}
