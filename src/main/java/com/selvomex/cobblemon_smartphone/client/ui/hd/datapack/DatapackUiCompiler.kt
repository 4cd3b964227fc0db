/*
 * Turns a tree of datapack node definitions into HD UI nodes by walking it recursively. buildNodes
 * hands each definition to buildNode, which drops it when its visibleIf condition fails and
 * otherwise dispatches on the type string to one HdBuilder call. Containers then compile their
 * children, or a for_each list, into the inner builder through compileChildrenOrForEach.
 * Placeholders and the current list item travel down in an EvalContext, and for_each makes a copy
 * of that context for each item. No UI state is stored here: controls read their starting value
 * from the host through getState when the definition does not fix one, and they write changes back
 * through setState. Click, change and submit events all end in onAction, carrying the item map
 * that was current when the node was built.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd.datapack

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.google.gson.JsonElement
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdAlign
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBackground
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBuilder
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdCanvas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdColorSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdIconAtlas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdSizeSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdTextLayout
import com.selvomex.cobblemon_smartphone.client.ui.hd.BadgeNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.ButtonNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.SegmentedControlNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.SliderNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.TabsNode
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackExpr
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackNodeDef
import com.selvomex.cobblemon_smartphone.util.PokeInfoDataProvider
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import java.util.UUID

/**
 * Compila a árvore declarativa datapack ([DatapackNodeDef]) no grafo HD
 * ([HdBuilder] → [HdNode]).
 *
 * O estado vivo (texto digitado, valores, toggles) mora na FACHADA e é lido
 * e alterado via [HostCallbacks]; eventos sobem pelos mesmos callbacks, que
 * disparam a AÇÃO.
 */
object DatapackUiCompiler {

    /**
     * Callbacks que a fachada fornece:
     * ler/alterar o estado sustentado e disparar ação por key.
     */
    interface HostCallbacks {
        /**
         * Returns the held value for a key. This file parses the result as a float for sliders and
         * steppers, and as a boolean through asTrue for switches, checkboxes and accordions. For
         * tabs and segmented controls, an empty string counts as no selection and falls back to
         * the first entry.
         */
        fun getState(key: String): String
        /**
         * Every control here that writes state calls this before fireOnChange, so the write always
         * precedes the node's onChange action. Sliders and steppers store the value text produced
         * by SliderNode.formatDefault; switches, checkboxes and accordions store the Boolean's
         * toString.
         */
        fun setState(key: String, value: String)
        fun toggleState(key: String)
        /**
         * Receives the key from onClick, onChange, onSubmit or an empty-state action, together
         * with the context's item map at build time. Inside for_each, that item map is the
         * enriched copy for that item.
         */
        fun onAction(actionKey: String, itemContext: Map<String, String>)

        /**
         * Chamado a cada mudança de texto de um input com o RASCUNHO vivo;
         * a fachada mantém o buffer por `inputId`.
         */
        fun onInputChanged(inputId: String, value: String)

        /**
         * Estado de animação para nodes `pokemon_view`.
         */
        val floatingState: FloatingState
    }

    // --------------------------------------------------------------------
    // Build
    // --------------------------------------------------------------------

    /**
     * Compila uma lista de nodes-irmãos no builder da fachada. Respeita
     * `visibleIf` por child.
     */
    fun buildNodes(
        builder: HdBuilder,
        nodes: List<DatapackNodeDef>,
        ctx: DatapackExpr.EvalContext,
        callbacks: HostCallbacks
    ) {
        // Siblings are added in list order. A hidden node adds nothing, as do an unknown type and
        // an item_icon or image whose id does not resolve, and the loop simply goes on with the
        // next one.
        for (n in nodes) {
            buildNode(builder, n, ctx, callbacks)
        }
    }

