/*
 * Builds a UI node tree from nested Kotlin calls. Each builder wraps one container node and a
 * state store that is shared across the whole tree. Leaf methods construct a node and pass it to
 * add, which attaches it at once. Container methods create their node, run the caller's block with
 * a fresh builder aimed at that node, and only then attach the finished node to their own
 * container. Because every nested builder receives the same stateStore, a scroll viewport or text
 * input placed at any depth writes to one shared store. The composite helpers card, scroll and
 * appHeader are simply preset arrangements of these primitives.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import java.util.UUID
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

/**
 * DSL builder.  Each primitive method both *constructs* the node and
 * *appends* it to the current container's children, so layout reads
 * top-to-bottom in code.  Container methods hand their configure block a
 * nested [HdBuilder] that appends into the new container.
 *
 * Built-in components (badge/button/pill/tabs/checkbox/...) live at the
 * bottom of this file.  Custom components can be added as a new node
 * class plus an extension on `HdBuilder` that calls [add].
 */
@HdDslMarker
class HdBuilder internal constructor(
    private val container: HdContainerNode,
    val stateStore: HdStateStore
) {
    /** Append an arbitrary node (advanced / plugin extension escape hatch). */
    fun <T : HdNode> add(node: T, configure: T.() -> Unit = {}): T {
        // The configure block runs before the node is attached, so the container never holds a
        // half-configured node. If configure throws, the node is never appended at all.
        node.configure()
        // Children end up in the container in the order their builder calls finish, which is also
        // the top-to-bottom order of the code.
        container.add(node)
        // The same instance is returned so callers can keep a handle and mutate the node later.
        return node
    }

    // ── Containers ─────────────────────────────────────────────────────────
    fun column(
        gap: Float = 0f,
        align: HdAlign = HdAlign.START,
        mainAlign: HdAlign = HdAlign.START,
        padding: HdPadding = HdPadding.ZERO,
        width: HdSizeSpec = HdSizeSpec.Wrap,
        height: HdSizeSpec = HdSizeSpec.Wrap,
        background: HdBackground? = null,
        configure: ColumnNode.(HdBuilder) -> Unit
    ): ColumnNode {
        // Gap and the two alignments go through the constructor. Padding, size specs and
        // background are mutable properties, so they are set afterwards in apply. The second
        // positional constructor argument is the one card passes by name as crossAlign, so `align`
        // here is the cross-axis alignment.
        val node = ColumnNode(gap, align, mainAlign).apply {
            this.padding = padding
            this.width = width
            this.height = height
            this.background = background
        }
        // The block gets the node as its receiver plus a child builder bound to it, so calls such
        // as `it.text(...)` land inside this column rather than in the parent.
        configure(node, HdBuilder(node, stateStore))
        // The column is attached only after configure has filled it, so the parent receives a node
        // whose children are already in place.
        container.add(node)
        return node
    }

    /**
     * Same shape as column: constructor arguments first, mutable properties next, then the block
     * with a child builder, then attachment to the parent. Only the node type differs.
     */
    fun row(
        gap: Float = 0f,
        align: HdAlign = HdAlign.START,
        mainAlign: HdAlign = HdAlign.START,
        padding: HdPadding = HdPadding.ZERO,
        width: HdSizeSpec = HdSizeSpec.Wrap,
        height: HdSizeSpec = HdSizeSpec.Wrap,
        background: HdBackground? = null,
        configure: RowNode.(HdBuilder) -> Unit
    ): RowNode {
        // As in column, padding, size specs and background are applied in apply, after the
        // constructor has taken gap and the alignments.
        val node = RowNode(gap, align, mainAlign).apply {
            this.padding = padding
            this.width = width
            this.height = height
            this.background = background
        }
        // The block must use the builder it is given, not the outer one. Calls on the outer
        // builder would append beside the row instead of inside it.
        configure(node, HdBuilder(node, stateStore))
        container.add(node)
        return node
    }

    /**
     * Unlike column and row, stack has no background parameter. A block can still assign
     * `background` on its StackNode receiver, as appHeader does for its icon badge.
     */
    fun stack(
        hAlign: HdAlign = HdAlign.START,
        vAlign: HdAlign = HdAlign.START,
        padding: HdPadding = HdPadding.ZERO,
        width: HdSizeSpec = HdSizeSpec.Wrap,
        height: HdSizeSpec = HdSizeSpec.Wrap,
        configure: StackNode.(HdBuilder) -> Unit
    ): StackNode {
        // The two alignments go to the constructor, while padding and both size specs are set as
        // properties afterwards.
        val node = StackNode(hAlign, vAlign).apply {
            this.padding = padding
            this.width = width
            this.height = height
        }
        // Children of a stack are all appended to the same StackNode in call order.
        configure(node, HdBuilder(node, stateStore))
        container.add(node)
        return node
    }

    /**
     * N-column grid with separate column and row gaps.
     */
    fun grid(
        columns: Int = 2,
        colGap: Float = 8f,
        rowGap: Float = 8f,
        padding: HdPadding = HdPadding.ZERO,
        width: HdSizeSpec = HdSizeSpec.Fill,
        configure: GridNode.(HdBuilder) -> Unit
    ): GridNode {
        // Only width is exposed, and it defaults to Fill rather than Wrap. Height is left at
        // whatever GridNode sets by default.
        val node = GridNode(columns, colGap, rowGap).apply {
            this.padding = padding
            this.width = width
        }
        // Cells go into the grid in call order. The builder does no splitting into columns itself;
        // it only appends children to the node.
        configure(node, HdBuilder(node, stateStore))
        container.add(node)
        return node
    }

    /**
     * Wrapping horizontal flex row. Children flow left-to-right, wrapping when
     * a line exceeds the row width. Useful for tag pickers, filter chips.
     */
    fun flowRow(
        hGap: Float = 6f,
        vGap: Float = 6f,
        lineAlign: HdAlign = HdAlign.START,
        crossAlign: HdAlign = HdAlign.CENTER,
        padding: HdPadding = HdPadding.ZERO,
        width: HdSizeSpec = HdSizeSpec.Fill,
        configure: FlowRowNode.(HdBuilder) -> Unit
    ): FlowRowNode {
        // Both gaps and both alignments go through the constructor. As with grid, only padding and
        // width can be set, and width defaults to Fill.
        val node = FlowRowNode(hGap, vGap, lineAlign, crossAlign).apply {
            this.padding = padding
            this.width = width
        }
        // Chips and tags appended by the block become the flow row's children in call order.
        configure(node, HdBuilder(node, stateStore))
        container.add(node)
        return node
    }

    /**
     * Collapsible section header + body. The body is also configured via the
     * normal builder DSL.
     */
    fun accordion(
        title: String,
        expanded: Boolean = false,
        subtitle: String? = null,
        icon: HdIconAtlas.Icon? = null,
        gap: Float = 6f,
        radius: Float = 9f,
        onToggle: ((Boolean) -> Unit)? = null,
        configure: AccordionNode.(HdBuilder) -> Unit
    ): AccordionNode {
        // The builder keeps no expanded state of its own. The initial `expanded` value and the
        // onToggle callback are handed straight to AccordionNode, and radius and onToggle are
        // passed by name.
        val node = AccordionNode(title, expanded, subtitle, icon, gap, radius = radius, onToggle = onToggle)
        // The body's children are appended directly into the AccordionNode, so they share one
        // child list with whatever the node itself holds.
        configure(node, HdBuilder(node, stateStore))
        container.add(node)
        return node
    }

    /**
     * Standard "list item" — leading icon + title/subtitle + optional trailing
     * text or chevron.
     */
    fun listTile(
        title: String,
        subtitle: String? = null,
        leadingIcon: HdIconAtlas.Icon? = null,
        leadingIconColor: HdColorSpec = HdColorSpec.Token("primary"),
        trailingText: String? = null,
        showChevron: Boolean = false,
        enabled: Boolean = true,
        radius: Float = 8f,
        showBackground: Boolean = true,
        onClick: (() -> Unit)? = null,
        configure: ListTileNode.(HdBuilder) -> Unit = {}
    ): ListTileNode {
        // Every display option is passed by name. onClick is assigned after construction rather
        // than through the constructor.
        val node = ListTileNode(
            title = title,
            subtitle = subtitle,
            leadingIcon = leadingIcon,
            leadingIconColor = leadingIconColor,
            trailingText = trailingText,
            showChevron = showChevron,
            enabled = enabled,
            radius = radius,
            showBackground = showBackground
        ).apply { this.onClick = onClick }
        // Because configure defaults to an empty block, a tile can be used as a plain leaf. Any
        // children a caller adds go into the ListTileNode itself.
        configure(node, HdBuilder(node, stateStore))
        container.add(node)
        return node
    }

    /**
     * "Card" — a column that comes with the theme's default surface
     * background + border + subtle elevation.
     */
    fun card(
        gap: Float = 7f,
        padding: HdPadding = HdPadding.all(10f),
        radius: Float = 10f,
        shadowBlur: Float = 6f,
        hoverHighlight: Boolean = false,
        onClick: (() -> Unit)? = null,
        configure: ColumnNode.(HdBuilder) -> Unit
    ): ColumnNode {
        // The surface colour and border come from theme tokens, so they follow the active theme.
        // The shadow uses a fixed ARGB value that stays the same whichever theme is active.
        val normalBg = HdBackground(
            color = HdColorSpec.Token("surface"),
            radius = radius,
            borderWidth = 0.85f,
            borderColor = HdColorSpec.Token("primary_border"),
            shadowBlur = shadowBlur,
            shadowOffsetY = 1.5f,
            shadowColor = HdColorSpec.Fixed(0x26000000)
        )
        // copy changes only the fill colour, so radius, border and shadow stay identical while
        // hovered. With hoverHighlight false, hoverBackground is null.
        val hover = if (hoverHighlight) normalBg.copy(color = HdColorSpec.Token("surface_hover")) else null
        // A card always fills its parent's width and stretches its children across it. There is no
        // width parameter, and the gap goes into the column constructor.
        val node = ColumnNode(gap, crossAlign = HdAlign.STRETCH).apply {
            width = HdSizeSpec.Fill
            this.padding = padding
            background = normalBg
            hoverBackground = hover
            // The click handler sits on the card column itself, so the whole panel is the click
            // target.
            this.onClick = onClick
        }
        // The block receives the card column, so content added inside it is laid out on the card's
        // surface.
        configure(node, HdBuilder(node, stateStore))
        container.add(node)
        return node
    }

    /**
     * Vertical scroll viewport. [configure] fills a full-width, stretching
     * inner column that becomes the viewport's only child.
     *
     * @param id Id under which the viewport keeps its state in [stateStore].
     */
    fun scroll(
        id: String,
        gap: Float = 8f,
        padding: HdPadding = HdPadding.ZERO,
        onNearBottom: (() -> Unit)? = null,
        configure: ColumnNode.(HdBuilder) -> Unit
    ): ScrollViewNode {
        // The viewport gets the id and the shared store so it can keep its state under that id in
        // the store. Two viewports built with the same id therefore point at the same entry.
        val scrollView = ScrollViewNode(
            scrollId = id,
            stateStore = stateStore,
            onNearBottom = onNearBottom
        ).apply {
            // Padding belongs to the viewport, while the gap belongs to the inner column created
            // next.
            this.padding = padding
        }
        // The inner column fills the viewport's width and stretches its children, so content width
        // follows the viewport. This column is not attached to the current container directly.
        val content = ColumnNode(gap, crossAlign = HdAlign.STRETCH).apply {
            width = HdSizeSpec.Fill
        }
        // configure receives the inner column and a builder bound to it, never the viewport, so
        // every child added ends up inside the one content column.
        configure(content, HdBuilder(content, stateStore))
        // The content column is added to the viewport only after it is filled, and the viewport is
        // then attached to the parent. The method returns the viewport, not the column, so code
        // that needs the column must use the block's receiver.
        scrollView.add(content)
        container.add(scrollView)
        return scrollView
    }

    // ── Built-in leaves ────────────────────────────────────────────────────
    fun text(
        text: String,
        size: Float = 10f,
        weight: HdTextLayout.Weight = HdTextLayout.Weight.REGULAR,
        color: HdColorSpec = HdColorSpec.Token("text_dark"),
        wrap: Boolean = false,
        align: HdAlign = HdAlign.START,
        fontId: String = "default",
        socialMarkup: Boolean = false,
        onHashtagClick: ((String) -> Unit)? = null,
        configure: TextNode.() -> Unit = {}
    ): TextNode = add(
        TextNode(
            text, size, weight, fontId, color, align, wrap,
            socialMarkup = socialMarkup, onHashtagClick = onHashtagClick
        ),
        configure
    )

    /**
     * Every leaf helper from here down delegates to add. Each one therefore appends as soon as it
     * is called, and returns the typed node for further tweaks through configure.
     */
    fun icon(
        icon: HdIconAtlas.Icon,
        size: Float = 14f,
        color: HdColorSpec = HdColorSpec.Token("text_dark"),
        configure: IconNode.() -> Unit = {}
    ) = add(IconNode(icon, size, color), configure)

    /**
     * Raster texture leaf — any image bound by [ResourceLocation].
     */
    fun image(
        texture: ResourceLocation,
        w: Float,
        h: Float,
        radius: Float = 0f,
        filter: HdCanvas.TextureFilter = HdCanvas.TextureFilter.LINEAR,
        configure: ImageNode.() -> Unit = {}
    ) = add(ImageNode(texture, w, h, radius = radius, filter = filter), configure)

    /**
     * App-style icon leaf for the action [id] in [theme], with [texture]
     * as the fallback art.
     */
    fun appIcon(
        theme: SmartphoneTheme,
        id: String?,
        texture: ResourceLocation,
        sizeDp: Float = 30f,
        alpha: Float = 1f,
        configure: AppIconNode.() -> Unit = {}
    ) = add(AppIconNode(theme, id, texture, sizeDp, alpha), configure)

    /**
     * Player head leaf for the player [uuid] / [name], optionally with an
     * explicit [skinUrl].
     */
    fun avatar(
        uuid: UUID,
        name: String,
        skinUrl: String? = null,
        size: Float = 26f,
        configure: PlayerAvatarNode.() -> Unit = {}
    ) = add(PlayerAvatarNode(uuid, name, skinUrl, size), configure)

    /**
     * Item icon leaf. Draws the [stack] at [size] px (default 24 = 1.5×
     * vanilla), optionally with its count.
     */
    fun itemIcon(
        stack: ItemStack,
        size: Float = 24f,
        showCount: Boolean = true,
        configure: ItemIconNode.() -> Unit = {}
    ) = add(ItemIconNode(stack, size, showCount), configure)

    /**
     * 3D model leaf — renders the model at [modelLocation] tilted by
     * [tiltXDegrees] and spinning at [spinDegreesPerSec], starting from
     * [initialAngleY].
     *
     * [fallbackStack] is the item drawn in the same slot when the model
     * cannot be used.
     */
    fun model3d(
        modelLocation: ResourceLocation,
        fallbackStack: ItemStack = ItemStack.EMPTY,
        size: Float = 44f,
        tiltXDegrees: Float = 14f,
        spinDegreesPerSec: Float = 65f,
        initialAngleY: Float = 25f,
        configure: Model3DNode.() -> Unit = {}
    ) = add(
        Model3DNode(
            modelLocation = modelLocation,
            fallbackStack = fallbackStack,
            sizeDp = size,
            tiltXDegrees = tiltXDegrees,
            spinDegreesPerSec = spinDegreesPerSec,
            initialAngleY = initialAngleY
        ),
        configure
    )

    /**
     * Animated Pokémon model preview leaf.
     */
    fun pokemonView(
        speciesId: String,
        aspects: Set<String> = emptySet(),
        size: Float = 56f,
        floatingState: FloatingState = FloatingState(),
        poseType: PoseType = PoseType.PROFILE,
        showShinyBadge: Boolean = true,
        configure: PokemonViewNode.() -> Unit = {}
    ) = add(
        PokemonViewNode(
            speciesId = speciesId,
            aspects = aspects,
            sizeDp = size,
            poseType = poseType,
            floatingState = floatingState,
            showShinyBadge = showShinyBadge
        ),
        configure
    )

    // ── App-shell primitives ───────────────────────────────────────────────
    /** Linear 0..1 fill bar with optional label. */
    fun progressBar(
        progress: Float,
        height: Float = 8f,
        label: String? = null,
        configure: ProgressBarNode.() -> Unit = {}
    ) = add(ProgressBarNode(progress, height, label = label), configure)

    /**
     * radius and fontSizeDp are passed to BadgeNode by name. The builder adds nothing beyond
     * forwarding its parameters.
     */
    fun badge(
        label: String,
        icon: HdIconAtlas.Icon? = null,
        variant: BadgeNode.Variant = BadgeNode.Variant.PRIMARY,
        fontSizeDp: Float = 7.8f,
        radius: Float = 9f,
        configure: BadgeNode.() -> Unit = {}
    ) = add(BadgeNode(label, icon, variant, radius = radius, fontSizeDp = fontSizeDp), configure)

    /**
     * The value and maxValue (default 255) are forwarded without any clamping here. For example,
     * value 300 with the default maximum reaches StatBarNode unchanged.
     */
    fun statBar(
        label: String,
        value: Float,
        maxValue: Float = 255f,
        valueText: String? = null,
        fillColor: HdColorSpec = HdColorSpec.Token("primary"),
        configure: StatBarNode.() -> Unit = {}
    ) = add(
        StatBarNode(label, value, maxValue, valueText, fillColor = fillColor),
        configure
    )

    /**
     * The icon defaults to INFO; passing null leaves the empty state without an icon. The action
     * label, icon and callback are forwarded separately.
     */
    fun emptyState(
        title: String,
        description: String? = null,
        icon: HdIconAtlas.Icon? = HdIconAtlas.Icon.INFO,
        iconColor: HdColorSpec = HdColorSpec.Token("primary"),
        actionLabel: String? = null,
        actionIcon: HdIconAtlas.Icon? = null,
        onAction: (() -> Unit)? = null,
        configure: EmptyStateNode.() -> Unit = {}
    ) = add(
        EmptyStateNode(
            title = title,
            description = description,
            icon = icon,
            iconColor = iconColor,
            actionLabel = actionLabel,
            actionIcon = actionIcon,
            onAction = onAction
        ),
        configure
    )

    // ── Built-in components ────────────────────────────────────────────────
    fun button(
        label: String = "",
        icon: HdIconAtlas.Icon? = null,
        variant: ButtonNode.Variant = ButtonNode.Variant.PRIMARY,
        fontSizeDp: Float = 9.5f,
        radius: Float = 9f,
        enabled: Boolean = true,
        onClick: (() -> Unit)? = null,
        configure: ButtonNode.() -> Unit = {}
    ) = add(ButtonNode(label, icon, variant, fontSizeDp = fontSizeDp, radius = radius, enabled = enabled)
        .apply { this.onClick = onClick }, configure)

    /**
     * As with button and listTile, the click handler is assigned after construction rather than
     * through the constructor.
     */
    fun pill(
        label: String,
        icon: HdIconAtlas.Icon? = null,
        active: Boolean = false,
        onClick: (() -> Unit)? = null,
        configure: PillNode.() -> Unit = {}
    ) = add(PillNode(label, icon, active).apply { this.onClick = onClick }, configure)

    /**
     * onSelect is required, because tabs are only useful when selection is reported back; selectedId
     * decides which item draws as active.
     */
    fun tabs(
        items: List<TabsNode.TabItem>,
        selectedId: String,
        style: TabsNode.Style = TabsNode.Style.BOTTOM_NAV,
        onSelect: (String) -> Unit,
        configure: TabsNode.() -> Unit = {}
    ) = add(TabsNode(items, selectedId, style, onSelect), configure)

    /**
     * `checked` is the value to draw for this build, and onToggle is required, unlike switch where
     * it is optional.
     */
    fun checkbox(
        label: String,
        checked: Boolean,
        enabled: Boolean = true,
        fontSize: Float = 8.8f,
        onToggle: (Boolean) -> Unit,
        configure: CheckboxNode.() -> Unit = {}
    ) = add(CheckboxNode(label, checked, enabled, fontSize, onToggle), configure)

    /**
     * Everything is passed by name, and fontSize is renamed to fontSizeDp on the node. With
     * onToggle left null, the switch has no callback to report changes to.
     */
    fun switch(
        label: String = "",
        checked: Boolean = false,
        enabled: Boolean = true,
        fontSize: Float = 9f,
        labelOnLeft: Boolean = true,
        onToggle: ((Boolean) -> Unit)? = null,
        configure: SwitchNode.() -> Unit = {}
    ) = add(
        SwitchNode(
            label = label,
            checked = checked,
            enabled = enabled,
            fontSizeDp = fontSize,
            labelOnLeft = labelOnLeft,
            onToggle = onToggle
        ),
        configure
    )

    /**
     * step defaults to 0. min, max and step are forwarded without checks, so the builder does not
     * enforce min below max.
     */
    fun slider(
        value: Float,
        min: Float = 0f,
        max: Float = 1f,
        step: Float = 0f,
        label: String = "",
        showValue: Boolean = true,
        valueFormat: ((Float) -> String)? = null,
        enabled: Boolean = true,
        onChange: ((Float) -> Unit)? = null,
        configure: SliderNode.() -> Unit = {}
    ) = add(
        SliderNode(
            value = value,
            min = min,
            max = max,
            step = step,
            label = label,
            showValue = showValue,
            valueFormat = valueFormat,
            enabled = enabled,
            onChange = onChange
        ),
        configure
    )

    /**
     * The defaults give a range of 0 to 100 in steps of 1. As with slider, the range and step are
     * passed through unchecked.
     */
    fun numberStepper(
        value: Float,
        min: Float = 0f,
        max: Float = 100f,
        step: Float = 1f,
        label: String = "",
        enabled: Boolean = true,
        valueFormat: ((Float) -> String)? = null,
        onChange: ((Float) -> Unit)? = null,
        configure: NumberStepperNode.() -> Unit = {}
    ) = add(
        NumberStepperNode(
            value = value,
            min = min,
            max = max,
            step = step,
            label = label,
            enabled = enabled,
            valueFormat = valueFormat,
            onChange = onChange
        ),
        configure
    )

    /**
     * selectedId decides which option is shown as chosen. onSelect is optional here, unlike tabs
     * where it is required.
     */
    fun segmentedControl(
        options: List<SegmentedControlNode.Option>,
        selectedId: String,
        enabled: Boolean = true,
        onSelect: ((String) -> Unit)? = null,
        configure: SegmentedControlNode.() -> Unit = {}
    ) = add(
        SegmentedControlNode(
            options = options,
            selectedId = selectedId,
            enabled = enabled,
            onSelect = onSelect
        ),
        configure
    )

    /**
     * Editable text primitive. Persists into [HdStateStore] under [inputId] — see [TextInputNode].
     */
    fun textInput(
        inputId: String,
        placeholder: String = "",
        initialText: String = "",
        maxLength: Int = 280,
        multiline: Boolean = false,
        showCounter: Boolean = false,
        onChange: ((String) -> Unit)? = null,
        onSubmit: ((String) -> Unit)? = null,
        configure: TextInputNode.() -> Unit = {}
    ) = add(
        TextInputNode(
            inputId = inputId,
            stateStore = stateStore,
            placeholder = placeholder,
            initialText = initialText,
            maxLength = maxLength,
            multiline = multiline,
            showCounter = showCounter,
            onChange = onChange,
            onSubmit = onSubmit
        ),
        configure
    )

    /**
     * Without a weight the spacer is a fixed w by h box. With a weight, which axis becomes
     * flexible depends on the type of the container this builder appends into.
     */
    fun spacer(w: Float = 0f, h: Float = 0f, weight: Float? = null): SpacerNode {
        val node = SpacerNode(w, h)
        if (weight != null) {
            // Convert into a flex spacer when given a weight.
            val parent = container
            // For example, spacer(weight = 1f) in a row gets width Weight(1f) and keeps height 0.
            // In a column it gets a weighted height instead. In a stack, grid or any other
            // container, both axes become Weight(1f).
            if (parent is RowNode) node.width = HdSizeSpec.Weight(weight)
            else if (parent is ColumnNode) node.height = HdSizeSpec.Weight(weight)
            else { node.width = HdSizeSpec.Weight(weight); node.height = HdSizeSpec.Weight(weight) }
        }
        // The spacer is appended through add with its default empty configure block.
        return add(node)
    }

    /**
     * Standard horizontal/vertical hairline divider. The default colour is
     * a translucent `primary_border`.
     *
     * Vertical mode is for use inside a [row] when a tall thin rule is
     * needed between side-by-side cells.
     */
    fun divider(
        thickness: Float = 0.8f,
        color: HdColorSpec = HdColorSpec.Token("primary_border", 0.35f),
        vertical: Boolean = false
    ) = add(DividerNode(thickness, color, vertical))

    /**
     * Standard top-of-screen header — an inset surface panel with an
     * optional icon badge + bold title + optional muted subtitle, a
     * trailing slot for action buttons / status pills and an optional
     * bottom slot for tabs / sub-bars.
     *
     * Both [bottomContent] and [trailing] follow the standard
     * [HdBuilder] DSL.
     */
    fun appHeader(
        title: String,
        subtitle: String? = null,
        icon: HdIconAtlas.Icon? = null,
        accent: HdColorSpec = HdColorSpec.Token("primary"),
        horizontalMargin: Float = 7f,
        bottomContent: (ColumnNode.(HdBuilder) -> Unit)? = null,
        trailing: RowNode.(HdBuilder) -> Unit = {}
    ): ColumnNode = column(
        padding = HdPadding.only(6f, horizontalMargin, 2f, horizontalMargin),
        width = HdSizeSpec.Fill
    ) { wrap ->
        wrap.column(
            gap = 5f,
            padding = HdPadding.symmetric(8f, 5.5f),
            width = HdSizeSpec.Fill,
            background = HdBackground(
                color = HdColorSpec.Token("surface"),
                radius = 12f,
                borderWidth = 0.85f,
                borderColor = HdColorSpec.Token("primary_border"),
                shadowBlur = 6f,
                shadowOffsetY = 2f,
                shadowColor = HdColorSpec.Fixed(0x28000000)
            )
        ) { card ->
            card.row(
                gap = 6.5f,
                align = HdAlign.CENTER,
                width = HdSizeSpec.Fill
            ) { hb ->
                if (icon != null) {
                    // A fixed 22 by 22 centred box holds the badge. Its background is assigned on
                    // the StackNode receiver because stack takes no background parameter. A Token
                    // accent is reused by name with alpha 0.16, while a Fixed accent has its ARGB
                    // alpha multiplied by 0.16.
                    hb.stack(
                        hAlign = HdAlign.CENTER,
                        vAlign = HdAlign.CENTER,
                        width = HdSizeSpec.Fixed(22f),
                        height = HdSizeSpec.Fixed(22f)
                    ) { icBox ->
                        background = HdBackground(
                            color = when (accent) {
                                is HdColorSpec.Token -> HdColorSpec.Token(accent.name,
                                    0.16f)
                                is HdColorSpec.Fixed -> HdColorSpec.Fixed(
                                    HdColors.multiplyAlpha(accent.argb,
                                        0.16f)
                                )
                            },
                            radius = 11f
                        )
                        // The 12px glyph is drawn in the full-strength accent colour over the
                        // faint tint of the same accent.
                        icBox.icon(icon, size = 12f, color = accent)
                    }
                }
                // Weight(1f) lets the title column take all the row width left over, which pushes
                // whatever trailing adds to the far end of the row.
                hb.column(gap = 0.5f, width = HdSizeSpec.Weight(1f)) { tb ->
                    tb.text(title, size = 10.4f, weight = HdTextLayout.Weight.BOLD,
                        color = HdColorSpec.Token("text_dark"))
                    // isNullOrBlank means a subtitle made only of whitespace is treated the same
                    // as null and no line is drawn.
                    if (!subtitle.isNullOrBlank()) {
                        // The smart cast from the check above lets subtitle be passed as a
                        // non-null String.
                        tb.text(subtitle, size = 7.4f,
                            color = HdColorSpec.Token("text_dark_muted"))
                    }
                }
                // trailing runs with the header row as its receiver and the row's builder, so its
                // buttons and pills are appended after the title column inside the same row.
                trailing(hb)
            }
            // bottomContent receives the surface panel column as its receiver and the card
            // builder, so tabs or sub-bars land below the title row inside the panel. When it is
            // null, nothing more is added.
            bottomContent?.invoke(this, card)
        }
    }
}
