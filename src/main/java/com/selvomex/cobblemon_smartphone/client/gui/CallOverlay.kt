/*
 * Draws a small call panel at the top centre of the HUD and turns the answer and decline keys into
 * call actions for the server. Both key handlers and the renderer read the shared CallState: its
 * status, the other party's UUID and name, and when the call began. Neither method changes
 * CallState. The panel shows whatever status CallState holds when it is drawn, and a key press
 * only sends a CallActionPacket to the server.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.client.social.CallState
import com.selvomex.cobblemon_smartphone.network.packet.CallActionPacket
import com.selvomex.cobblemon_smartphone.social.CallStatus
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

/**
 * The call HUD at the top of the screen (ringing in, calling out, or the call's time) and what the
 * answer and decline keys do: answer accepts a ringing call; decline refuses it, or ends a call
 * being made or held.
 */
object CallOverlay {
    private const val WIDTH = 150
    private const val HEIGHT = 30

    fun pressAnswer() {
        // With no other party recorded, nothing is sent, whatever the status.
        val other = CallState.otherUuid ?: return
        if (CallState.status == CallStatus.INCOMING) CallActionPacket(CallActionPacket.Action.ACCEPT, other).sendToServer()
    }

    fun pressHangup() {
        val other = CallState.otherUuid ?: return
        // The when covers every CallStatus, so a new status would have to be handled here. IDLE
        // sends nothing.
        when (CallState.status) {
            CallStatus.INCOMING -> CallActionPacket(CallActionPacket.Action.DECLINE, other).sendToServer()
            CallStatus.OUTGOING, CallStatus.IN_CALL -> CallActionPacket(CallActionPacket.Action.HANGUP, other).sendToServer()
            CallStatus.IDLE -> Unit
        }
    }

    fun render(graphics: GuiGraphics) {
        val status = CallState.status
        // While idle, no panel is drawn.
        if (status == CallStatus.IDLE) return
        val font = Minecraft.getInstance().font
        // The panel is centred: on a 320-wide GUI, x = (320 - 150) / 2 = 85.
        val x = (graphics.guiWidth() - WIDTH) / 2
        val y = 6
        // Each status gets its own accent colour. OUTGOING falls to the else branch.
        val accent = when (status) {
            CallStatus.INCOMING -> 0xFF22C55E.toInt()
            CallStatus.IN_CALL -> 0xFF3B82F6.toInt()
            else -> 0xFFF59E0B.toInt()
        }
        // The dark panel is filled first, then a 3-pixel accent strip on its left edge.
        graphics.fill(x, y, x + WIDTH, y + HEIGHT, 0xD0101722.toInt())
        graphics.fill(x, y, x + 3, y + HEIGHT, accent)
        // Ringing and calling use translated titles with the other player's name. IN_CALL falls to
        // the else branch and shows the name with the running time.
        val title = when (status) {
            CallStatus.INCOMING -> Component.translatable("cobblemon_smartphone.social.call_incoming", CallState.otherName)
            CallStatus.OUTGOING -> Component.translatable("cobblemon_smartphone.social.call_outgoing", CallState.otherName)
            else -> Component.literal("📞 ${CallState.otherName}  ${elapsed()}")
        }
        graphics.drawString(font, title, x + 8, y + 5, 0xFFFFFFFF.toInt())
        val hint = if (status == CallStatus.INCOMING) "call_hint_incoming" else "call_hint_active"
        graphics.drawString(font, Component.translatable("cobblemon_smartphone.social.$hint"), x + 8, y + 17, 0xFFB0B8C4.toInt())
    }

    private fun elapsed(): String {
        // A start time in the future is clamped to zero seconds. For 125000 ms, the seconds are
        // 125 and the text is "2:05". Minutes are not wrapped into hours, so 3700 s shows "61:40".
        val seconds = ((System.currentTimeMillis() - CallState.since) / 1000).coerceAtLeast(0)
        return "%d:%02d".format(seconds / 60, seconds % 60)
    }
}