    /**
     * Compiles one definition in a fixed order: visibility first, then the for_each shortcut, then
     * one branch per type. Most branches hand applyCommon to the builder's configure block so that
     * the shared properties land on the freshly created node.
     */
    private fun buildNode(
        b: HdBuilder,
        def: DatapackNodeDef,
        ctx: DatapackExpr.EvalContext,
        callbacks: HostCallbacks
    ) {
        // A failed visibleIf skips the node and its whole subtree, including any for_each
        // expansion below it.
        if (!DatapackExpr.evaluateCondition(def.visibleIf, ctx)) return
        // A missing type compiles as a column. Matching trims spaces and ignores case, so " Row "
        // is handled as row.
        val type = (def.type ?: "column").trim().lowercase()
        // A bare for_each node creates no container of its own: its children are repeated directly
        // into the parent builder.
        if (type == "for_each") {
            buildForEachChildren(b, def, ctx, callbacks)
            return
        }
        // contexto do item repassado às ações disparadas por este node.
        val itemCtxMap = ctx.item

        // Post-hooks comuns (id, tamanho, tooltip, fundo, onClick).
        val applyCommon: (HdNode) -> Unit = applyCommon@{ h ->
            val idRaw = def.id
            // The id goes through template resolution, so inside a for_each it can differ for each
            // item.
            if (!idRaw.isNullOrBlank()) {
                h.id = DatapackExpr.resolveTemplate(idRaw, ctx)
            }
            // Width and height are written only when parseSize returns a spec; an unparsable
            // string leaves whatever size the builder gave the node.
            parseSize(def.width, ctx)?.let { h.width = it }
            parseSize(def.height, ctx)?.let { h.height = it }
            // The mins must be written before the max checks below, because those checks compare
            // against the h.minWidth and h.minHeight values set here.
            if (def.minWidth != null) h.minWidth = def.minWidth
            if (def.minHeight != null) h.minHeight = def.minHeight
            // A max below the min is ignored (the min wins), as measuring needs min <= max.
            if (def.maxWidth != null && def.maxWidth >= h.minWidth) h.maxWidth = def.maxWidth
            if (def.maxHeight != null && def.maxHeight >= h.minHeight) h.maxHeight = def.maxHeight
            parsePadding(def.padding)?.let { h.padding = it }
            // Unlike the fields above, clipChildren is copied unconditionally, which overwrites
            // any value the builder gave the node.
            h.clipChildren = def.clipChildren
            def.tooltip?.let { h.tooltip = DatapackExpr.resolveTemplate(it, ctx) }
            // The background is built from the background, border, radius and shadow fields taken
            // together; parseBackground returns null, and so leaves the node as it is, when none
            // of them is usable.
            parseBackground(def, ctx)?.let { h.background = it }
            parseHoverBackground(def, ctx)?.let { h.hoverBackground = it }
            // onClick único por node
            if (!def.onClick.isNullOrBlank()) {
                // The key is copied into a local so the lambda captures a non-null String. The
                // handler closes over itemCtxMap, so a node built inside for_each reports its own
                // item.
                val actionKey = def.onClick
                h.onClick = { callbacks.onAction(actionKey, itemCtxMap) }
            }
        }

        // Each branch builds one kind of node. Containers call applyCommon on themselves first and
        // then compile their children into the inner builder they are given.
        when (type) {
            "column" -> {
                // column, row and stack map crossAlign and mainAlign (hAlign and vAlign for stack)
                // with START as the fallback, so an unrecognised word aligns to the start.
                b.column(
                    gap = def.gap,
                    align = parseAlign(def.crossAlign, HdAlign.START),
                    mainAlign = parseAlign(def.mainAlign, HdAlign.START)
                ) { inner ->
                    applyCommon(this)
                    compileChildrenOrForEach(inner, def, ctx, callbacks)
                }
            }
            "row" -> {
                b.row(
                    gap = def.gap,
                    align = parseAlign(def.crossAlign, HdAlign.START),
                    mainAlign = parseAlign(def.mainAlign, HdAlign.START)
                ) { inner ->
                    applyCommon(this)
                    compileChildrenOrForEach(inner, def, ctx, callbacks)
                }
            }
            "stack" -> {
                b.stack(
                    hAlign = parseAlign(def.hAlign, HdAlign.START),
                    vAlign = parseAlign(def.vAlign, HdAlign.START)
                ) { inner ->
                    applyCommon(this)
                    compileChildrenOrForEach(inner, def, ctx, callbacks)
                }
            }
            "card" -> {
                // A blank onClick becomes null here. That turns off the forced hover highlight and
                // passes no handler to the builder.
                val onClick = def.onClick.takeIf { !it.isNullOrBlank() }
                // Card defaults are padding 10 on every side, radius 10 and shadow 6. The hover
                // highlight is on when requested and also whenever there is a click action.
                b.card(
                    gap = def.gap,
                    padding = parsePadding(def.padding) ?: HdPadding.all(10f),
                    radius = def.radius ?: 10f,
                    shadowBlur = def.shadowBlur ?: 6f,
                    hoverHighlight = def.hoverHighlight || onClick != null,
                    onClick = onClick?.let { key -> { callbacks.onAction(key, itemCtxMap) } }
                ) { inner ->
                    applyCommon(this)
                    compileChildrenOrForEach(inner, def, ctx, callbacks)
                }
            }
            "scroll" -> {
                // The scroll id falls back from scrollId to id and then to "dp_scroll", and it is
                // resolved as a template.
                val scrollId = DatapackExpr.resolveTemplate(def.scrollId ?: def.id ?: "dp_scroll", ctx)
                // Scroll does not run applyCommon. Only anchorBottom, width, height and background
                // are copied afterwards, so tooltip, hover background, min and max sizes, and
                // onClick on a scroll definition have no effect.
                val node = b.scroll(
                    id = scrollId,
                    gap = def.gap,
                    padding = parsePadding(def.padding) ?: HdPadding.ZERO
                ) { inner ->
                    compileChildrenOrForEach(inner, def, ctx, callbacks)
                }
                node.anchorBottom = def.anchorBottom
                parseSize(def.width, ctx)?.let { node.width = it }
                parseSize(def.height, ctx)?.let { node.height = it }
                parseBackground(def, ctx)?.let { node.background = it }
            }
            "grid" -> {
                // Columns default to 2 and are clamped to 1..6, so 0 becomes 1 and 9 becomes 6.
                val cols = (def.columns ?: 2).coerceIn(1, 6)
                b.grid(
                    columns = cols,
                    colGap = def.colGap ?: 8f,
                    rowGap = def.rowGap ?: 8f
                ) { inner ->
                    applyCommon(this)
                    compileChildrenOrForEach(inner, def, ctx, callbacks)
                }
            }
            "spacer" -> {
                // The spacer takes a weight only from a width written as a weight: "weight(2)" or
                // "2*" gives 2. A fixed width still reaches the node afterwards, because
                // applyCommon parses the same width string.
                val sized = parseSize(def.width, ctx)
                val w = if (sized is HdSizeSpec.Weight) sized.weight else null
                val node = b.spacer(def.w, def.h, w)
                applyCommon(node)
            }
            "text" -> {
                // Missing text resolves from an empty string. Size defaults to 10 and colour to
                // the text_dark token.
                val text = DatapackExpr.resolveTemplate(def.text ?: "", ctx)
                val size = def.size ?: 10f
                val weight = parseWeight(def.weight)
                val spec = parseColor(def.color, ctx) ?: HdColorSpec.Token("text_dark")
                b.text(text, size, weight, spec, wrap = def.wrap, align = parseAlign(def.align, HdAlign.START)) {
                    // A maxLines value below 1 is raised to 1.
                    def.maxLines?.let { maxLines = it.coerceAtLeast(1) }
                    applyCommon(this)
                }
            }
            "icon" -> {
                // An unknown or missing icon name falls back to SPARKLES rather than dropping the
                // node.
                val icon = parseIcon(def.icon) ?: HdIconAtlas.Icon.SPARKLES
                val size = def.size ?: 14f
                val spec = parseColor(def.color, ctx) ?: HdColorSpec.Token("text_dark")
                b.icon(icon, size, spec) { applyCommon(this) }
            }
            "button" -> {
                // The label falls back from label to text and then to empty.
                val label = DatapackExpr.resolveTemplate(def.label ?: def.text ?: "", ctx)
                // enabled is a condition evaluated once, at build time; when it is absent, the
                // control is enabled.
                val enabled = def.enabled?.let { DatapackExpr.evaluateCondition(it, ctx) } ?: true
                val icon = parseIcon(def.icon)
                val variant = parseButtonVariant(def.variant)
                // The handler closes over itemCtxMap, so a button inside for_each reports the item
                // it was built for.
                val onClick = def.onClick?.let { key -> { callbacks.onAction(key, itemCtxMap) } }
                b.button(
                    label = label,
                    icon = icon,
                    variant = variant,
                    fontSizeDp = def.size ?: 9.2f,
                    radius = def.radius ?: 8f,
                    enabled = enabled,
                    onClick = onClick
                ) { applyCommon(this) }
            }
            "switch" -> {
                val label = DatapackExpr.resolveTemplate(def.label ?: def.text ?: "", ctx)
                val stateKey = def.stateKey ?: def.id
                // The starting state is taken in this order: a checked condition wins; otherwise
                // the state stored under stateKey (or under id when there is no stateKey) counts
                // as on when asTrue accepts it. With neither, the switch starts off.
                val initial = def.checked?.let { DatapackExpr.evaluateCondition(it, ctx) }
                    ?: (!stateKey.isNullOrBlank() && DatapackExpr.asTrue(callbacks.getState(stateKey)))
                val enabled = def.enabled?.let { DatapackExpr.evaluateCondition(it, ctx) } ?: true
                b.switch(
                    label = label,
                    checked = initial,
                    enabled = enabled,
                    fontSize = def.size ?: 9f,
                    onToggle = { newState ->
                        if (!stateKey.isNullOrBlank()) callbacks.setState(stateKey, newState.toString())
                        fireOnChange(def, callbacks, itemCtxMap)
                    }
                ) { applyCommon(this) }
            }
            "slider" -> {
                val label = DatapackExpr.resolveTemplate(def.label ?: def.text ?: "", ctx)
                val stateKey = def.stateKey ?: def.id
                val minV = def.min ?: 0f
                val maxV = def.max ?: 100f
                val step = def.step ?: 1f
                val rawValue = def.value
                // The starting value is taken in this order: a non-blank value template, then the
                // stored state, then min. If the value template resolves to text such as "abc",
                // the result is min and the stored state is not tried.
                val initial = (if (!rawValue.isNullOrBlank()) DatapackExpr.resolveTemplate(rawValue, ctx).toFloatOrNull()
                    else if (!stateKey.isNullOrBlank()) callbacks.getState(stateKey).toFloatOrNull()
                    else null)
                    ?: minV
                val enabled = def.enabled?.let { DatapackExpr.evaluateCondition(it, ctx) } ?: true
                // maxOf keeps the clamp range valid when max is below min, because coerceIn throws
                // on an empty range. Example: with min 50 and max 10 the value becomes exactly 50.
                b.slider(
                    value = initial.coerceIn(minV, maxOf(minV, maxV)),
                    min = minV, max = maxV, step = step,
                    label = label,
                    showValue = def.showValue != false,
                    enabled = enabled,
                    onChange = { newVal ->
                        if (!stateKey.isNullOrBlank()) callbacks.setState(stateKey, SliderNode.formatDefault(newVal, step))
                        fireOnChange(def, callbacks, itemCtxMap)
                    }
                ) {
                    // size sets the font size after construction rather than through a builder
                    // argument.
                    def.size?.let { fontSizeDp = it }
                    applyCommon(this)
                }
            }
            "checkbox" -> {
                val label = DatapackExpr.resolveTemplate(def.label ?: def.text ?: "", ctx)
                val stateKey = def.stateKey ?: def.id
                // The starting state follows the same rules as the switch; only the default font
                // size differs.
                val initial = def.checked?.let { DatapackExpr.evaluateCondition(it, ctx) }
                    ?: (!stateKey.isNullOrBlank() && DatapackExpr.asTrue(callbacks.getState(stateKey)))
                val enabled = def.enabled?.let { DatapackExpr.evaluateCondition(it, ctx) } ?: true
                b.checkbox(
                    label = label,
                    checked = initial,
                    enabled = enabled,
                    fontSize = def.size ?: 8.8f,
                    onToggle = { newState ->
                        if (!stateKey.isNullOrBlank()) callbacks.setState(stateKey, newState.toString())
                        fireOnChange(def, callbacks, itemCtxMap)
                    }
                ) { applyCommon(this) }
            }
            "text_input" -> {
                // The input id falls back from inputId to id and then to "input", and it is
                // resolved as a template before being passed to onInputChanged.
                val inputId = DatapackExpr.resolveTemplate(def.inputId ?: def.id ?: "input", ctx)
                val placeholder = DatapackExpr.resolveTemplate(def.placeholder ?: "", ctx)
                // initialText is only the starting text; the host's live draft is not read back
                // here.
                val initial = DatapackExpr.resolveTemplate(def.initialText ?: "", ctx)
                // The maximum length defaults to 280 and is clamped to 1..2048.
                val maxLen = (def.maxLength ?: 280).coerceIn(1, 2048)
                // A blank onSubmit yields no submit handler at all.
                val onSubmit = def.onSubmit?.takeIf { it.isNotBlank() }
                b.textInput(
                    inputId = inputId,
                    placeholder = placeholder,
                    initialText = initial,
                    maxLength = maxLen,
                    multiline = def.multiline,
                    showCounter = def.showCounter,
                    onChange = { text ->
                        // Notifica a fachada a CADA edição para ela manter o
                        // rascunho por inputId.
                        callbacks.onInputChanged(inputId, text)
                        fireOnChange(def, callbacks, itemCtxMap)
                    },
                    onSubmit = onSubmit?.let { key ->
                        val fn: (String) -> Unit = { callbacks.onAction(key, itemCtxMap) }
                        // The submitted text is not forwarded: onAction receives only the key and
                        // the item map.
                        fn
                    }
                ) { applyCommon(this) }
            }
            "badge", "chip" -> buildBadge(b, def, ctx, applyCommon)
            "pill" -> {
                val label = DatapackExpr.resolveTemplate(def.label ?: def.text ?: "", ctx)
                // active is a condition; when it is absent, the pill is inactive.
                val active = def.active?.let { DatapackExpr.evaluateCondition(it, ctx) } ?: false
                val icon = parseIcon(def.icon)
                val onClick = def.onClick?.let { key -> { callbacks.onAction(key, itemCtxMap) } }
                b.pill(
                    label = label,
                    icon = icon,
                    active = active,
                    onClick = onClick
                ) { applyCommon(this) }
            }
            "tabs" -> {
                // Each tab's id and label are templates; a tab without an id gets an empty id.
                val items = (def.tabs ?: emptyList()).map { item ->
                    TabsNode.TabItem(
                        id = DatapackExpr.resolveTemplate(item.id ?: "", ctx),
                        label = DatapackExpr.resolveTemplate(item.label ?: "", ctx),
                        icon = parseIcon(item.icon)
                    )
                }
                // Tabs use the key "tab" unless stateKey is given. Unlike the other controls, id
                // is not tried here as a fallback.
                val stateKey = def.stateKey ?: "tab"
                val rawActiveId = def.activeId
                // The selected tab is taken in this order: the activeId template, then the stored
                // state, then the first tab's id, then empty. An empty stored string counts as no
                // selection.
                val activeId = if (!rawActiveId.isNullOrBlank()) DatapackExpr.resolveTemplate(rawActiveId, ctx)
                    else run {
                        val v = callbacks.getState(stateKey)
                        if (v.isEmpty()) items.firstOrNull()?.id ?: "" else v
                    }
                // Recognised style names are bottom_nav, floating_dock and dock. Any other value,
                // or none, gives PILLS.
                val tabStyle = when (def.style?.trim()?.lowercase()) {
                    "bottom_nav" -> TabsNode.Style.BOTTOM_NAV
                    "floating_dock", "dock" -> TabsNode.Style.FLOATING_DOCK
                    else -> TabsNode.Style.PILLS
                }
                // The stateKey here can never be null, so onSelect always writes state before
                // firing onChange.
                b.tabs(
                    items = items,
                    selectedId = activeId,
                    style = tabStyle,
                    onSelect = { id ->
                        callbacks.setState(stateKey, id)
                        fireOnChange(def, callbacks, itemCtxMap)
                    }
                ) { applyCommon(this) }
            }
            "header", "app_header" -> buildAppHeader(b, def, ctx, callbacks)
            "empty_state" -> {
                // The title falls back through title, label and text. description takes precedence
                // over subtitle.
                val title = DatapackExpr.resolveTemplate(def.title ?: def.label ?: def.text ?: "", ctx)
                val subtitle = def.description?.let { DatapackExpr.resolveTemplate(it, ctx) }
                    ?: def.subtitle?.let { DatapackExpr.resolveTemplate(it, ctx) }
                val actionLabel = def.actionLabel?.let { DatapackExpr.resolveTemplate(it, ctx) }
                // Only a non-blank onClick gives the empty state an action handler; the action
                // label and icon are passed to the builder even without one.
                val actionKey = def.onClick?.takeIf { it.isNotBlank() }
                // The default icon is INFO and the default colour is the primary token.
                val icon = parseIcon(def.icon) ?: HdIconAtlas.Icon.INFO
                val spec = parseColor(def.color, ctx) ?: HdColorSpec.Token("primary")
                val actionIcon = parseIcon(def.actionIcon)
                val onAction = actionKey?.let { key -> { callbacks.onAction(key, itemCtxMap) } }
                b.emptyState(
                    title = title,
                    description = subtitle,
                    icon = icon,
                    iconColor = spec,
                    actionLabel = actionLabel,
                    actionIcon = actionIcon,
                    onAction = onAction
                ) { applyCommon(this) }
            }
            "accordion", "collapsible" -> buildAccordion(b, def, ctx, callbacks, applyCommon)
            "stepper", "number_stepper" -> buildNumberStepper(b, def, ctx, callbacks, applyCommon)
            "segmented", "segmented_control" -> buildSegmented(b, def, ctx, callbacks, applyCommon)
            "wrap", "flow_row" -> buildFlowRow(b, def, ctx, callbacks, applyCommon)
            "item_icon" -> {
                val itemId = DatapackExpr.resolveTemplate(def.item ?: "", ctx)
                // An id that does not parse, or that is missing from the item registry, drops the
                // node: return leaves buildNode, and the sibling loop continues.
                val rl = ResourceLocation.tryParse(itemId) ?: return
                val item = BuiltInRegistries.ITEM.getOptional(rl).orElse(null) ?: return
                // The count defaults to 1 and is clamped to 1..64.
                val stack = ItemStack(item, (def.count ?: 1).coerceIn(1, 64))
                b.itemIcon(stack, size = def.size ?: 22f, showCount = def.showCount != false) { applyCommon(this) }
            }
            "avatar" -> {
                // Without explicit fields, the name and uuid come from the player placeholders.
                val playerName = DatapackExpr.resolveTemplate(def.playerName ?: "{player.name}", ctx)
                val uuidRaw = DatapackExpr.resolveTemplate(def.uuid ?: "{player.uuid}", ctx)
                // Uuid text that UUID.fromString rejects is replaced by a name-based UUID computed
                // from the bytes of the player name, so the same name always yields the same UUID.
                val uuid = try { UUID.fromString(uuidRaw) } catch (_: Throwable) {
                    UUID.nameUUIDFromBytes(playerName.toByteArray())
                }
                val skinUrl = def.skinUrl?.let { DatapackExpr.resolveTemplate(it, ctx) }
                b.avatar(uuid = uuid, name = playerName, skinUrl = skinUrl, size = def.size ?: 26f) {
                    applyCommon(this)
                }
            }
            "stat_bar" -> {
                val label = DatapackExpr.resolveTemplate(def.label ?: def.text ?: "", ctx)
                // A value that is missing or not a number shows as 0.
                val value = def.value?.let { DatapackExpr.resolveTemplate(it, ctx).toFloatOrNull() } ?: 0f
                // The maximum falls back from maxValue to max and then to 255, and it is raised to
                // at least 1, so 0 becomes 1.
                val maxValue = (def.maxValue ?: def.max ?: 255f).coerceAtLeast(1f)
                val valueText = def.valueText?.let { DatapackExpr.resolveTemplate(it, ctx) }
                // fillColor wins over color. Only the chosen string is parsed, so an unparsable
                // fillColor falls straight to the primary token without trying color.
                val color = (def.fillColor ?: def.color)?.let { parseColor(it, ctx) } ?: HdColorSpec.Token("primary")
                b.statBar(
                    label = label,
                    value = value,
                    maxValue = maxValue,
                    valueText = valueText,
                    fillColor = color
                ) {
                    // The track colour and font size are overridden only when they are given and,
                    // for the colour, when it parses.
                    def.trackColor?.let { parseColor(it, ctx)?.let { color -> trackColor = color } }
                    def.size?.let { fontSizeDp = it }
                    applyCommon(this)
                }
            }
            "list_tile" -> {
                val title = DatapackExpr.resolveTemplate(def.title ?: def.label ?: def.text ?: "", ctx)
                val subtitle = def.subtitle?.let { DatapackExpr.resolveTemplate(it, ctx) }
                val trailing = def.trailingText?.let { DatapackExpr.resolveTemplate(it, ctx) }
                val enabled = def.enabled?.let { DatapackExpr.evaluateCondition(it, ctx) } ?: true
                val icon = parseIcon(def.icon)
                val accent = parseColor(def.color, ctx) ?: HdColorSpec.Token("primary")
                val chev = def.showChevron
                val onClick = def.onClick?.takeIf { it.isNotBlank() }
                val tileOnClick = onClick?.let { key -> { callbacks.onAction(key, itemCtxMap) } }
                b.listTile(
                    title = title,
                    subtitle = subtitle,
                    leadingIcon = icon,
                    leadingIconColor = accent,
                    trailingText = trailing,
                    showChevron = chev,
                    enabled = enabled,
                    radius = def.radius ?: 8f,
                    showBackground = def.showBackground != false,
                    onClick = tileOnClick
                ) { inner ->
                    applyCommon(this)
                    compileChildrenOrForEach(inner, def, ctx, callbacks)
                }
            }
            "progress_bar" -> {
                // Progress is a fraction: it is parsed from the template and clamped to 0..1, so
                // "75" shows as full, not as three quarters.
                val progress = def.progress?.let { DatapackExpr.resolveTemplate(it, ctx).toFloatOrNull() } ?: 0f
                val label = def.label?.let { DatapackExpr.resolveTemplate(it, ctx) }
                // The bar height is h when positive, otherwise 8.
                b.progressBar(
                    progress = progress.coerceIn(0f, 1f),
                    height = def.h.takeIf { it > 0 } ?: 8f,
                    label = label
                ) {
                    def.radius?.let { radius = it }
                    def.trackColor?.let { parseColor(it, ctx)?.let { color -> trackColor = color } }
                    def.fillColor?.let { parseColor(it, ctx)?.let { color -> fillColor = color } }
                    def.borderColor?.let { parseColor(it, ctx)?.let { color -> borderColor = color } }
                    applyCommon(this)
                }
            }
            "image" -> {
                // A missing texture, or one that is not a valid resource location, drops the node.
                val textureRaw = def.texture?.let { DatapackExpr.resolveTemplate(it, ctx) } ?: return
                val rl = ResourceLocation.tryParse(textureRaw) ?: return
                // The width is imageWidth, else a positive w, else 32. The height follows the same
                // rule.
                val width = def.imageWidth ?: def.w.takeIf { it > 0 } ?: 32f
                val height = def.imageHeight ?: def.h.takeIf { it > 0 } ?: 32f
                // Only filter "nearest", in any letter case, picks NEAREST; any other value, or
                // none, gives LINEAR.
                b.image(
                    texture = rl,
                    w = width,
                    h = height,
                    radius = def.radius ?: 0f,
                    filter = if (def.filter.equals("nearest", ignoreCase = true)) {
                        HdCanvas.TextureFilter.NEAREST
                    } else {
                        HdCanvas.TextureFilter.LINEAR
                    }
                ) {
                    // u1 and v1 default to 1 when absent; u0 and v0 are copied as they are.
                    u0 = def.u0
                    v0 = def.v0
                    u1 = def.u1 ?: 1f
                    v1 = def.v1 ?: 1f
                    applyCommon(this)
                }
            }
            "divider" -> {
                // The divider defaults to the primary_border token at alpha 0.35 and a thickness
                // of 0.8.
                val spec = parseColor(def.color, ctx) ?: HdColorSpec.Token("primary_border", alpha = 0.35f)
                val node = b.divider(thickness = def.thickness ?: 0.8f, color = spec, vertical = def.vertical)
                applyCommon(node)
            }
            "pokemon_view" -> {
                // Without species, a fixed default species id is used.
                val speciesRaw = def.species ?: "cobblemon:pikachu"
                val speciesResolved = DatapackExpr.resolveTemplate(speciesRaw, ctx)
                // When PokeInfoDataProvider finds the species, its resource identifier is used.
                // Otherwise the resolved text is used, with the cobblemon namespace added when it
                // has no colon, so an unknown "eevee" becomes "cobblemon:eevee".
                val species = PokeInfoDataProvider.findSpecies(speciesResolved)
                val srcId = species?.resourceIdentifier?.toString()
                    ?: if (speciesResolved.contains(':')) speciesResolved else "cobblemon:$speciesResolved"
                // Aspects are a comma-separated list that is trimmed, lowercased, stripped of
                // blanks and merged into a set: " Shiny, ,shiny" gives {"shiny"}.
                val aspects = DatapackExpr.resolveTemplate(def.aspects ?: "", ctx)
                    .split(',').map { it.trim().lowercase() }.filter { it.isNotEmpty() }.toSet()
                // The pose is always PROFILE, and the animation state comes from the host's
                // floatingState.
                b.pokemonView(
                    speciesId = srcId,
                    aspects = aspects,
                    size = def.size ?: 48f,
                    floatingState = callbacks.floatingState,
                    poseType = PoseType.PROFILE,
                    showShinyBadge = def.showShinyBadge != false
                ) { applyCommon(this) }
            }
            else -> {
                // Tipo desconhecido — ignorado.
            }
        }
    }

