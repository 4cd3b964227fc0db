package com.selvomex.cobblemon_smartphone.client.scanner

import com.selvomex.cobblemon_smartphone.client.keybind.SmartphoneKeybinds
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft

/**
 * The Rotom scanner on the client. The scanner key raises the phone flat as a scanner: while it is
 * in use the Rotom lies horizontal and the phone counts as open for the other players. It is put
 * away when the key is let go, a screen opens or the Rotom phone is no longer carried; the drone
 * puts it away too.
 */
object ScannerManager {
    /**
     * Only activate and deactivate change it.
     */
    var isInUse: Boolean = false
        private set

    fun activate() {
        isInUse = true
    }

    fun deactivate() {
        isInUse = false
    }

    /** Each client tick. */
    fun tick(mc: Minecraft) {
        if (!isInUse) return
        val player = mc.player
        // Any of these ends the scan. They are checked only while the scanner is in use.
        if (player == null || mc.screen != null || !SmartphoneKeybinds.SCANNER.isDown || SmartphoneHelper.getEquippedRotomPhone(player) == null) {
            deactivate()
        }
    }
}
