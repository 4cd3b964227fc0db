// Stand-in for the Simple Voice Chat plugin API: an event the voice-chat mod posts to plugins.
package de.maxhenkel.voicechat.api.events;

public interface Event {}