    /**
     * Stepper numérico. Estado vive na FACHADA (stateKey sustentado) via
     * callbacks, igual ao slider/switch.
     */
    private fun buildNumberStepper(
        b: HdBuilder,
        def: DatapackNodeDef,
        ctx: DatapackExpr.EvalContext,
        callbacks: HostCallbacks,
        applyCommon: (HdNode) -> Unit
    ) {
        // The label, starting value and clamping follow the same rules as the slider branch.
        val label = DatapackExpr.resolveTemplate(def.label ?: def.text ?: "", ctx)
        val stateKey = def.stateKey ?: def.id
        val minV = def.min ?: 0f
        val maxV = def.max ?: 100f
        val step = def.step ?: 1f
        val rawValue = def.value
        // The starting value is taken in this order: the value template, then the stored state,
        // then min. There is no fall-through to state when the template is not a number.
        val initial = (if (!rawValue.isNullOrBlank()) DatapackExpr.resolveTemplate(rawValue, ctx).toFloatOrNull()
            else if (!stateKey.isNullOrBlank()) callbacks.getState(stateKey).toFloatOrNull()
            else null)
            ?: minV
        val enabled = def.enabled?.let { DatapackExpr.evaluateCondition(it, ctx) } ?: true
        // New values are stored through SliderNode.formatDefault with the step, the same format
        // the slider uses, and the event carries ctx.item, which is the same map as itemCtxMap in
        // buildNode.
        b.numberStepper(
            value = initial.coerceIn(minV, maxOf(minV, maxV)),
            min = minV,
            max = maxV,
            step = step,
            label = label,
            enabled = enabled,
            onChange = { newVal ->
                if (!stateKey.isNullOrBlank()) callbacks.setState(stateKey, SliderNode.formatDefault(newVal, step))
                fireOnChange(def, callbacks, ctx.item)
            }
        ) {
            def.size?.let { fontSizeDp = it }
            applyCommon(this)
        }
    }

