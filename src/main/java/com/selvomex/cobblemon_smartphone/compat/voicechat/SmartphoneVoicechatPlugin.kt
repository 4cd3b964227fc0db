package com.selvomex.cobblemon_smartphone.compat.voicechat

import de.maxhenkel.voicechat.api.VoicechatPlugin
import de.maxhenkel.voicechat.api.events.EventRegistration
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent

/**
 * The voice-chat plugin (each loader's entry class extends it): hands the voice server's API to
 * [VoiceChatBridge] while it runs.
 */
open class SmartphoneVoicechatPlugin : VoicechatPlugin {
    override fun getPluginId(): String = "cobblemon_smartphone"

    override fun registerEvents(registration: EventRegistration) {
        // The API is held only between these two events. The stop event also clears every call
        // group the bridge tracked, so [VoiceChatBridge.isAvailable] is false again.
        registration.registerEvent(VoicechatServerStartedEvent::class.java) { VoiceChatBridge.serverApi = it.voicechat }
        registration.registerEvent(VoicechatServerStoppedEvent::class.java) { VoiceChatBridge.serverStopped() }
    }
}
