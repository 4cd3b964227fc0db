// Stand-in for the Simple Voice Chat plugin API: the API common to both sides.
package de.maxhenkel.voicechat.api;

public interface VoicechatApi {}