    /**
     * Seção colapsável. O estado de expansão vem de `expanded` ou do
     * stateKey sustentado na FACHADA.
     */
    private fun buildAccordion(
        b: HdBuilder,
        def: DatapackNodeDef,
        ctx: DatapackExpr.EvalContext,
        callbacks: HostCallbacks,
        applyCommon: (HdNode) -> Unit
    ) {
        // The title falls back through title and label only; text is not tried.
        val title = DatapackExpr.resolveTemplate(def.title ?: def.label ?: "", ctx)
        val subtitle = def.subtitle?.let { DatapackExpr.resolveTemplate(it, ctx) }
        val stateKey = def.stateKey ?: def.id
        // The expanded state follows the same order as a switch's checked state: the condition
        // first, then the stored value through asTrue, else collapsed.
        val expanded = def.expanded?.let { DatapackExpr.evaluateCondition(it, ctx) }
            ?: (!stateKey.isNullOrBlank() && DatapackExpr.asTrue(callbacks.getState(stateKey)))
        val icon = parseIcon(def.icon)
        // The gap becomes 6 whenever def.gap is not positive, so an explicit 0 also gives 6.
        b.accordion(
            title = title,
            expanded = expanded,
            subtitle = subtitle,
            icon = icon,
            gap = if (def.gap > 0f) def.gap else 6f,
            radius = def.radius ?: 9f,
            onToggle = { newExpanded ->
                if (!stateKey.isNullOrBlank()) callbacks.setState(stateKey, newExpanded.toString())
                fireOnChange(def, callbacks, ctx.item)
            }
        ) { inner ->
            applyCommon(this)
            compileChildrenOrForEach(inner, def, ctx, callbacks)
        }
    }

