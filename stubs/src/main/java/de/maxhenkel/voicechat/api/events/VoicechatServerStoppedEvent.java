// Stand-in for the Simple Voice Chat plugin API: the voice-chat server has stopped.
package de.maxhenkel.voicechat.api.events;

public interface VoicechatServerStoppedEvent extends ServerEvent {}
