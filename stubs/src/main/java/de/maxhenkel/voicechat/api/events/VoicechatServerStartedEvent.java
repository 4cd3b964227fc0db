// Stand-in for the Simple Voice Chat plugin API: the voice-chat server has started.
package de.maxhenkel.voicechat.api.events;

public interface VoicechatServerStartedEvent extends ServerEvent {}