    /**
     * Barra segmentada — opções filhas, seleção na fachada.
     *
     * A seleção ativa aceita `selectedId` e também `activeId` (como as tabs);
     * sem nenhum dos dois vale o estado sustentado ou a primeira opção.
     */
    private fun buildSegmented(
        b: HdBuilder,
        def: DatapackNodeDef,
        ctx: DatapackExpr.EvalContext,
        callbacks: HostCallbacks,
        applyCommon: (HdNode) -> Unit
    ) {
        // Options come from options when that list is non-empty, otherwise from tabs; an empty
        // options list therefore falls through to tabs.
        val nodesSrc = def.options?.takeIf { it.isNotEmpty() } ?: def.tabs ?: emptyList()
        val options = nodesSrc.map { o ->
            SegmentedControlNode.Option(
                id = DatapackExpr.resolveTemplate(o.id ?: "", ctx),
                label = DatapackExpr.resolveTemplate(o.label ?: "", ctx),
                icon = parseIcon(o.icon)
            )
        }
        // The state key falls back to id and then to "segment", so it is never null.
        val stateKey = def.stateKey ?: def.id ?: "segment"
        val rawSelectedId = def.selectedId
        val rawActiveId = def.activeId
        // Example: with no selectedId, a blank activeId, an empty stored value and options a and
        // b, the control selects "a".
        val selectedId = if (!rawSelectedId.isNullOrBlank()) DatapackExpr.resolveTemplate(rawSelectedId, ctx)
            else if (!rawActiveId.isNullOrBlank()) DatapackExpr.resolveTemplate(rawActiveId, ctx)
            else run {
                val v = callbacks.getState(stateKey)
                if (v.isEmpty()) options.firstOrNull()?.id ?: "" else v
            }
        val enabled = def.enabled?.let { DatapackExpr.evaluateCondition(it, ctx) } ?: true
        b.segmentedControl(
            options = options,
            selectedId = selectedId,
            enabled = enabled,
            onSelect = { id ->
                callbacks.setState(stateKey, id)
                fireOnChange(def, callbacks, ctx.item)
            }
        ) {
            // size and radius are overrides applied after construction, only when present.
            def.size?.let { fontSizeDp = it }
            def.radius?.let { radius = it }
            applyCommon(this)
        }
    }

