/*
 * Carries one social notification in the form sent to the client. The of function builds it from a
 * stored SocialNotification and, when a server is given, adds a display name and a skin URL.
 * encode and decode write and read the fields over a network buffer in the same fixed order.
 */
package com.selvomex.cobblemon_smartphone.social

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.server.MinecraftServer

data class SocialNotificationView(
    val id: Long,
    val actorUuid: UUID,
    val actorName: String,
    val type: SocialNotificationType,
    val referenceId: Long,
    val message: String,
    val timestamp: Long,
    val read: Boolean,
    val skinUrl: String? = null,
    val actorDisplayName: String = "",
) {
    /**
     * Falls back to actorName when the display name is empty or only whitespace.
     */
    val effectiveActorName: String
        get() = actorDisplayName.ifBlank { actorName }

    /**
     * A display name equal to actorName does not count as custom.
     */
    val hasCustomActorDisplayName: Boolean
        get() = actorDisplayName.isNotBlank() && actorDisplayName != actorName

    fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(id)
        buffer.writeUUID(actorUuid)
        buffer.writeUtf(actorName)
        // The type is sent by ordinal, and decode maps it back with byId, which turns out-of-range
        // values into LIKE. The enum order must therefore match on both sides.
        buffer.writeVarInt(type.ordinal)
        buffer.writeVarLong(referenceId)
        buffer.writeUtf(message)
        buffer.writeLong(timestamp)
        buffer.writeBoolean(read)
        // A presence flag comes before the optional skin URL so that decode knows whether a string
        // follows.
        buffer.writeBoolean(skinUrl != null)
        skinUrl?.let(buffer::writeUtf)
        // The 64-character cap here matches decode's readUtf(64).
        buffer.writeUtf(actorDisplayName, 64)
    }

    companion object {
        fun of(notif: SocialNotification, server: MinecraftServer? = null): SocialNotificationView {
            // With no server this check passes, but server?.let below yields null, so displayName
            // is empty. With a server, the config flag decides.
            val allowCustom = server == null || CobblemonSmartphone.config.social.allowCustomDisplayNames
            val displayName = if (allowCustom)
                // A missing profile and a null displayName both become an empty string.
                server?.let { SocialData.get(it).findProfile(notif.actorUuid)?.displayName.orEmpty() }.orEmpty()
            else ""
            return SocialNotificationView(
                id = notif.id,
                actorUuid = notif.actorUuid,
                actorName = notif.actorName,
                type = notif.type,
                referenceId = notif.referenceId,
                message = notif.message,
                timestamp = notif.timestamp,
                read = notif.read,
                skinUrl = server?.let { SkinUrlResolver.resolve(it, notif.actorUuid) },
                actorDisplayName = displayName,
            )
        }

        /**
         * The timestamp is read as a fixed 8-byte long, while id and referenceId are var-longs,
         * mirroring encode.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): SocialNotificationView = SocialNotificationView(
            id = buffer.readVarLong(),
            actorUuid = buffer.readUUID(),
            actorName = buffer.readUtf(),
            type = SocialNotificationType.byId(buffer.readVarInt()),
            referenceId = buffer.readVarLong(),
            message = buffer.readUtf(),
            timestamp = buffer.readLong(),
            read = buffer.readBoolean(),
            skinUrl = if (buffer.readBoolean()) buffer.readUtf() else null,
            actorDisplayName = buffer.readUtf(64),
        )
    }
}
