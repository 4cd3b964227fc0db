// Stand-in for the Simple Voice Chat plugin API (served by no registry the build uses): marks a plugin
// class for the voice-chat mod to find and construct on NeoForge.
package de.maxhenkel.voicechat.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ForgeVoicechatPlugin {}