    /**
     * Faixa superior (app header); os filhos do node são compilados dentro
     * da faixa.
     */
    private fun buildAppHeader(
        b: HdBuilder,
        def: DatapackNodeDef,
        ctx: DatapackExpr.EvalContext,
        callbacks: HostCallbacks
    ) {
        // The title falls back through title, label and text.
        val title = DatapackExpr.resolveTemplate(def.title ?: def.label ?: def.text ?: "", ctx)
        val subtitle = def.subtitle?.let { DatapackExpr.resolveTemplate(it, ctx) }
        val icon = parseIcon(def.icon)
        val accent = parseColor(def.color, ctx) ?: HdColorSpec.Token("primary")
        // applyCommon is not called, so id, sizes, background, tooltip and onClick on a header
        // definition are not applied; only the children are compiled inside it.
        b.appHeader(
            title = title,
            subtitle = subtitle,
            icon = icon,
            accent = accent
        ) { inner ->
            compileChildrenOrForEach(inner, def, ctx, callbacks)
        }
    }

    /**
     * Chip/badge compacto. Cor custom por `color`/`background`.
     */
    private fun buildBadge(
        b: HdBuilder,
        def: DatapackNodeDef,
        ctx: DatapackExpr.EvalContext,
        applyCommon: (HdNode) -> Unit
    ) {
        val label = DatapackExpr.resolveTemplate(def.label ?: def.text ?: "", ctx)
        val icon = parseIcon(def.icon)
        // Colour names act as synonyms for the variants, for example "red" and "error" both give
        // DANGER; anything unknown gives PRIMARY.
        val variant = parseBadgeVariant(def.variant)
        b.badge(
            label = label,
            icon = icon,
            variant = variant,
            fontSizeDp = def.size ?: 7.8f,
            radius = def.radius ?: 9f
        ) {
            // background and color override the variant's colours only when they parse. The same
            // background string then also goes through applyCommon's parseBackground, which sets
            // the node's background as well.
            parseColor(def.background, ctx)?.let { customBg = it }
            parseColor(def.color, ctx)?.let { customTextColor = it }
            applyCommon(this)
        }
    }

