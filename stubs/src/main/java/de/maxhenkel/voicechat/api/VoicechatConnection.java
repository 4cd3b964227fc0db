// Stand-in for the Simple Voice Chat plugin API: one player's voice connection and the group they talk in.
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    Group getGroup();

    /** Joins [group], or leaves any group with null. */
    void setGroup(Group group);
}
