/*
 * Builds one registration record per packet, pairing its id, a decoder and a handler, and keeps
 * the records in two lists by direction. register() opens a registrar at version "1" and lets each
 * record register itself. A record with a client handler becomes a play-to-client payload, run
 * with the Minecraft instance. One with a server handler becomes a play-to-server payload, run
 * with the sending player and its server. Encoding always uses the packet's own encode; decoding
 * uses the function the record carries.
 */
package com.selvomex.cobblemon_smartphone.network

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.handler.*
import com.selvomex.cobblemon_smartphone.network.handler.server.OpenEnderChestHandler
import com.selvomex.cobblemon_smartphone.network.packet.*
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
    /**
     * Generic over the packet type so a record's id, decoder and handlers are all tied to one
     * packet class. Either handler may be null; the s2c and c2s helpers below each set exactly
     * one.
     */
    class PacketRegisterInfo<T : NetworkPacket<T>>(
        val id: ResourceLocation,
        val decoder: (RegistryFriendlyByteBuf) -> T,
        val clientHandler: ClientNetworkPacketHandler<T>? = null,
        val serverHandler: ServerNetworkPacketHandler<T>? = null,
    ) {
        /**
         * Registers this record once per non-null handler; a record with neither handler registers
         * nothing.
         */
        fun register(registrar: PayloadRegistrar) {
            // The payload type wraps only the record's id, which is what names this packet on the
            // wire.
            val type = CustomPacketPayload.Type<T>(id)
            // ofMember takes the encoder in (value, buffer) form and the decoder as buffer to
            // value. Encoding goes to the packet's encode and decoding to the record's decoder, so
            // the two must write and read the same fields in the same order or the rest of the
            // buffer is misread.
            val codec = StreamCodec.ofMember<RegistryFriendlyByteBuf, T>({ packet, buf -> packet.encode(buf) }, { decoder(it) })
            if (clientHandler != null) {
                // The client handler receives the packet and the client's Minecraft instance; the
                // registration context is not passed on.
                registrar.playToClient(type, codec) { packet, _ -> clientHandler.handle(packet, Minecraft.getInstance()) }
            }
            if (serverHandler != null) {
                // Play-to-server payloads arrive from a player connected to the server, so the
                // context's player is cast to ServerPlayer.
                registrar.playToServer(type, codec) { packet, context ->
                    val player = context.player() as ServerPlayer
                    // The handler gets that player's MinecraftServer as well as the player who
                    // sent the packet.
                    serverHandler.handle(packet, player.server, player)
                }
            }
        }
    }

    /**
     * Builds a client-bound record: only clientHandler is set, so register() adds it with
     * playToClient alone.
     */
    private fun <T : NetworkPacket<T>> s2c(id: ResourceLocation, decoder: (RegistryFriendlyByteBuf) -> T, handler: ClientNetworkPacketHandler<T>) =
        PacketRegisterInfo(id, decoder, clientHandler = handler)

    /**
     * Builds a server-bound record: only serverHandler is set, so register() adds it with
     * playToServer alone.
     */
    private fun <T : NetworkPacket<T>> c2s(id: ResourceLocation, decoder: (RegistryFriendlyByteBuf) -> T, handler: ServerNetworkPacketHandler<T>) =
        PacketRegisterInfo(id, decoder, serverHandler = handler)

    /**
     * Client-bound records, listed alphabetically by packet name; their order only sets
     * registration order. A decoder can be any value of the function type, such as a companion's
     * decode reference or an instance of a decoder class.
     */
    val s2cPayloads: List<PacketRegisterInfo<*>> = listOf(
        s2c(BiomeListResponsePacket.ID, BiomeListResponseDecodeReference(), BiomeListResponseHandler),
        s2c(CallOfflinePacket.ID, CallOfflinePacket::decode, CallOfflineHandler),
        s2c(CallStatePacket.ID, CallStatePacket::decode, CallStateHandler),
        s2c(CommentsListPacket.ID, CommentsListPacket::decode, CommentsListHandler),
        s2c(FeedPagePacket.ID, FeedPagePacket::decode, FeedPageHandler),
        s2c(FeedPostUpdatePacket.ID, FeedPostUpdatePacket::decode, FeedPostUpdateHandler),
        s2c(GpsSearchProgressPacket.ID, GpsSearchProgressPacket::decode, GpsSearchProgressHandler),
        s2c(GpsSearchResultPacket.ID, GpsSearchResultPacket::decode, GpsSearchResultHandler),
        s2c(InstallUpgradeResultPacket.ID, InstallUpgradeResultPacket::decode, InstallUpgradeResultHandler),
        s2c(NewDmPacket.ID, NewDmPacket::decode, NewDmHandler),
        s2c(NotificationListPacket.ID, NotificationListPacket::decode, NotificationListHandler),
        s2c(OpenDatapackScreenPacket.ID, OpenDatapackScreenPacket::decode, OpenDatapackScreenHandler),
        s2c(OpenGpsScreenPacket.ID, OpenGpsScreenPacket::decode, OpenGpsScreenHandler),
        s2c(OpenPokeInfoScreenPacket.ID, OpenPokeInfoScreenPacket::decode, OpenPokeInfoScreenHandler),
        s2c(OpenStructureCompassScreenPacket.ID, OpenStructureCompassScreenPacket::decode, OpenStructureCompassScreenHandler),
        s2c(ProfileListResponsePacket.ID, ProfileListResponsePacket::decode, ProfileListResponseHandler),
        s2c(ProfileResponsePacket.ID, ProfileResponsePacket::decode, ProfileResponseHandler),
        s2c(PushNotificationPacket.ID, PushNotificationPacket::decode, PushNotificationHandler),
        s2c(RotomAlertPacket.ID, RotomAlertPacket::decode, RotomAlertHandler),
        s2c(RotomScanCompletePacket.ID, RotomScanCompletePacket::decode, RotomScanCompleteHandler),
        s2c(SocialCapabilitiesPacket.ID, SocialCapabilitiesPacket::decode, SocialCapabilitiesHandler),
        s2c(SocialMutationResultPacket.ID, SocialMutationResultPacket::decode, SocialMutationResultHandler),
        s2c(SocialPhotoChunkPacket.ID, SocialPhotoChunkPacket::decode, SocialPhotoChunkHandler),
        s2c(SocialPhotoUploadResultPacket.ID, SocialPhotoUploadResultPacket::decode, SocialPhotoUploadResultHandler),
        s2c(SpeciesDetailResponsePacket.ID, SpeciesDetailResponsePacket::decode, SpeciesDetailResponseHandler),
        s2c(SpeciesListResponsePacket.ID, SpeciesListResponsePacket::decode, SpeciesListResponseHandler),
        s2c(StructureListResponsePacket.ID, StructureListResponsePacket::decode, StructureListResponseHandler),
        s2c(StructureSearchResultPacket.ID, StructureSearchResultPacket::decode, StructureSearchResultHandler),
        s2c(SyncActionOrderPacket.ID, SyncActionOrderPacket::decode, SyncActionOrderHandler),
        s2c(SyncDatapackActionsPacket.ID, SyncDatapackActionsPacket::decode, SyncDatapackActionsHandler),
        s2c(SyncDatapackScreenDataPacket.ID, SyncDatapackScreenDataPacket::decode, SyncDatapackScreenDataHandler),
        s2c(SyncDatapackScreensPacket.ID, SyncDatapackScreensPacket::decode, SyncDatapackScreensHandler),
        s2c(SyncEnergyConfigPacket.ID, SyncEnergyConfigPacket::decode, SyncEnergyConfigHandler),
        s2c(SyncHiddenActionsPacket.ID, SyncHiddenActionsPacket::decode, SyncHiddenActionsHandler),
        s2c(SyncMutedPlayersPacket.ID, SyncMutedPlayersPacket::decode, SyncMutedPlayersHandler),
        s2c(SyncNotesPacket.ID, SyncNotesPacket::decode, SyncNotesHandler),
        s2c(SyncPersonalCalendarPacket.ID, SyncPersonalCalendarPacket::decode, SyncPersonalCalendarHandler),
        s2c(SyncQuickActionsPacket.ID, SyncQuickActionsPacket::decode, SyncQuickActionsHandler),
        s2c(SyncRotomConfigPacket.ID, SyncRotomConfigPacket::decode, SyncRotomConfigHandler),
        s2c(SyncRotomDialogueClosePacket.ID, SyncRotomDialogueClosePacket::decode, SyncRotomDialogueCloseHandler),
        s2c(SyncRotomDroneStatePacket.ID, SyncRotomDroneStatePacket::decode, SyncRotomDroneStateHandler),
        s2c(SyncRotomEquipStatePacket.ID, SyncRotomEquipStatePacket::decode, SyncRotomEquipStateHandler),
        s2c(SyncRotomRadarPacket.ID, SyncRotomRadarPacket::decode, SyncRotomRadarHandler),
        s2c(SyncRotomScanPacket.ID, SyncRotomScanPacket::decode, SyncRotomScanHandler),
        s2c(SyncRotomSocialSessionPacket.ID, SyncRotomSocialSessionPacket::decode, SyncRotomSocialSessionHandler),
        s2c(SyncServerCalendarPacket.ID, SyncServerCalendarPacket::decode, SyncServerCalendarHandler),
        s2c(SyncSmartphoneOpenStatePacket.ID, SyncSmartphoneOpenStatePacket::decode, SyncSmartphoneOpenStateHandler),
        s2c(SyncSmartphoneSkinsPacket.ID, SyncSmartphoneSkinsPacket::decode, SyncSmartphoneSkinsHandler),
        s2c(SyncSocialMutePacket.ID, SyncSocialMutePacket::decode, SyncSocialMuteHandler),
        s2c(SyncThemePacket.ID, SyncThemePacket::decode, SyncThemeHandler),
        s2c(SyncUnreadPacket.ID, SyncUnreadPacket::decode, SyncUnreadHandler),
        s2c(ThreadListPacket.ID, ThreadListPacket::decode, ThreadListHandler),
        s2c(ThreadPagePacket.ID, ThreadPagePacket::decode, ThreadPageHandler),
        s2c(ThreadSummaryUpdatePacket.ID, ThreadSummaryUpdatePacket::decode, ThreadSummaryUpdateHandler),
    )

    /**
     * Server-bound records, also alphabetical. No packet class appears in both lists, so each
     * payload type is registered in exactly one direction. Each handler here runs on the server
     * with data read straight from a client's buffer.
     */
    val c2sPayloads: List<PacketRegisterInfo<*>> = listOf(
        c2s(AddCommentPacket.ID, AddCommentPacketDecoder(AddCommentPacket.Companion), AddCommentHandler),
        c2s(CallActionPacket.ID, CallActionPacket::decode, CallActionHandler),
        c2s(ChallengeBattlePacket.ID, ChallengeBattlePacket::decode, ChallengeBattleHandler),
        c2s(ChallengeTradePacket.ID, ChallengeTradePacket::decode, ChallengeTradeHandler),
        c2s(CloseRotomDialoguePacket.ID, CloseRotomDialoguePacket::decode, CloseRotomDialogueHandler),
        c2s(CreatePostPacket.ID, CreatePostPacketDecoder(CreatePostPacket.Companion), CreatePostHandler),
        c2s(DefuseRotomPacket.ID, DefuseRotomPacket::decode, DefuseRotomHandler),
        c2s(DeleteCommentPacket.ID, DeleteCommentPacketDecoder(DeleteCommentPacket.Companion), DeleteCommentHandler),
        c2s(DeletePostPacket.ID, DeletePostPacketDecoder(DeletePostPacket.Companion), DeletePostHandler),
        c2s(DeleteServerCalendarEventPacket.ID, DeleteServerCalendarEventPacket::decode, DeleteServerCalendarEventHandler),
        c2s(ExecuteDatapackActionPacket.ID, ExecuteDatapackActionPacket::decode, ExecuteDatapackActionHandler),
        c2s(ExecuteDatapackScreenActionPacket.ID, ExecuteDatapackScreenActionPacket::decode, ExecuteDatapackScreenActionHandler),
        c2s(FuseRotomPacket.ID, FuseRotomPacket::decode, FuseRotomHandler),
        c2s(HealPokemonPacket.ID, HealPokemonPacket::decode, HealPokemonHandler),
        c2s(InstallUpgradePacket.ID, InstallUpgradePacket::decode, InstallUpgradeHandler),
        c2s(LikePostPacket.ID, LikePostPacketDecoder(LikePostPacket.Companion), LikePostHandler),
        c2s(MarkNotificationReadPacket.ID, MarkNotificationReadPacket::decode, MarkNotificationReadHandler),
        c2s(MarkThreadReadPacket.ID, MarkThreadReadPacket::decode, MarkThreadReadHandler),
        c2s(MutePlayerPacket.ID, MutePlayerPacket::decode, MutePlayerHandler),
        c2s(OpenAE2CraftingTerminalPacket.ID, OpenAE2CraftingTerminalPacket::decode, OpenAE2CraftingTerminalHandler),
        c2s(OpenAE2TerminalPacket.ID, OpenAE2TerminalPacket::decode, OpenAE2TerminalHandler),
        c2s(OpenCraftingTablePacket.ID, OpenCraftingTablePacket::decode, OpenCraftingTableHandler),
        c2s(OpenEnderChestPacket.ID, OpenEnderChestPacket::decode, OpenEnderChestHandler),
        c2s(OpenPCPacket.ID, OpenPCPacket::decode, OpenPCHandler),
        c2s(OpenPokedexPacket.ID, OpenPokedexPacket::decode, OpenPokedexHandler),
        c2s(PinPostPacket.ID, PinPostPacketDecoder(PinPostPacket.Companion), PinPostHandler),
        c2s(ReportContentPacket.ID, ReportContentPacket::decode, ReportContentHandler),
        c2s(RequestBiomeListPacket.ID, RequestBiomeListPacket::decode, RequestBiomeListHandler),
        c2s(RequestCommentsPacket.ID, RequestCommentsPacketDecoder(RequestCommentsPacket.Companion), RequestCommentsHandler),
        c2s(RequestDatapackScreenDataPacket.ID, RequestDatapackScreenDataPacket::decode, RequestDatapackScreenDataHandler),
        c2s(RequestFeedPagePacket.ID, RequestFeedPagePacketDecoder(RequestFeedPagePacket.Companion), RequestFeedPageHandler),
        c2s(RequestGpsSearchPacket.ID, RequestGpsSearchPacket::decode, RequestGpsSearchHandler),
        c2s(RequestNotificationsPacket.ID, RequestNotificationsPacket::decode, RequestNotificationsHandler),
        c2s(RequestProfileListPacket.ID, RequestProfileListPacketDecoder(RequestProfileListPacket.Companion), RequestProfileListHandler),
        c2s(RequestProfilePacket.ID, RequestProfilePacketDecoder(RequestProfilePacket.Companion), RequestProfileHandler),
        c2s(RequestSocialPhotoPacket.ID, RequestSocialPhotoPacketDecoder(RequestSocialPhotoPacket.Companion), RequestSocialPhotoHandler),
        c2s(RequestSpeciesDetailPacket.ID, RequestSpeciesDetailPacket::decode, RequestSpeciesDetailHandler),
        c2s(RequestSpeciesListPacket.ID, RequestSpeciesListPacket::decode, RequestSpeciesListHandler),
        c2s(RequestStructureListPacket.ID, RequestStructureListPacket::decode, RequestStructureListHandler),
        c2s(RequestStructureSearchPacket.ID, RequestStructureSearchPacketDecoder(RequestStructureSearchPacket.Companion), RequestStructureSearchHandler),
        c2s(RequestThreadListPacket.ID, RequestThreadListPacket::decode, RequestThreadListHandler),
        c2s(RequestThreadPagePacket.ID, RequestThreadPagePacket::decode, RequestThreadPageHandler),
        c2s(RotomDroneStatePacket.ID, RotomDroneStatePacket::decode, RotomDroneStateHandler),
        c2s(SaveActionOrderPacket.ID, SaveActionOrderPacket::decode, SaveActionOrderHandler),
        c2s(SaveHiddenActionsPacket.ID, SaveHiddenActionsPacket::decode, SaveHiddenActionsHandler),
        c2s(SaveNotesPacket.ID, SaveNotesPacket::decode, SaveNotesHandler),
        c2s(SavePersonalCalendarPacket.ID, SavePersonalCalendarPacket::decode, SavePersonalCalendarHandler),
        c2s(SaveQuickActionsPacket.ID, SaveQuickActionsPacketDecoder(SaveQuickActionsPacket.Companion), SaveQuickActionsHandler),
        c2s(SaveRotomRadarPacket.ID, SaveRotomRadarPacket::decode, SaveRotomRadarHandler),
        c2s(SaveSkinPacket.ID, SaveSkinPacket::decode, SaveSkinHandler),
        c2s(SaveSocialMutePacket.ID, SaveSocialMutePacket::decode, SaveSocialMuteHandler),
        c2s(SaveThemePacket.ID, SaveThemePacket::decode, SaveThemeHandler),
        c2s(SendDmPacket.ID, SendDmPacket::decode, SendDmHandler),
        c2s(SetRotomScanPriorityPacket.ID, SetRotomScanPriorityPacket::decode, SetRotomScanPriorityHandler),
        c2s(SetSmartphoneOpenStatePacket.ID, SetSmartphoneOpenStatePacket::decode, SetSmartphoneOpenStateHandler),
        c2s(ToggleFollowPacket.ID, ToggleFollowPacketDecoder(ToggleFollowPacket.Companion), ToggleFollowHandler),
        c2s(UpdateProfilePacket.ID, UpdateProfilePacketDecoder(UpdateProfilePacket.Companion), UpdateProfileHandler),
        c2s(UploadSocialPhotoPacket.ID, UploadSocialPhotoPacketDecoder(UploadSocialPhotoPacket.Companion), UploadSocialPhotoHandler),
        c2s(UpsertServerCalendarEventPacket.ID, UpsertServerCalendarEventPacket::decode, UpsertServerCalendarEventHandler),
        c2s(VotePollPacket.ID, VotePollPacket::decode, VotePollHandler),
    )

    /**
     * Receives NeoForge's payload-registration event; both lists go into the same registrar and so
     * share one version string.
     */
    fun register(event: RegisterPayloadHandlersEvent) {
        // The string passed to registrar() is the network version of every payload registered
        // through it; client and server must agree on it for these payloads to be accepted.
        val registrar = event.registrar("1")
        // Records in this list carry only a client handler, so each call here adds one
        // play-to-client payload.
        s2cPayloads.forEach { it.register(registrar) }
        // Records in this list carry only a server handler, so each call here adds one
        // play-to-server payload.
        c2sPayloads.forEach { it.register(registrar) }
    }
}
