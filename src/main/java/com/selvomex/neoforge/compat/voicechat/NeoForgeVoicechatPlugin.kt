package com.selvomex.neoforge.compat.voicechat

import com.selvomex.cobblemon_smartphone.compat.voicechat.SmartphoneVoicechatPlugin
import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin

/**
 * NeoForge-specific entry point for Simple Voice Chat Forge plugin discovery.
 */
@ForgeVoicechatPlugin
class NeoForgeVoicechatPlugin : SmartphoneVoicechatPlugin()
