package com.selvomex.cobblemon_smartphone.network

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.handler.AddCommentHandler
import com.selvomex.cobblemon_smartphone.network.handler.BiomeListResponseHandler
import com.selvomex.cobblemon_smartphone.network.handler.CallActionHandler
import com.selvomex.cobblemon_smartphone.network.handler.CallStateHandler
import com.selvomex.cobblemon_smartphone.network.handler.ChallengeBattleHandler
import com.selvomex.cobblemon_smartphone.network.handler.ChallengeTradeHandler
import com.selvomex.cobblemon_smartphone.network.handler.CommentsListHandler
import com.selvomex.cobblemon_smartphone.network.handler.CreatePostHandler
import com.selvomex.cobblemon_smartphone.network.handler.DeleteCommentHandler
import com.selvomex.cobblemon_smartphone.network.handler.DeletePostHandler
import com.selvomex.cobblemon_smartphone.network.handler.GpsSearchProgressHandler
import com.selvomex.cobblemon_smartphone.network.handler.GpsSearchResultHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestBiomeListHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestGpsSearchHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestSpeciesDetailHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestSpeciesListHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestStructureListHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestStructureSearchHandler
import com.selvomex.cobblemon_smartphone.network.handler.SpeciesDetailResponseHandler
import com.selvomex.cobblemon_smartphone.network.handler.SpeciesListResponseHandler
import com.selvomex.cobblemon_smartphone.network.handler.StructureListResponseHandler
import com.selvomex.cobblemon_smartphone.network.handler.StructureSearchResultHandler
import com.selvomex.cobblemon_smartphone.network.packet.BiomeListResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.GpsSearchProgressPacket
import com.selvomex.cobblemon_smartphone.network.packet.GpsSearchResultPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestBiomeListPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestGpsSearchPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestSpeciesDetailPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestSpeciesListPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestStructureListPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestStructureSearchPacket
import com.selvomex.cobblemon_smartphone.network.packet.SpeciesDetailResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.SpeciesListResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.StructureListResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.StructureSearchResultPacket
import com.selvomex.cobblemon_smartphone.network.handler.DeleteServerCalendarEventHandler
import com.selvomex.cobblemon_smartphone.network.handler.FeedPageHandler
import com.selvomex.cobblemon_smartphone.network.handler.FeedPostUpdateHandler
import com.selvomex.cobblemon_smartphone.network.handler.LikePostHandler
import com.selvomex.cobblemon_smartphone.network.handler.MarkNotificationReadHandler
import com.selvomex.cobblemon_smartphone.network.handler.MarkThreadReadHandler
import com.selvomex.cobblemon_smartphone.network.handler.MutePlayerHandler
import com.selvomex.cobblemon_smartphone.network.handler.NewDmHandler
import com.selvomex.cobblemon_smartphone.network.handler.NotificationListHandler
import com.selvomex.cobblemon_smartphone.network.handler.PinPostHandler
import com.selvomex.cobblemon_smartphone.network.handler.ProfileListResponseHandler
import com.selvomex.cobblemon_smartphone.network.handler.ProfileResponseHandler
import com.selvomex.cobblemon_smartphone.network.handler.PushNotificationHandler
import com.selvomex.cobblemon_smartphone.network.handler.ReportContentHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestCommentsHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestFeedPageHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestNotificationsHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestProfileHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestProfileListHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestSocialPhotoHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestThreadListHandler
import com.selvomex.cobblemon_smartphone.network.handler.RequestThreadPageHandler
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
import com.selvomex.cobblemon_smartphone.network.handler.SaveSocialMuteHandler
import com.selvomex.cobblemon_smartphone.network.handler.SendDmHandler
import com.selvomex.cobblemon_smartphone.network.handler.SocialCapabilitiesHandler
import com.selvomex.cobblemon_smartphone.network.handler.SocialMutationResultHandler
import com.selvomex.cobblemon_smartphone.network.handler.SyncActionOrderHandler
import com.selvomex.cobblemon_smartphone.network.handler.SyncDatapackScreenDataHandler
import com.selvomex.cobblemon_smartphone.network.handler.SyncDatapackScreensHandler
import com.selvomex.cobblemon_smartphone.network.handler.SyncEnergyConfigHandler
import com.selvomex.cobblemon_smartphone.network.handler.SyncHiddenActionsHandler
import com.selvomex.cobblemon_smartphone.network.handler.SyncMutedPlayersHandler
import com.selvomex.cobblemon_smartphone.network.handler.SyncQuickActionsHandler
import com.selvomex.cobblemon_smartphone.network.handler.SyncSocialMuteHandler
import com.selvomex.cobblemon_smartphone.network.handler.SyncUnreadHandler
import com.selvomex.cobblemon_smartphone.network.handler.ThreadListHandler
import com.selvomex.cobblemon_smartphone.network.handler.ThreadPageHandler
import com.selvomex.cobblemon_smartphone.network.handler.ThreadSummaryUpdateHandler
import com.selvomex.cobblemon_smartphone.network.handler.ToggleFollowHandler
import com.selvomex.cobblemon_smartphone.network.handler.UpdateProfileHandler
import com.selvomex.cobblemon_smartphone.network.handler.UploadSocialPhotoHandler
import com.selvomex.cobblemon_smartphone.network.handler.VotePollHandler
import com.selvomex.cobblemon_smartphone.network.packet.AddCommentPacket
import com.selvomex.cobblemon_smartphone.network.packet.CallActionPacket
import com.selvomex.cobblemon_smartphone.network.packet.CallStatePacket
import com.selvomex.cobblemon_smartphone.network.packet.ChallengeBattlePacket
import com.selvomex.cobblemon_smartphone.network.packet.ChallengeTradePacket
import com.selvomex.cobblemon_smartphone.network.packet.CommentsListPacket
import com.selvomex.cobblemon_smartphone.network.packet.CreatePostPacket
import com.selvomex.cobblemon_smartphone.network.packet.DeleteCommentPacket
import com.selvomex.cobblemon_smartphone.network.packet.DeletePostPacket
import com.selvomex.cobblemon_smartphone.network.packet.FeedPagePacket
import com.selvomex.cobblemon_smartphone.network.packet.FeedPostUpdatePacket
import com.selvomex.cobblemon_smartphone.network.packet.LikePostPacket
import com.selvomex.cobblemon_smartphone.network.packet.MarkNotificationReadPacket
import com.selvomex.cobblemon_smartphone.network.packet.MarkThreadReadPacket
import com.selvomex.cobblemon_smartphone.network.packet.MutePlayerPacket
import com.selvomex.cobblemon_smartphone.network.packet.NewDmPacket
import com.selvomex.cobblemon_smartphone.network.packet.NotificationListPacket
import com.selvomex.cobblemon_smartphone.network.packet.PinPostPacket
import com.selvomex.cobblemon_smartphone.network.packet.ProfileListResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.ProfileResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.PushNotificationPacket
import com.selvomex.cobblemon_smartphone.network.packet.ReportContentPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestCommentsPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestFeedPagePacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestNotificationsPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestProfileListPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestProfilePacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestSocialPhotoPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestThreadListPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestThreadPagePacket
import com.selvomex.cobblemon_smartphone.network.packet.SaveActionOrderPacket
import com.selvomex.cobblemon_smartphone.network.packet.SaveHiddenActionsPacket
import com.selvomex.cobblemon_smartphone.network.packet.SaveQuickActionsPacket
import com.selvomex.cobblemon_smartphone.network.packet.SaveSocialMutePacket
import com.selvomex.cobblemon_smartphone.network.packet.SendDmPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialCapabilitiesPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialMutationResultPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncActionOrderPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncDatapackScreenDataPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncDatapackScreensPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncEnergyConfigPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncHiddenActionsPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncMutedPlayersPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncQuickActionsPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncSocialMutePacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncUnreadPacket
import com.selvomex.cobblemon_smartphone.network.packet.ThreadListPacket
import com.selvomex.cobblemon_smartphone.network.packet.ThreadPagePacket
import com.selvomex.cobblemon_smartphone.network.packet.ThreadSummaryUpdatePacket
import com.selvomex.cobblemon_smartphone.network.packet.ToggleFollowPacket
import com.selvomex.cobblemon_smartphone.network.packet.UpdateProfilePacket
import com.selvomex.cobblemon_smartphone.network.packet.UploadSocialPhotoPacket
import com.selvomex.cobblemon_smartphone.network.packet.VotePollPacket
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
        s2c(CallStatePacket.ID, CallStatePacket::decode, CallStateHandler),
        s2c(CommentsListPacket.ID, CommentsListPacket::decode, CommentsListHandler),
        s2c(FeedPagePacket.ID, FeedPagePacket::decode, FeedPageHandler),
        s2c(FeedPostUpdatePacket.ID, FeedPostUpdatePacket::decode, FeedPostUpdateHandler),
        s2c(NewDmPacket.ID, NewDmPacket::decode, NewDmHandler),
        s2c(NotificationListPacket.ID, NotificationListPacket::decode, NotificationListHandler),
        s2c(ProfileListResponsePacket.ID, ProfileListResponsePacket::decode, ProfileListResponseHandler),
        s2c(ProfileResponsePacket.ID, ProfileResponsePacket::decode, ProfileResponseHandler),
        s2c(PushNotificationPacket.ID, PushNotificationPacket::decode, PushNotificationHandler),
        s2c(SocialCapabilitiesPacket.ID, SocialCapabilitiesPacket::decode, SocialCapabilitiesHandler),
        s2c(SocialMutationResultPacket.ID, SocialMutationResultPacket::decode, SocialMutationResultHandler),
        s2c(SyncMutedPlayersPacket.ID, SyncMutedPlayersPacket::decode, SyncMutedPlayersHandler),
        s2c(SyncSocialMutePacket.ID, SyncSocialMutePacket::decode, SyncSocialMuteHandler),
        s2c(SyncUnreadPacket.ID, SyncUnreadPacket::decode, SyncUnreadHandler),
        s2c(ThreadListPacket.ID, ThreadListPacket::decode, ThreadListHandler),
        s2c(ThreadPagePacket.ID, ThreadPagePacket::decode, ThreadPageHandler),
        s2c(ThreadSummaryUpdatePacket.ID, ThreadSummaryUpdatePacket::decode, ThreadSummaryUpdateHandler),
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
        c2s(AddCommentPacket.ID, AddCommentPacketDecoder(AddCommentPacket.Companion), AddCommentHandler),
        c2s(CallActionPacket.ID, CallActionPacket::decode, CallActionHandler),
        c2s(ChallengeBattlePacket.ID, ChallengeBattlePacket::decode, ChallengeBattleHandler),
        c2s(ChallengeTradePacket.ID, ChallengeTradePacket::decode, ChallengeTradeHandler),
        c2s(CreatePostPacket.ID, CreatePostPacketDecoder(CreatePostPacket.Companion), CreatePostHandler),
        c2s(DeleteCommentPacket.ID, DeleteCommentPacketDecoder(DeleteCommentPacket.Companion), DeleteCommentHandler),
        c2s(DeletePostPacket.ID, DeletePostPacketDecoder(DeletePostPacket.Companion), DeletePostHandler),
        c2s(LikePostPacket.ID, LikePostPacketDecoder(LikePostPacket.Companion), LikePostHandler),
        c2s(MarkNotificationReadPacket.ID, MarkNotificationReadPacket::decode, MarkNotificationReadHandler),
        c2s(MarkThreadReadPacket.ID, MarkThreadReadPacket::decode, MarkThreadReadHandler),
        c2s(MutePlayerPacket.ID, MutePlayerPacket::decode, MutePlayerHandler),
        c2s(PinPostPacket.ID, PinPostPacketDecoder(PinPostPacket.Companion), PinPostHandler),
        c2s(ReportContentPacket.ID, ReportContentPacket::decode, ReportContentHandler),
        c2s(RequestCommentsPacket.ID, RequestCommentsPacketDecoder(RequestCommentsPacket.Companion), RequestCommentsHandler),
        c2s(RequestFeedPagePacket.ID, RequestFeedPagePacketDecoder(RequestFeedPagePacket.Companion), RequestFeedPageHandler),
        c2s(RequestNotificationsPacket.ID, RequestNotificationsPacket::decode, RequestNotificationsHandler),
        c2s(RequestProfilePacket.ID, RequestProfilePacketDecoder(RequestProfilePacket.Companion), RequestProfileHandler),
        c2s(RequestProfileListPacket.ID, RequestProfileListPacketDecoder(RequestProfileListPacket.Companion), RequestProfileListHandler),
        c2s(RequestSocialPhotoPacket.ID, RequestSocialPhotoPacketDecoder(RequestSocialPhotoPacket.Companion), RequestSocialPhotoHandler),
        c2s(RequestThreadListPacket.ID, RequestThreadListPacket::decode, RequestThreadListHandler),
        c2s(RequestThreadPagePacket.ID, RequestThreadPagePacket::decode, RequestThreadPageHandler),
        c2s(SaveSocialMutePacket.ID, SaveSocialMutePacket::decode, SaveSocialMuteHandler),
        c2s(SendDmPacket.ID, SendDmPacket::decode, SendDmHandler),
        c2s(ToggleFollowPacket.ID, ToggleFollowPacketDecoder(ToggleFollowPacket.Companion), ToggleFollowHandler),
        c2s(UpdateProfilePacket.ID, UpdateProfilePacketDecoder(UpdateProfilePacket.Companion), UpdateProfileHandler),
        c2s(UploadSocialPhotoPacket.ID, UploadSocialPhotoPacketDecoder(UploadSocialPhotoPacket.Companion), UploadSocialPhotoHandler),
        c2s(VotePollPacket.ID, VotePollPacket::decode, VotePollHandler),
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