    /**
     * Container que QUEBRA filhos em várias linhas (flex wrap).
     */
    private fun buildFlowRow(
        b: HdBuilder,
        def: DatapackNodeDef,
        ctx: DatapackExpr.EvalContext,
        callbacks: HostCallbacks,
        applyCommon: (HdNode) -> Unit
    ) {
        // hGap and vGap fall back to colGap and rowGap and then to 6, and lineAlign falls back to
        // mainAlign. The cross alignment defaults to CENTER here, unlike row and column.
        val hGap = def.hGap ?: def.colGap ?: 6f
        val vGap = def.vGap ?: def.rowGap ?: 6f
        val lineAlign = def.lineAlign ?: def.mainAlign
        b.flowRow(
            hGap = hGap,
            vGap = vGap,
            lineAlign = parseAlign(lineAlign, HdAlign.START),
            crossAlign = parseAlign(def.crossAlign, HdAlign.CENTER)
        ) { inner ->
            applyCommon(this)
            compileChildrenOrForEach(inner, def, ctx, callbacks)
        }
    }

    /**
     * A non-blank forEach on a container takes the place of its plain children list. The children
     * then serve as the per-item template and are not also built once on their own.
     */
    private fun compileChildrenOrForEach(
        b: HdBuilder,
        def: DatapackNodeDef,
        ctx: DatapackExpr.EvalContext,
        callbacks: HostCallbacks
    ) {
        if (!def.forEach.isNullOrBlank()) {
            buildForEachChildren(b, def, ctx, callbacks)
        } else {
            buildNodes(b, def.children ?: emptyList(), ctx, callbacks)
        }
    }

    private fun buildForEachChildren(
        b: HdBuilder,
        def: DatapackNodeDef,
        ctx: DatapackExpr.EvalContext,
        callbacks: HostCallbacks
    ) {
        // The list name may be written with or without a "lists." or "list." prefix: "lists.team",
        // "list.team" and "team" all read ctx.lists["team"].
        val ref = def.forEach?.trim() ?: ""
        val key = ref.removePrefix("lists.").removePrefix("list.")
        val items = ctx.lists[key] ?: emptyList()
        // An empty or unknown list shows only emptyText, as a centred, wrapping, full-width text
        // in text_secondary, or nothing at all when emptyText is blank.
        if (items.isEmpty()) {
            val emptyText = def.emptyText?.let { DatapackExpr.resolveTemplate(it, ctx) }
            if (!emptyText.isNullOrBlank()) {
                b.text(
                    emptyText,
                    size = 9.2f,
                    color = HdColorSpec.Token("text_secondary"),
                    wrap = true,
                    align = HdAlign.CENTER
                ) { width = HdSizeSpec.Fill }
            }
            return
        }
        // The alias defaults to "item", and a blank alias also becomes "item".
        val alias = def.forEachAs?.trim().takeUnless { it.isNullOrEmpty() } ?: "item"
        items.forEachIndexed { idx, item ->
            val enriched = LinkedHashMap(item).apply {
                putIfAbsent("_index", idx.toString())
                putIfAbsent("_number", (idx + 1).toString())
            }
            // With a custom alias, every item key is also written into a copy of the placeholders
            // as "alias.key", overwriting an outer placeholder of the same name. Alias "mon" with
            // name "Eevee" adds "mon.name" = "Eevee". With the default alias the placeholders are
            // reused unchanged, and the item travels in ctx.item.
            val mergedPlaceholders = if (alias != "item") {
                val group = LinkedHashMap(ctx.placeholders)
                enriched.forEach { (k, v) -> group["$alias.$k"] = v }
                group
            } else {
                ctx.placeholders
            }
            // Only placeholders and item are replaced; lists and the rest of the context are
            // carried into the copy, so a nested for_each can still read other lists.
            val childCtx = ctx.copy(
                placeholders = mergedPlaceholders,
                item = enriched
            )
            // Children are added directly to b, so the items appear as siblings in the enclosing
            // container rather than each wrapped in its own node.
            buildNodes(b, def.children ?: emptyList(), childCtx, callbacks)
        }
    }

    /**
     * Fires only for a non-blank onChange key, passing the item map supplied by the caller.
     */
    private fun fireOnChange(def: DatapackNodeDef, callbacks: HostCallbacks, itemCtx: Map<String, String>) {
        def.onChange?.takeIf { it.isNotBlank() }?.let { key ->
            callbacks.onAction(key, itemCtx)
        }
    }

    /**
     * Only "true" in any letter case, or exactly "1", counts as true; "yes", " true" with spaces
     * and the empty string are all false.
     */
    private fun DatapackExpr.asTrue(value: String) = value.equals("true", ignoreCase = true) || value == "1"

    // --------------------------------------------------------------------
    // Parsers leves
    // --------------------------------------------------------------------

    private fun parseSize(raw: String?, ctx: DatapackExpr.EvalContext): HdSizeSpec? {
        if (raw.isNullOrBlank()) return null
        val v = DatapackExpr.resolveTemplate(raw, ctx).trim().lowercase()
        // The text is checked after template resolution, trimming and lowercasing. Accepted forms
        // are fill, wrap, weight(n), weight:n, n* and a plain number with an optional dp suffix. A
        // weight whose number does not parse becomes 1, so "weight(x)" is weight 1. "12dp" and
        // "12" both give Fixed(12), and any other text returns null.
        return when {
            v == "fill" -> HdSizeSpec.Fill
            v == "wrap" -> HdSizeSpec.Wrap
            v.startsWith("weight(") && v.endsWith(")") -> {
                val n = v.removePrefix("weight(").removeSuffix(")").toFloatOrNull() ?: 1f
                HdSizeSpec.Weight(n)
            }
            v.startsWith("weight:") -> HdSizeSpec.Weight(v.removePrefix("weight:").toFloatOrNull() ?: 1f)
            v.endsWith("*") -> HdSizeSpec.Weight(v.removeSuffix("*").toFloatOrNull() ?: 1f)
            else -> {
                val n = v.removeSuffix("dp").toFloatOrNull()
                if (n != null) HdSizeSpec.Fixed(n) else null
            }
        }
    }

    /** A value that is not a number where one is needed gives null, and the caller's default is used. */
    private fun parsePadding(el: JsonElement?): HdPadding? = runCatching { readPadding(el) }.getOrNull()

