// Stand-in for the Simple Voice Chat plugin API: the server's voice connections and groups.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface VoicechatServerApi extends VoicechatApi {
    /** The voice connection of an online player, or null. */
    VoicechatConnection getConnectionOf(UUID playerUuid);

    Group.Builder groupBuilder();

    boolean removeGroup(UUID groupId);
}
