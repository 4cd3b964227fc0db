package com.selvomex.cobblemon_smartphone.network

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.handler.BiomeListResponseHandler
import com.selvomex.cobblemon_smartphone.network.handler.GpsSearchProgressHandler
import com.selvomex.cobblemon_smartphone.network.handler.GpsSearchResultHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestBiomeListHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestGpsSearchHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestStructureListHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestStructureSearchHandler
import com.selvomex.cobblemon_smartphone.network.handler.StructureListResponseHandler
import com.selvomex.cobblemon_smartphone.network.handler.StructureSearchResultHandler
import com.selvomex.cobblemon_smartphone.network.packet.BiomeListResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.GpsSearchProgressPacket
import com.selvomex.cobblemon_smartphone.network.packet.GpsSearchResultPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestBiomeListPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestGpsSearchPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestStructureListPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestStructureSearchPacket
import com.selvomex.cobblemon_smartphone.network.packet.StructureListResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.StructureSearchResultPacket
import com.selvomex.cobblemon_smartphone.network.handler.RequestSpeciesListHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestSpeciesDetailHandler
import com.selvomex.cobblemon_smartphone.network.handler.SpeciesListResponseHandler
import com.selvomex.cobblemon_smartphone.network.handler.SpeciesDetailResponseHandler
import com.selvomex.cobblemon_smartphone.network.packet.RequestSpeciesListPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestSpeciesDetailPacket
import com.selvomex.cobblemon_smartphone.network.packet.SpeciesListResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.SpeciesDetailResponsePacket
import com.selvomex.cobblemon_smartphone.network.handler.DeleteServerCalendarEventHandler
import com.selvomex.cobblemon_smartphone.network.handler.SaveNotesHandler
import com.selvomex.cobblemon_smartphone.network.handler.SavePersonalCalendarHandler
import com.selvomex.cobblemon_smartphone.network.handler.SyncNotesHandler
import com.selvomex.cobblemon_smartphone.network.handler.SyncPersonalCalendarHandler
import com.selvomex.cobblemon_smartphone.network.handler.SyncServerCalendarHandler
import com.selvomex.cobblemon_smartphone.network.packet.DeleteServerCalendarEventPacket
import com.selvomex.cobblemon_smartphone.network.packet.SaveNotesPacket
import com.selvomex.cobblemon_smartphone.network.packet.SavePersonalCalendarPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncNotesPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncPersonalCalendarPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncServerCalendarPacket
import com.selvomex.cobblemon_smartphone.network.handler.SaveActionOrderHandler
import com.selvomex.cobblemon_smartphone.network.handler.SaveHiddenActionsHandler
import com.selvomex.cobblemon_smartphone.network.handler.SaveQuickActionsHandler
import com.selvomex.cobblemon_smartphone.network.handler.SyncActionOrderHandler
import com.selvomex.cobblemon_smartphone.network.handler.SyncEnergyConfigHandler
import com.selvomex.cobblemon_smartphone.network.handler.SyncHiddenActionsHandler
import com.selvomex.cobblemon_smartphone.network.handler.SyncQuickActionsHandler
import com.selvomex.cobblemon_smartphone.network.packet.SaveActionOrderPacket
import com.selvomex.cobblemon_smartphone.network.packet.SaveHiddenActionsPacket
import com.selvomex.cobblemon_smartphone.network.packet.SaveQuickActionsPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncActionOrderPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncEnergyConfigPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncHiddenActionsPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncQuickActionsPacket
import com.selvomex.cobblemon_smartphone.network.handler.SyncDatapackScreenDataHandler
import com.selvomex.cobblemon_smartphone.network.handler.SyncDatapackScreensHandler
import com.selvomex.cobblemon_smartphone.network.packet.SyncDatapackScreenDataPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncDatapackScreensPacket
import net.minecraft.client.Minecraft
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import net.neoforged.neoforge.network.registration.PayloadRegistrar

/**
 * Every packet of the mod with its decoder and handler: [s2cPayloads] are handled on the client,
 * [c2sPayloads] on the server. The entry class hands both to NeoForge's payload registration.
 */
object CobblemonSmartphoneNetwork {
    class PacketRegisterInfo<T : NetworkPacket<T>>(
        val id: ResourceLocation,
        val decoder: (RegistryFriendlyByteBuf) -> T,
        val clientHandler: ClientNetworkPacketHandler<T>? = null,
        val serverHandler: ServerNetworkPacketHandler<T>? = null,
    ) {
        fun register(registrar: PayloadRegistrar) {
            val type = CustomPacketPayload.Type<T>(id)
            val codec = StreamCodec.ofMember<RegistryFriendlyByteBuf, T>({ packet, buf -> packet.encode(buf) }, { decoder(it) })
            if (clientHandler != null) {
                registrar.playToClient(type, codec) { packet, _ -> clientHandler.handle(packet, Minecraft.getInstance()) }
            }
            if (serverHandler != null) {
                registrar.playToServer(type, codec) { packet, context ->
                    val player = context.player() as ServerPlayer
                    serverHandler.handle(packet, player.server, player)
                }
            }
        }
    }