    /**
     * Accepted forms are a number, a two-element array passed to HdPadding.symmetric in order, a
     * four-element array in top, right, bottom, left order, and an object. Arrays of any other
     * length give null.
     */
    private fun readPadding(el: JsonElement?): HdPadding? {
        if (el == null || el.isJsonNull) return null
        when {
            // A single number applies to all four sides.
            el.isJsonPrimitive -> return HdPadding.all(el.asFloat)
            el.isJsonArray -> {
                val arr = el.asJsonArray
                return when (arr.size()) {
                    2 -> HdPadding.symmetric(arr[0].asFloat, arr[1].asFloat)
                    4 -> HdPadding(top = arr[0].asFloat, right = arr[1].asFloat, bottom = arr[2].asFloat, left = arr[3].asFloat)
                    else -> null
                }
            }
            el.isJsonObject -> {
                val obj = el.asJsonObject
                // In the object form each side takes its own key first, then horizontal or
                // vertical, then 0. Example: {"horizontal": 4, "left": 8} gives left 8, right 4,
                // top 0 and bottom 0.
                val horizontal = obj.get("horizontal")?.asFloat
                val vertical = obj.get("vertical")?.asFloat
                val left = obj.get("left")?.asFloat ?: horizontal ?: 0f
                val right = obj.get("right")?.asFloat ?: horizontal ?: 0f
                val top = obj.get("top")?.asFloat ?: vertical ?: 0f
                val bottom = obj.get("bottom")?.asFloat ?: vertical ?: 0f
                return HdPadding(top = top, right = right, bottom = bottom, left = left)
            }
        }
        return null
    }

    /**
     * left and top, like right and bottom, are synonyms, so the same words work on either axis;
     * null or an unknown word returns the fallback.
     */
    private fun parseAlign(raw: String?, fallback: HdAlign): HdAlign = when (raw?.trim()?.lowercase()) {
        "start", "left", "top" -> HdAlign.START
        "center" -> HdAlign.CENTER
        "end", "right", "bottom" -> HdAlign.END
        "stretch" -> HdAlign.STRETCH
        else -> fallback
    }

    /**
     * Any value other than bold or medium, including none, gives REGULAR.
     */
    private fun parseWeight(raw: String?): HdTextLayout.Weight = when (raw?.trim()?.lowercase()) {
        "bold" -> HdTextLayout.Weight.BOLD
        "medium" -> HdTextLayout.Weight.MEDIUM
        else -> HdTextLayout.Weight.REGULAR
    }

    /**
     * Any value other than the four named ones, including none, gives PRIMARY.
     */
    private fun parseButtonVariant(raw: String?): ButtonNode.Variant = when (raw?.trim()?.lowercase()) {
        "secondary" -> ButtonNode.Variant.SECONDARY
        "ghost" -> ButtonNode.Variant.GHOST
        "danger" -> ButtonNode.Variant.DANGER
        "surface" -> ButtonNode.Variant.SURFACE
        else -> ButtonNode.Variant.PRIMARY
    }

    private fun parseBadgeVariant(raw: String?): BadgeNode.Variant = when (raw?.trim()?.lowercase()) {
        "success", "green" -> BadgeNode.Variant.SUCCESS
        "warning", "amber", "orange" -> BadgeNode.Variant.WARNING
        "danger", "red", "error" -> BadgeNode.Variant.DANGER
        "neutral", "muted", "surface" -> BadgeNode.Variant.NEUTRAL
        "gold", "yellow" -> BadgeNode.Variant.GOLD
        else -> BadgeNode.Variant.PRIMARY
    }

    /**
     * Null or blank input returns null before any resolution. Otherwise the resolved text goes to
     * HdColorSpec.parse, whose nullable result decides whether each caller uses its default.
     */
    private fun parseColor(raw: String?, ctx: DatapackExpr.EvalContext): HdColorSpec? {
        if (raw.isNullOrBlank()) return null
        return HdColorSpec.parse(DatapackExpr.resolveTemplate(raw, ctx))
    }

    /**
     * Returns null unless at least one of background, border colour, radius or shadow blur is set;
     * a colour that does not parse counts as unset. Missing parts default to transparent or zero.
     * A border colour without a border width gets width 0.75, and a positive shadow blur adds a
     * 1.5 downward offset.
     */
    private fun parseBackground(def: DatapackNodeDef, ctx: DatapackExpr.EvalContext): HdBackground? {
        val bg = parseColor(def.background, ctx)
        val borderColor = parseColor(def.borderColor, ctx)
        val radius = def.radius
        val shadowBlur = def.shadowBlur
        // Example: a node with only radius 6 gets a transparent background with radius 6, no
        // border and no shadow.
        if (bg == null && borderColor == null && radius == null && shadowBlur == null) return null
        return HdBackground(
            color = bg ?: HdColorSpec.TRANSPARENT,
            radius = radius ?: 0f,
            borderWidth = def.borderWidth ?: (if (borderColor != null) 0.75f else 0f),
            borderColor = borderColor ?: HdColorSpec.TRANSPARENT,
            shadowBlur = shadowBlur ?: 0f,
            shadowOffsetY = if ((shadowBlur ?: 0f) > 0f) 1.5f else 0f,
            shadowColor = if ((shadowBlur ?: 0f) > 0f) HdColorSpec.Fixed(0x28000000) else HdColorSpec.TRANSPARENT
        )
    }

    /**
     * The border width checks the raw borderColor field rather than its parsed result, so an
     * unparsable border colour gives width 0.75 with a transparent colour. No shadow offset or
     * shadow colour is set here.
     */
    private fun parseHoverBackground(def: DatapackNodeDef, ctx: DatapackExpr.EvalContext): HdBackground? {
        // Só há fundo de hover quando `hover_background` é declarado; raio e
        // borda vêm do próprio node.
        val bg = parseColor(def.hoverBackground, ctx) ?: return null
        val borderColor = parseColor(def.borderColor, ctx) ?: HdColorSpec.TRANSPARENT
        val radius = def.radius ?: 0f
        val borderWidth = def.borderWidth ?: (if (def.borderColor != null) 0.75f else 0f)
        val shadowBlur = def.shadowBlur ?: 0f
        return HdBackground(
            color = bg,
            radius = radius,
            borderWidth = borderWidth,
            borderColor = borderColor,
            shadowBlur = shadowBlur
        )
    }

    /**
     * Names are matched against the enum constants ignoring case, so "sparkles" finds SPARKLES; an
     * unknown name gives null, and each caller chooses its own fallback.
     */
    private fun parseIcon(raw: String?): HdIconAtlas.Icon? {
        if (raw.isNullOrBlank()) return null
        val key = raw.trim()
        return HdIconAtlas.Icon.entries.firstOrNull { it.name.equals(key, ignoreCase = true) }
    }
}
