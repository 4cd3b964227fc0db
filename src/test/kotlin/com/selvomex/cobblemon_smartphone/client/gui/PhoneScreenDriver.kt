package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.api.SmartphoneAction
import com.selvomex.cobblemon_smartphone.client.keybind.SmartphoneKeybinds
import com.selvomex.cobblemon_smartphone.client.ui.hd.ButtonNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdContainerNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPhoneScreen
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdUiPreferences
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdViewport
import com.selvomex.cobblemon_smartphone.client.ui.hd.RowNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.TextInputNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.TextNode
import net.minecraft.client.gui.GuiGraphics
import net.neoforged.neoforge.client.event.ClientTickEvent
import net.neoforged.neoforge.common.NeoForge
import org.lwjgl.glfw.GLFW
import standin.Host

/**
 * Works the open phone screen (a Large HdPhoneScreen) as a user does: clicks where the last frame
 * put a node (the open modal's, else the screen's), types into inputs, reads the texts drawn.
 */
class PhoneScreenDriver {
    companion object {
        /** The phone screen open at the last client tick and its toast then: a toast whose 2.6 s (wall clock) are up goes only when a frame is drawn, after the tick. */
        private var toastSeen: Pair<HdPhoneScreen, String>? = null

        init {
            // Each client tick records the open screen's toast, so toast() can still report it
            // after a drawn frame has dropped it.
            NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post::class.java) {
                (Host.client().screen as? HdPhoneScreen)?.let { s -> s.stateStore.activeToast?.let { toastSeen = s to it.message } }
            }
        }
    }

    private val mc = Host.client()
    val screen: HdPhoneScreen get() = mc.screen as HdPhoneScreen

    /**
     * The node trees are private fields of HdPhoneScreen and are read by reflection.
     */
    private fun tree(field: String): HdNode? =
        HdPhoneScreen::class.java.getDeclaredField(field).apply { isAccessible = true }.get(screen) as HdNode?

    private fun flatten(node: HdNode): List<HdNode> =
        listOf(node) + ((node as? HdContainerNode)?.children?.flatMap(::flatten) ?: emptyList())

    /**
     * While a modal is open, its tree stands in for the screen's, because that is where clicks go.
     */
    fun nodes(): List<HdNode> = flatten(tree("modalRootNode") ?: tree("rootNode")!!)

    fun texts(): List<String> = nodes().mapNotNull { (it as? TextNode)?.text }

    fun button(label: String): ButtonNode = nodes().filterIsInstance<ButtonNode>().first { it.label == label }

    fun tooltip(tip: String, under: HdNode? = null): HdNode = (under?.let(::flatten) ?: nodes()).first { it.tooltip == tip }

    /** The clickable card that shows [text]. */
    fun card(text: String): HdNode = nodes().filter { it.onClick != null }.last { n -> flatten(n).any { (it as? TextNode)?.text == text } }

    /** The [-] value [+] steppers, in the order drawn. */
    fun steppers(): List<RowNode> = nodes().filterIsInstance<RowNode>().filter { r ->
        r.children.size == 3 && (r.children[0] as? ButtonNode)?.label == "-" && (r.children[2] as? ButtonNode)?.label == "+"
    }

    fun value(stepper: RowNode): String = (stepper.children[1] as TextNode).text

    /** Clicks [node] at [fx] of its width (its middle by default). */
    fun click(node: HdNode, fx: Float = 0.5f) {
        val w = mc.window
        // Node bounds are in HD viewport units; the viewport maps them to the GUI coordinates that
        // mouse events take.
        val viewport = HdViewport.compute(w.width, w.height, w.guiScale, 422f, 414f, HdUiPreferences.userScale)
        val x = viewport.toMcGuiX(node.bounds.x + node.bounds.width * fx).toDouble()
        val y = viewport.toMcGuiY(node.bounds.centerY).toDouble()
        screen.mouseClicked(x, y, 0)
        // The click may have closed or replaced the screen, so the release goes to whatever is
        // open now.
        mc.screen?.mouseReleased(x, y, 0)
        Host.tick()
    }

    fun click(label: String) = click(button(label))

    /** Clicks the input [inputId], empties it and types [text]. */
    fun type(inputId: String, text: String) {
        val input = nodes().filterIsInstance<TextInputNode>().first { it.inputId == inputId }
        click(input)
        // End then Backspace, once per character, empties the input wherever the caret was.
        repeat(screen.stateStore.getInputText(inputId).length) {
            screen.keyPressed(GLFW.GLFW_KEY_END, 0, 0)
            screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0)
        }
        text.forEach { screen.charTyped(it, 0) }
        Host.tick()
    }

    /** The last toast the open screen showed, even when its time is up. */
    fun toast(): String? = screen.stateStore.activeToast?.message ?: toastSeen?.takeIf { it.first === screen }?.second

    /** Opens the phone with its key and taps [app]'s icon (its glyph, else its own texture) on the home screen, paging on to it. */
    fun openApp(app: SmartphoneAction) {
        mc.setScreen(null)
        SmartphoneKeybinds.OPEN_SMARTPHONE.click()
        Host.tick()
        val icons = setOf(app.texture.toString(), app.texture.toString().replace("buttons/", "buttons/glyphs/"))
        fun drawn(match: (String) -> Boolean) = mc.lastFrame().draws.firstOrNull { it.kind == GuiGraphics.Kind.TEXTURE && match(it.text) }
        // This pages on until the icon is drawn. It fails on `!!` if the app is on no page.
        while (drawn { it in icons } == null) {
            val next = drawn { "next_button" in it }!!
            mc.screen.mouseClicked(next.x + 1.0, next.y + 1.0, 0)
            Host.tick()
        }
        val icon = drawn { it in icons }!!
        // The click goes to the middle of the icon.
        mc.screen.mouseClicked(icon.x + icon.width / 2.0, icon.y + icon.height / 2.0, 0)
        Host.tick(2)
    }
}