    private fun <T : NetworkPacket<T>> s2c(id: ResourceLocation, decoder: (RegistryFriendlyByteBuf) -> T, handler: ClientNetworkPacketHandler<T>) =
        PacketRegisterInfo(id, decoder, clientHandler = handler)

    private fun <T : NetworkPacket<T>> c2s(id: ResourceLocation, decoder: (RegistryFriendlyByteBuf) -> T, handler: ServerNetworkPacketHandler<T>) =
        PacketRegisterInfo(id, decoder, serverHandler = handler)

    val s2cPayloads: List<PacketRegisterInfo<*>> = listOf(
        s2c(SyncNotesPacket.ID, SyncNotesPacket::decode, SyncNotesHandler),
        s2c(SyncPersonalCalendarPacket.ID, SyncPersonalCalendarPacket::decode, SyncPersonalCalendarHandler),
        s2c(SyncServerCalendarPacket.ID, SyncServerCalendarPacket::decode, SyncServerCalendarHandler),
        s2c(SyncEnergyConfigPacket.ID, SyncEnergyConfigPacket::decode, SyncEnergyConfigHandler),
        s2c(SyncActionOrderPacket.ID, SyncActionOrderPacket::decode, SyncActionOrderHandler),
        s2c(SyncQuickActionsPacket.ID, SyncQuickActionsPacket::decode, SyncQuickActionsHandler),
        s2c(SyncHiddenActionsPacket.ID, SyncHiddenActionsPacket::decode, SyncHiddenActionsHandler),
        s2c(BiomeListResponsePacket.ID, BiomeListResponseDecodeReference(), BiomeListResponseHandler),
        s2c(GpsSearchProgressPacket.ID, GpsSearchProgressPacket::decode, GpsSearchProgressHandler),
        s2c(GpsSearchResultPacket.ID, GpsSearchResultPacket::decode, GpsSearchResultHandler),
        s2c(StructureListResponsePacket.ID, StructureListResponsePacket::decode, StructureListResponseHandler),
        s2c(StructureSearchResultPacket.ID, StructureSearchResultPacket::decode, StructureSearchResultHandler),
        s2c(SpeciesListResponsePacket.ID, SpeciesListResponsePacket::decode, SpeciesListResponseHandler),
        s2c(SpeciesDetailResponsePacket.ID, SpeciesDetailResponsePacket::decode, SpeciesDetailResponseHandler),
        s2c(SyncDatapackScreensPacket.ID, SyncDatapackScreensPacket::decode, SyncDatapackScreensHandler),
        s2c(SyncDatapackScreenDataPacket.ID, SyncDatapackScreenDataPacket::decode, SyncDatapackScreenDataHandler),
    )

    val c2sPayloads: List<PacketRegisterInfo<*>> = listOf(
        c2s(RequestBiomeListPacket.ID, RequestBiomeListPacket::decode, RequestBiomeListHandler),
        c2s(RequestGpsSearchPacket.ID, RequestGpsSearchPacket::decode, RequestGpsSearchHandler),
        c2s(RequestStructureListPacket.ID, RequestStructureListPacket::decode, RequestStructureListHandler),
        c2s(RequestStructureSearchPacket.ID, RequestStructureSearchPacketDecoder(RequestStructureSearchPacket.Companion), RequestStructureSearchHandler),
        c2s(RequestSpeciesListPacket.ID, RequestSpeciesListPacket::decode, RequestSpeciesListHandler),
        c2s(RequestSpeciesDetailPacket.ID, RequestSpeciesDetailPacket::decode, RequestSpeciesDetailHandler),
        c2s(SaveNotesPacket.ID, SaveNotesPacket::decode, SaveNotesHandler),
        c2s(SavePersonalCalendarPacket.ID, SavePersonalCalendarPacket::decode, SavePersonalCalendarHandler),
        c2s(DeleteServerCalendarEventPacket.ID, DeleteServerCalendarEventPacket::decode, DeleteServerCalendarEventHandler),
        c2s(SaveActionOrderPacket.ID, SaveActionOrderPacket::decode, SaveActionOrderHandler),
        c2s(SaveQuickActionsPacket.ID, SaveQuickActionsPacketDecoder(SaveQuickActionsPacket.Companion), SaveQuickActionsHandler),
        c2s(SaveHiddenActionsPacket.ID, SaveHiddenActionsPacket::decode, SaveHiddenActionsHandler),
    )

    fun register(event: RegisterPayloadHandlersEvent) {
        val registrar = event.registrar("1")
        s2cPayloads.forEach { it.register(registrar) }
        c2sPayloads.forEach { it.register(registrar) }
    }
}
