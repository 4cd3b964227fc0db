/*
 * Feeds JSON screen bodies through DatapackScreenDefinition.fromJson and
 * DatapackUiCompiler.buildNodes into an hdColumn. The column is then measured and arranged in a
 * 342 by 340 DP area, so sizes and bounds are set. The callbacks object plays the host: controls
 * read, write and toggle the plain state map, and actions records each action key with its item
 * context. After building or clicking, the tests check the tree (walked with flat and byId), the
 * state map and the actions log.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd.datapack

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdContainerNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdMeasureContext
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdStateStore
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdTextLayout
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdUiStyle
import com.selvomex.cobblemon_smartphone.client.ui.hd.TextInputNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.TextNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.hdColumn
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackExpr.EvalContext
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackScreenDefinition
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The compiler driven as DatapackScreen drives it: JSON nodes into a tree, measured and clicked. */
class DatapackUiCompilerTest {
    private val state = mutableMapOf<String, String>()
    private val actions = mutableListOf<Pair<String, Map<String, String>>>()
    private val store = HdStateStore()
    private val callbacks = object : DatapackUiCompiler.HostCallbacks {
        override fun getState(key: String) = state[key] ?: ""
        override fun setState(key: String, value: String) { state[key] = value }
        // Any value other than "true", a missing key included, becomes "true", and "true" becomes
        // "false".
        override fun toggleState(key: String) { state[key] = (state[key] != "true").toString() }
        override fun onAction(actionKey: String, itemContext: Map<String, String>) { actions += actionKey to itemContext }
        override fun onInputChanged(inputId: String, value: String) {}
        override val floatingState = FloatingState()
    }

    @BeforeEach
    fun hdStyle() {
        HdTextLayout.activeStyle = HdUiStyle.HD
    }

    private fun build(body: String, ctx: EvalContext = EvalContext()): HdNode {
        // Wraps the body in a minimal definition. Either !! fails the test if the JSON does not
        // parse or has no body.
        val nodes = DatapackScreenDefinition.fromJson("""{ "id": "t:t", "body": $body }""")!!.body!!
        return hdColumn(store) { b -> DatapackUiCompiler.buildNodes(b, nodes, ctx, callbacks) }.also {
            it.measure(HdMeasureContext(1f), 342f, 340f)
            it.arrange(40f, 48f, 342f, 340f)
        }
    }

    /**
     * Depth first, with the node itself first. Only the children of an HdContainerNode are
     * followed.
     */
    private fun HdNode.flat(): List<HdNode> = listOf(this) + ((this as? HdContainerNode)?.children.orEmpty().flatMap { it.flat() })
    private fun HdNode.types() = flat().drop(1).map { it::class.simpleName }
    /**
     * single fails the test if the id is missing or appears more than once.
     */
    private fun HdNode.byId(id: String) = flat().single { it.id == id }

    @Test
    fun `each node type and its aliases build their node, an unknown type builds none`() {
        val types = listOf(
            "column", "row", "stack", "card", "grid", "text", "icon", "button", "pill", "divider", "spacer",
            "badge", "chip", "header", "app_header", "accordion", "collapsible", "stepper", "number_stepper",
            "segmented", "segmented_control", "wrap", "flow_row", "switch", "checkbox", "slider", "text_input",
            "empty_state", "stat_bar", "list_tile", "progress_bar", "tabs", "nonsense",
        )
        // Every entry carries the same one-tab array, so the tabs type has a tab to build.
        val root = build(types.joinToString(",", "[", "]") { """{ "type": "$it", "tabs": [{ "id": "a" }] }""" })
        val built = (root as HdContainerNode).children.map { it::class.simpleName }
        // nonsense builds nothing, so there is one fewer child than types. Because nonsense is
        // last, every other type's index in types is also its index in built.
        assertEquals(types.size - 1, built.size)
        // Each alias pair must build the same node class.
        assertEquals(built[types.indexOf("badge")], built[types.indexOf("chip")])
        assertEquals(built[types.indexOf("header")], built[types.indexOf("app_header")])
        assertEquals(built[types.indexOf("accordion")], built[types.indexOf("collapsible")])
        assertEquals(built[types.indexOf("stepper")], built[types.indexOf("number_stepper")])
        assertEquals(built[types.indexOf("segmented")], built[types.indexOf("segmented_control")])
        assertEquals(built[types.indexOf("wrap")], built[types.indexOf("flow_row")])
        assertEquals(listOf("TextNode", "ButtonNode", "SwitchNode"), listOf("text", "button", "switch").map { built[types.indexOf(it)] })
    }

    @Test
    fun `templates, visibility and for_each rows fill the tree, and a row's click carries its item`() {
        // open is "false", so the visible_if node below stays out of the tree.
        val ctx = EvalContext(
            placeholders = mapOf("player.name" to "Ash"),
            lists = mapOf("party" to listOf(mapOf("name" to "Pikachu"), mapOf("name" to "Eevee")), "none" to emptyList()),
            state = mapOf("open" to "false"),
        )
        val root = build(
            """[
            { "type": "text", "text": "Hi {player.name}" },
            { "type": "text", "text": "hidden", "visible_if": "state.open == true" },
            { "type": "column", "for_each": "lists.party", "children": [
              { "type": "button", "id": "pick_{_index}", "label": "{item.name} #{item._number}", "on_click": "pick" } ] },
            { "type": "column", "for_each": "none", "empty_text": "Nobody here" }
            ]""",
            ctx,
        )
        // The hidden text is dropped, and the empty list shows its empty_text.
        assertEquals(listOf("Hi Ash", "Nobody here"), root.flat().filterIsInstance<TextNode>().map { it.text })
        // pick_1 is the second row, Eevee, which shows that _index counts from 0. Its click passes
        // that row's item map to onAction.
        root.byId("pick_1").onClick!!()
        assertEquals("pick", actions.single().first)
        assertEquals("Eevee", actions.single().second["name"])
    }

    @Test
    fun `controls keep their state with the host, a templated input under its resolved id`() {
        val root = build(
            """[
            { "type": "switch", "id": "sw", "state_key": "notify", "on_change": "changed" },
            { "type": "text_input", "input_id": "note_{state.slot}", "initial_text": "hello" }
            ]""",
            EvalContext(state = mapOf("slot" to "2")),
        )
        // A press 1 DP inside the switch's top-left corner toggles it.
        root.byId("sw").onMouseDown(root.byId("sw").bounds.x + 1f, root.byId("sw").bounds.y + 1f, 0, store)
        // notify was missing, so the toggle stores "true" and fires on_change.
        assertEquals("true", state["notify"])
        assertEquals("changed", actions.single().first)
        // The input id template resolves against state.slot = 2.
        assertEquals("note_2", root.flat().filterIsInstance<TextInputNode>().single().inputId)
    }

    @Test
    fun `bad sizes and paddings are ignored instead of failing the frame`() {
        // The first column's min_width is larger than its max_width, and its padding is a string.
        // The second column's padding is a two-number array.
        val root = build("""[ { "type": "column", "id": "c", "min_width": 120, "max_width": 40, "padding": "wide" },
            { "type": "column", "id": "d", "padding": [4, 6] } ]""")
        // The minimum wins: the column measures 120 DP even though max_width is 40.
        assertEquals(120f, root.byId("c").measuredWidth)
        // A padding that is neither a number nor an array falls back to zero instead of throwing.
        assertEquals(HdPadding.ZERO, root.byId("c").padding)
        assertEquals(HdPadding.symmetric(4f, 6f), root.byId("d").padding)
    }
}
