package com.selvomex.cobblemon_smartphone.client.social

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.network.packet.CallActionPacket
import com.selvomex.cobblemon_smartphone.social.CallStatus
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft

/**
 * The client's per-tick part of a call: a ring every two seconds while it rings (an incoming one
 * only when sounds are on), and the call ends once the player no longer carries a smartphone.
 */
object CallClientTicker {
    private const val RING_INTERVAL_TICKS = 40
    private var ticks = 0
    private var hungUp = false

    fun tick() {
        val player = Minecraft.getInstance().player ?: return
        val status = CallState.status
        val other = CallState.otherUuid
        if (status == CallStatus.IDLE || other == null) {
            // Resetting on idle lets the next call ring on its first tick and send its own
            // hang-up.
            ticks = 0
            hungUp = false
            return
        }
        // hungUp keeps this to one packet per call while the server's idle state is still on its
        // way.
        if (!hungUp && SmartphoneHelper.getSmartphone(player) == null) {
            hungUp = true
            // An incoming call is declined; an outgoing or active one is hung up.
            val action = if (status == CallStatus.INCOMING) CallActionPacket.Action.DECLINE else CallActionPacket.Action.HANGUP
            CallActionPacket(action, other).sendToServer()
        }
        val ringing = status == CallStatus.OUTGOING || (status == CallStatus.INCOMING && SocialMute.prefs.allowsSound())
        // ticks starts at 0, so it rings at once and then every 40 ticks, which is 2 s at 20 ticks
        // per second.
        if (ringing && ticks % RING_INTERVAL_TICKS == 0) {
            // Incoming rings play at a higher pitch than outgoing ones.
            player.playSound(CobblemonSounds.POKEDEX_OPEN, 0.5f, if (status == CallStatus.INCOMING) 1.6f else 1.0f)
        }
        ticks++
    }
}
