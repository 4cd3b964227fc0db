/*
 * Renders a phone-shaped HD screen by rebuilding an HdNode tree from the subclass's buildContent
 * on every frame and laying it out in DP inside the phone's screen rect. It then paints, in order,
 * the shell, the content, an optional modal, a toast, a tooltip and the battery. render stores the
 * arranged content and modal trees, the modal box and close bounds, and the back-button bounds in
 * fields. The mouse handlers hit-test against those fields, so input acts on the layout of the
 * most recently drawn frame. A node that accepts a mouse-down is remembered, and drags and the
 * release go to it. Key and character input reach handlers registered in the shared HdStateStore,
 * while init and removed set and clear the smartphone context in SmartphoneHelper.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.client.gui.SmartphoneBatteryRenderer
import com.selvomex.cobblemon_smartphone.client.gui.SmartphoneScreen
import com.selvomex.cobblemon_smartphone.energy.getEnergy
import com.selvomex.cobblemon_smartphone.energy.getMaxEnergy
import com.selvomex.cobblemon_smartphone.energy.isInfiniteEnergy
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.skin.SmartphoneSkinHelper
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeHelper
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import org.lwjgl.glfw.GLFW

/**
 * Base class for standalone smartphone-themed HD screens.
 *
 * Lifecycle per frame (render):
 *   1. build node tree ([buildContent] into a [ColumnNode] root, via [hdColumn])
 *   2. measure + arrange the root into the phone screen rect
 *   3. draw the phone shell (wallpaper + frame, or the freeform backdrop)
 *   4. render tree ([HdNode.render])
 *   5. overlay the modal node tree if [buildModal] returns one
 *   6. overlay the toast
 *   7. draw the tooltip of the topmost node under the cursor that has one
 *   8. draw the legacy battery indicator
 *
 * Interaction is routed by DP-space hit testing: mouse-down and scroll walk the hit path
 * topmost-first and the first node returning `true` from the matching callback wins; drags and
 * releases go to the node that took the mouse-down.
 *
 * Subclasses:
 *  - implement [buildContent] to describe their view,
 *  - optionally override [buildModal] to describe modal overlays.
 */
abstract class HdPhoneScreen(
    protected val color: SmartphoneColor,
    protected val smartphoneStack: ItemStack? = null,
    title: Component = Component.literal("Smartphone"),
    private val scaleOverride: Float? = null,
    private val styleOverride: HdUiStyle? = null,
) : Screen(title) {

    /**
     * What frame geometry the screen renders.
     *  - [Compact]/[Large]: phone skin texture + canonical classic bezel rects; the shell also
     *    draws the top bezel back button and the legacy battery.
     *  - [Free]: freeform viewport — an empty backdrop panel with its own dimensions.
     */
    sealed interface ViewportMode {
        /** Native compact phone skin, 262×414 viewport, screen rect (40,48)..(222,388). */
        data object Compact : ViewportMode
        /** Native large phone skin, 422×414 viewport, screen rect (40,48)..(382,388). */
        data object Large : ViewportMode

        /**
         * Freeform panel with explicit [widthDp]×[heightDp] and corner rounding; paints a
         * backdrop rect instead of phone art.
         */
        data class Free(
            val widthDp: Float,
            val heightDp: Float,
            val cornerRadius: Float = 16f,
            val backdropColor: HdColorSpec = HdColorSpec.Token("surface"),
            val borderColor: HdColorSpec = HdColorSpec.Token("primary_border"),
        ) : ViewportMode
    }

    /** Description of an in-screen modal: a centered rounded card over a dimmed backdrop. */
    data class ModalSpec(
        val title: String,
        val widthDp: Float = 264f,
        val onDismiss: () -> Unit,
        val buildBody: (HdBuilder) -> Unit,
    )

    /** Defaults to the large phone skin; subclasses override it to pick another mode. */
    protected open val viewportMode: ViewportMode = ViewportMode.Large
    /**
     * Read only by renderTopBezel; when false the button is not drawn and its hit bounds become
     * EMPTY, so the back check in mouseClicked matches nothing.
     */
    protected open val showBezelBackButton: Boolean = true
    /**
     * The battery is also drawn only outside Free mode and only while energy is enabled in the
     * config.
     */
    protected open val showBezelBattery: Boolean = true
    protected open val showBezelHdBadge: Boolean = false
    /**
     * Painted inside the screen-rect clip beneath the content, and skipped when its resolved alpha
     * byte is zero.
     */
    protected open val screenBackdropOverride: HdColorSpec? = null

    /** Optional overrides for the shell frame and wallpaper textures. */
    protected open val frameOverride: ResourceLocation? = null
    /**
     * An override wallpaper still goes through the resource check in renderShellAndWallpaper and
     * falls back to the theme default if missing; frameOverride is used without that check.
     */
    protected open val wallpaperOverride: ResourceLocation? = null

    // ── framework state ───────────────────────────────────────────────────

    val stateStore = HdStateStore()

    /**
     * Root of the last rendered content tree; while it is null, mouseClicked falls back to the
     * superclass.
     */
    private var rootNode: HdNode? = null
    /**
     * Modal tree of the last frame, or null; when set, scroll input is routed to it instead of
     * rootNode.
     */
    private var modalRootNode: HdNode? = null
    /**
     * Written only by buildModalNode and reset to EMPTY by render when no modal is described.
     */
    private var activeModalCloseBounds: HdBounds = HdBounds.EMPTY
    /**
     * Clicks outside this box while a modal is open dismiss the modal.
     */
    private var activeModalBoxBounds: HdBounds = HdBounds.EMPTY
    /**
     * Written only by renderTopBezel, which render does not call in Free mode.
     */
    private var activeBackBounds: HdBounds = HdBounds.EMPTY
    /**
     * Node that accepted the last mouse-down; it receives drags and the release and is cleared on
     * release.
     */
    private var activeDraggedNode: HdNode? = null

    /**
     * Resolved on every access, so a theme change shows on the next frame or event without
     * reopening the screen.
     */
    protected val currentTheme: SmartphoneTheme
        get() = SmartphoneThemeHelper.resolveCurrentTheme(smartphoneStack)

    /** The game keeps running behind the phone. */
    override fun isPauseScreen(): Boolean = false

    /**
     * Publishes the phone stack and color as the shared helper context while this screen is open,
     * and loads text layout resources before the first measure.
     */
    override fun init() {
        SmartphoneHelper.contextSmartphone = smartphoneStack
        SmartphoneHelper.contextColor = color
        minecraft?.resourceManager?.let { HdTextLayout.ensureResourcesLoaded(it) }
    }

    /**
     * Clears the shared context before the superclass teardown, so nothing keeps pointing at this
     * phone after the screen closes.
     */
    override fun removed() {
        SmartphoneHelper.contextSmartphone = null
        SmartphoneHelper.contextColor = null
        super.removed()
    }

    // ── subclass API ──────────────────────────────────────────────────────

    /** Describe the screen content inside the phone screen rect. */
    protected abstract fun buildContent(theme: SmartphoneTheme, builder: HdBuilder)

    /** Describe a modal overlay over the current view — return null for none. */
    protected open fun buildModal(theme: SmartphoneTheme): ModalSpec? = null

    /** Top-bezel back press — default returns to the home screen. */
    protected open fun onBackPressed() {
        // Replaces this screen with the classic home screen, opened with the same color and stack.
        val client = Minecraft.getInstance()
        client.setScreen(SmartphoneScreen(color, smartphoneStack))
    }

    /**
     * Delegates to the state store; render draws the current toast each frame while its alpha is
     * above 0.01.
     */
    fun showToast(
        message: String,
        kind: HdStateStore.ToastKind = HdStateStore.ToastKind.INFO,
        icon: HdIconAtlas.Icon? = null,
        durationMs: Long = 2600L,
    ) = stateStore.showToast(message, kind, icon, durationMs)

    // ── geometry ──────────────────────────────────────────────────────────

    protected fun currentStyle(): HdUiStyle = styleOverride ?: HdUiPreferences.uiStyle

    /**
     * Recomputes the DP mapping from the live window size and GUI scale on each call, so window
     * resizes and Ctrl+wheel scale changes take effect at once; the constructor scale wins over
     * the user preference.
     */
    protected fun currentViewport(): HdViewport {
        val client = Minecraft.getInstance()
        val window = client.window
        val (dw, dh) = designSize()
        return HdViewport.compute(
            windowWidth = window.width,
            windowHeight = window.height,
            guiScale = window.guiScale,
            designWidth = dw,
            designHeight = dh,
            userScale = scaleOverride ?: HdUiPreferences.userScale,
        )
    }

    /** Full shell size in DP. */
    protected fun designSize(): Pair<Float, Float> = when (val mode = viewportMode) {
        // Both phone shells are 414 DP tall and differ only in width.
        ViewportMode.Compact -> 262f to 414f
        ViewportMode.Large -> 422f to 414f
        is ViewportMode.Free -> mode.widthDp to mode.heightDp
    }

    /** Screen rect of the embedded phone, in DP coordinates relative to the shell. */
    protected fun screenRectDp(): HdBounds = when (val mode = viewportMode) {
        // Both phone modes inset the screen 40 DP from the left and 48 from the top; width is
        // shell width minus 80 (262-80=182, 422-80=342), and height 340 leaves a 26 DP bottom
        // bezel (48+340=388 of 414).
        ViewportMode.Compact -> HdBounds(40f, 48f, 182f, 340f)
        ViewportMode.Large -> HdBounds(40f, 48f, 342f, 340f)
        is ViewportMode.Free -> HdBounds(0f, 0f, mode.widthDp, mode.heightDp)
    }

    // ── frame loop ────────────────────────────────────────────────────────

    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Viewport, theme and style are resolved once and reused for layout, drawing and the mouse
        // conversion.
        val viewport = currentViewport()
        val theme = currentTheme
        val style = currentStyle()
        // Set globally before measuring so any text layout done by nodes this frame uses the
        // current style.
        HdTextLayout.activeStyle = style

        // The cursor is converted once from GUI pixels to shell-relative DP, so hover, hit testing
        // and tooltip placement share coordinates.
        val mx = viewport.mcGuiMouseToDpX(mouseX.toDouble())
        val my = viewport.mcGuiMouseToDpY(mouseY.toDouble())

        // 1-2. build + measure + arrange
        val screenRect = screenRectDp()
        // The tree is rebuilt from scratch each frame; anything that must survive between frames
        // lives in stateStore, which every builder receives.
        val root = hdColumn(stateStore, width = HdSizeSpec.Fill, height = HdSizeSpec.Fill) { b ->
            buildContent(theme, b)
        }
        val measureCtx = HdMeasureContext(viewport.scale, theme.colors)
        // Measure must run before arrange, which uses the measured sizes; in Compact mode Fill
        // resolves here to 182×340.
        root.measure(measureCtx, screenRect.width, screenRect.height)
        root.arrange(screenRect.x, screenRect.y, screenRect.width, screenRect.height)
        // Kept for the mouse handlers, which run between frames.
        rootNode = root

        // The modal is asked for on every frame, so closing it only needs buildModal to start
        // returning null.
        val modalSpec = buildModal(theme)
        val modalNode = modalSpec?.let { spec ->
            buildModalNode(spec, theme, measureCtx, screenRect)
        }
        // Only buildModalNode writes these bounds, so they are cleared here once no modal is
        // described.
        if (modalSpec == null) {
            activeModalBoxBounds = HdBounds.EMPTY
            activeModalCloseBounds = HdBounds.EMPTY
        }
        modalRootNode = modalNode

        // hover resolution: topmost node with an id under the cursor
        val activeTree = modalNode ?: root
        // With a modal open only the modal tree is hit-tested, so content underneath gets no
        // hover.
        val hitPath = mutableListOf<HdNode>()
        activeTree.hitTest(mx, my, hitPath)
        // The hit path runs from outermost to topmost, so the last node carrying an id is the
        // topmost hovered one.
        val hovered = hitPath.lastOrNull { it.id != null }
        stateStore.hoveredId = hovered?.id

        // begin and end bracket all DP drawing; the finally block runs end even if a node throws
        // while rendering.
        val canvas = HdCanvas(viewport, style)
        canvas.begin(graphics)
        try {
            // 3. phone shell (wallpaper + frame textures, or the freeform backdrop)
            renderShellAndWallpaper(canvas, theme, screenRect)

            // top bezel over the frame: back button
            if (viewportMode !is ViewportMode.Free) {
                // Drawn outside the clip below because the bezel lies above the screen rect (it
                // starts at y 27, the screen at 48).
                renderTopBezel(canvas, theme, screenRect, mx, my)
            }

            // 4-6. content clipped to the screen rect
            val renderCtx = HdRenderContext(canvas, graphics, theme.colors, stateStore, mx, my, modalNode != null)
            // Everything inside is clipped to the screen rect, so content, dim layer and toast
            // cannot paint over the bezel.
            canvas.clipped(screenRect.x, screenRect.y, screenRect.width, screenRect.height) {
                // optional override backdrop (e.g. black screen)
                screenBackdropOverride?.let { bg ->
                    val color = bg.resolve(theme.colors)
                    // Shifts out the top byte of the ARGB color, so a fully transparent override
                    // draws nothing.
                    if (color ushr 24 and 0xFF > 0) {
                        canvas.rect(screenRect.x, screenRect.y, screenRect.width, screenRect.height, color)
                    }
                }
                root.render(renderCtx)

                // The modal card is drawn after the dim layer so the card itself is not dimmed.
                if (modalNode != null) {
                    // dim backdrop above everything, then the modal card
                    canvas.rect(
                        screenRect.x, screenRect.y, screenRect.width, screenRect.height,
                        0x9907101C.toInt(),
                    )
                    modalNode.render(renderCtx)
                }

                // 6. toast
                stateStore.currentToast()?.let { toast -> renderToastDp(canvas, theme, screenRect, toast) }
            }

            // 7. tooltip of the topmost node under the cursor that has one; none while a modal is open
            if (modalNode == null) {
                // Reversed so the innermost node's tooltip wins over any ancestor's.
                val tip = hitPath.asReversed().firstNotNullOfOrNull { it.tooltip }
                if (!tip.isNullOrBlank()) {
                    renderTooltipDp(canvas, screenRect, tip, mx, my)
                }
            }
        } finally {
            // Always closes the canvas, including when drawing above failed.
            canvas.end()
        }

        // 8. legacy battery (its hover tooltip is skipped while a modal is open)
        if (viewportMode !is ViewportMode.Free && showBezelBattery && CobblemonSmartphone.config.energy.enableEnergy) {
            // Battery renderer works in legacy texture pixels; scale the texture size onto the shell.
            val isLarge = viewportMode == ViewportMode.Large
            // Legacy textures are 131 or 211 pixels wide and 207 tall; dividing the shell size by
            // them gives DP per texture pixel, here 262/131 = 422/211 = 414/207 = 2, which
            // toMcGuiScale turns into GUI units.
            val texW = if (isLarge) 211f else 131f
            val texH = 207f
            val (dw, dh) = designSize()
            val sx = viewport.toMcGuiScale(dw / texW)
            val sy = viewport.toMcGuiScale(dh / texH)
            // Origin of the shell in GUI coordinates, so the battery renderer can draw at its own
            // 0,0.
            val ox = viewport.toMcGuiX(0f)
            val oy = viewport.toMcGuiY(0f)
            // Push and pop keep this translation and scale from affecting later draws.
            graphics.pose().pushPose()
            graphics.pose().translate(ox, oy, 0f)
            graphics.pose().scale(sx, sy, 1f)
            SmartphoneBatteryRenderer.render(graphics, 0, 0, isLarge, smartphoneStack)
            graphics.pose().popPose()

            if (modalNode == null) {
                // Check hover and render tooltip on top of everything
                // Convert mx, my to texture pixels
                val texMouseX = (mx / (dw / texW)).toInt()
                val texMouseY = (my / (dh / texH)).toInt()

                if (SmartphoneBatteryRenderer.isHovered(0, 0, texMouseX, texMouseY, isLarge)) {
                    val phone = SmartphoneBatteryRenderer.resolveSmartphone(smartphoneStack)
                    if (phone != null) {
                        val current = getEnergy(phone)
                        val max = getMaxEnergy(phone)
                        val isInfinite = isInfiniteEnergy(phone)
                        val tooltip: MutableComponent = if (isInfinite) {
                            Component.translatable("tooltip.cobblemon_smartphone.energy_rotom_infinite")
                        } else {
                            // Integer percent truncated toward zero, so 750 of 1000 gives 75; a
                            // max of 0 yields 0 instead of dividing by zero.
                            val percent = if (max > 0) (current.toDouble() / max * 100).toInt() else 0
                            Component.translatable(
                                "tooltip.cobblemon_smartphone.energy_status",
                                "%,d".format(current),
                                "%,d".format(max),
                                percent
                            )
                        }
                        // Uses the raw GUI mouse coordinates because this tooltip is drawn by the
                        // vanilla renderer, outside the DP canvas.
                        graphics.renderTooltip(font, tooltip, mouseX, mouseY)
                    }
                }
            }
        }
    }

    /**
     * Builds the modal card with a header row, a divider and the spec's body, centers it in the
     * screen rect, and records its box and close bounds for mouseClicked.
     */
    private fun buildModalNode(spec: ModalSpec, theme: SmartphoneTheme, ctx: HdMeasureContext, screenRect: HdBounds): HdNode {
        // Keeps 12 DP of margin on each side but never goes below 120; in Compact (width 182) maxW
        // is 158, so the default 264 shrinks to 158.
        val maxW = (screenRect.width - 24f).coerceAtLeast(120f)
        val modalW = spec.widthDp.coerceAtMost(maxW)
        val container = ColumnNode().apply {
            width = HdSizeSpec.Fixed(modalW)
            height = HdSizeSpec.Wrap
            background = HdBackground(
                color = HdColorSpec.Token("surface", 0.9f),
                borderColor = HdColorSpec.Token("primary_border"),
                radius = 12f,
                borderWidth = 3f,
                shadowBlur = 13f,
                shadowColor = HdColorSpec.Fixed(0x60000000),
            )
        }
        // Header and divider go into the container first, so the body added later sits beneath
        // them.
        val b = HdBuilder(container, stateStore)
        with(b) {
            // header
            row(align = HdAlign.CENTER, padding = HdPadding.symmetric(12f, 8.5f), width = HdSizeSpec.Fill) { hb ->
                hb.text(spec.title, 10.6f, HdTextLayout.Weight.BOLD, HdColorSpec.Token("text_dark")) {
                    // Weight 1 lets the title take the rest of the row, pushing the close icon to
                    // the right edge.
                    width = HdSizeSpec.Weight(1f)
                }
                // Only drawn; clicks on it are caught through activeModalCloseBounds, not by this
                // node.
                hb.icon(HdIconAtlas.Icon.CLOSE, 11.5f, HdColorSpec.Token("text_dark_muted"))
            }
            divider(0.8f, HdColorSpec.Token("primary_border", 0.45f))
        }
        // body, filled by the modal's builder
        val body = ColumnNode(6f, HdAlign.STRETCH).apply {
            width = HdSizeSpec.Fill
            padding = HdPadding.all(12f)
        }
        // The spec's builder fills the body before it is attached, so the body follows the header
        // and divider.
        spec.buildBody(HdBuilder(body, stateStore))
        container.add(body)
        // Allows up to the screen height minus 24 (at least 80); the Wrap height then uses only
        // what the content needs.
        container.measure(ctx, modalW, (screenRect.height - 24f).coerceAtLeast(80f))
        // Centered from measured sizes: a 158 DP card in a rect at x 40 with width 182 lands at x
        // 40 + 12 = 52.
        val x = screenRect.x + (screenRect.width - container.measuredWidth) * 0.5f
        val y = screenRect.y + (screenRect.height - container.measuredHeight) * 0.5f
        container.arrange(x, y, container.measuredWidth, container.measuredHeight)
        activeModalBoxBounds = container.bounds
        // A 24×24 square inset 4 DP from the card's top and right edges, covering the header's
        // close icon.
        activeModalCloseBounds = HdBounds(
            x = container.bounds.right - 28f,
            y = container.bounds.y + 4f,
            width = 24f,
            height = 24f,
        )
        return container
    }

    /**
     * Free mode paints a shadowed rounded panel; the phone modes draw the wallpaper and then the
     * frame on top, both stretched over the whole shell.
     */
    private fun renderShellAndWallpaper(canvas: HdCanvas, theme: SmartphoneTheme, screenRect: HdBounds) {
        val (dw, dh) = designSize()
        when (val mode = viewportMode) {
            is ViewportMode.Free -> {
                canvas.shadow(0f, 0f, dw, dh, mode.cornerRadius, 14f, 4f, color = 0x55000000)
                canvas.rect(
                    0f, 0f, dw, dh,
                    mode.backdropColor.resolve(theme.colors),
                    mode.cornerRadius,
                    1f,
                    mode.borderColor.resolve(theme.colors),
                )
            }
            ViewportMode.Compact -> {
                val resources = Minecraft.getInstance().resourceManager
                val wallTex = wallpaperOverride ?: theme.wallpaper
                // A missing wallpaper resource falls back to the theme default instead of drawing
                // a missing texture.
                val wallpaperToUse = if (resources.getResource(wallTex).isPresent) wallTex else SmartphoneTheme.DEFAULT_WALLPAPER
                val frameTex = frameOverride
                    ?: SmartphoneSkinHelper.resolveFrameTexture(smartphoneStack, theme, color)
                // NEAREST filtering keeps the pixel-art textures sharp when scaled up.
                canvas.texture(wallpaperToUse, 0f, 0f, dw, dh, filter = HdCanvas.TextureFilter.NEAREST)
                canvas.texture(frameTex, 0f, 0f, dw, dh, filter = HdCanvas.TextureFilter.NEAREST)
            }
            ViewportMode.Large -> {
                val resources = Minecraft.getInstance().resourceManager
                // Same steps as Compact, but with the large wallpaper and frame textures and the
                // large default wallpaper.
                val wallTex = wallpaperOverride ?: theme.getLargeWallpaperTexture()
                val wallpaperToUse = if (resources.getResource(wallTex).isPresent) wallTex else SmartphoneTheme.DEFAULT_LARGE_WALLPAPER
                val frameTex = frameOverride
                    ?: SmartphoneSkinHelper.resolveLargeFrameTexture(smartphoneStack, theme, color)
                canvas.texture(wallpaperToUse, 0f, 0f, dw, dh, filter = HdCanvas.TextureFilter.NEAREST)
                canvas.texture(frameTex, 0f, 0f, dw, dh, filter = HdCanvas.TextureFilter.NEAREST)
            }
        }
    }

    private fun renderTopBezel(canvas: HdCanvas, theme: SmartphoneTheme, screenRect: HdBounds, mx: Float, my: Float) {
        val c = theme.colors
        val bezelY = 27f
        if (showBezelBackButton) {
            val backX = screenRect.x + 5f
            // Compact places the button 4 DP lower than Large: y 33 versus 29.
            val backY = if (viewportMode == ViewportMode.Compact) bezelY + 6f else bezelY + 2f
            val backBounds = HdBounds(backX, backY, 50f, 15f)
            // Recorded while drawing, so mouseClicked hits exactly what was painted this frame.
            activeBackBounds = backBounds
            val hovered = backBounds.contains(mx, my)
            // Back hover pill.
            if (hovered) {
                canvas.rect(backBounds.x, backBounds.y, backBounds.width, backBounds.height, 0x26FFFFFF, radius = 5f)
            }
            // Leading arrow characters and spaces are trimmed from the translated label because
            // the BACK icon is drawn in front of it.
            val backLabel = Component.translatable("cobblemon_smartphone.social.back")
                .string
                .trimStart('<', '«', ' ')
            canvas.icon(
                HdIconAtlas.Icon.BACK,
                backBounds.x + 2f, backBounds.y + 2f, 11f,
                color = if (hovered) c.gold else c.textPrimary,
            )
            canvas.text(
                backLabel,
                backBounds.x + 14f, backBounds.y + 3f, 8.8f,
                color = if (hovered) c.gold else c.textPrimary,
                weight = HdTextLayout.Weight.BOLD,
            )
        } else {
            activeBackBounds = HdBounds.EMPTY
        }
    }

    /**
     * Wraps the tip to a capped width, then places the box below and right of the cursor, moving
     * it above the cursor when it would overflow the bottom.
     */
    private fun renderTooltipDp(canvas: HdCanvas, screenRect: HdBounds, tip: String, mx: Float, my: Float) {
        val tipSize = 8.6f
        val tipWeight = HdTextLayout.Weight.MEDIUM
        val padX = 7f
        val padY = 4.5f
        val lineSpacing = 1.5f
        // Caps the box at 220 DP and at the screen width minus 12; in Compact that is min(170,
        // 220) = 170, so text wraps at 170 - 14 = 156 DP.
        val maxW = minOf(screenRect.width - 12f, 220f).coerceAtLeast(40f)
        val maxTextW = (maxW - padX * 2f).coerceAtLeast(16f)
        // If wrapping returns nothing, the raw tip becomes the single line, so maxOf below never
        // sees an empty list.
        val wrapped = HdTextLayout.wrapPlainText(tip, maxTextW, tipSize, tipWeight, scale = canvas.viewport.scale).ifEmpty { listOf(tip) }
        val lineHeight = canvas.lineHeight(tipSize, tipWeight)
        val contentW = wrapped.maxOf { canvas.measureText(it, tipSize, tipWeight) }
        val w = (contentW + padX * 2f).coerceAtMost(maxW)
        val totalTextH = wrapped.size * lineHeight + (wrapped.size - 1) * lineSpacing
        val h = maxOf(18f, totalTextH + padY * 2f)
        val minX = screenRect.x + 2f
        // The lower bound keeps the range valid when the box is wider or taller than the rect;
        // coerceIn throws if its minimum exceeds its maximum.
        val maxX = (screenRect.right - w - 2f).coerceAtLeast(minX)
        val minY = screenRect.y + 2f
        val maxY = (screenRect.bottom - h - 2f).coerceAtLeast(minY)
        val x = (mx + 8f).coerceIn(minX, maxX)
        // Goes 12 DP below the cursor if it fits above the bottom margin, otherwise 6 DP above it;
        // the clamp then keeps it inside.
        val y = if (my + 12f + h <= screenRect.bottom - 2f) my + 12f else my - h - 6f
        val resolvedY = y.coerceIn(minY, maxY)
        canvas.shadow(x, resolvedY, w, h, 6f, 5f, 1.5f, color = 0x55000000)
        canvas.rect(
            x, resolvedY, w, h,
            0xEE101824.toInt(), 6f,
            0.7f, 0x55FFFFFF,
        )
        // Centers the text block vertically, which matters when h was raised to the 18 DP minimum.
        var lineY = resolvedY + (h - totalTextH) * 0.5f
        for (line in wrapped) {
            canvas.text(line, x + padX, lineY, tipSize, color = 0xFFFFFFFF.toInt(), weight = tipWeight)
            lineY += lineHeight + lineSpacing
        }
    }

    /**
     * Draws the toast centered horizontally, 12 DP above the bottom of the screen rect, and scales
     * every color's alpha by the toast's fade value.
     */
    private fun renderToastDp(canvas: HdCanvas, theme: SmartphoneTheme, screenRect: HdBounds, toast: HdStateStore.ToastState) {
        val alpha = toast.alpha()
        // Nearly invisible toasts are skipped entirely.
        if (alpha <= 0.01f) return
        val c = theme.colors
        val accent = when (toast.kind) {
            HdStateStore.ToastKind.INFO -> c.primary
            HdStateStore.ToastKind.SUCCESS -> c.success
            HdStateStore.ToastKind.WARNING -> 0xFFD97706.toInt()
            HdStateStore.ToastKind.ERROR -> c.danger
        }
        val padX = 9f
        // Without an icon both size and gap are zero, so the text starts right after the padding.
        val iconSize = if (toast.icon != null) 11f else 0f
        val iconGap = if (toast.icon != null) 5f else 0f
        val maxW = (screenRect.width - 24f).coerceAtLeast(80f)
        val maxTextW = (maxW - padX * 2f - iconSize - iconGap).coerceAtLeast(24f)
        // Cut down to fit one line; the box width then follows the cut text and never exceeds
        // maxW.
        val text = canvas.truncate(toast.message, maxTextW, 8.8f, HdTextLayout.Weight.BOLD)
        val textW = canvas.measureText(text, 8.8f, HdTextLayout.Weight.BOLD)
        val w = (textW + iconSize + iconGap + padX * 2f).coerceAtMost(maxW)
        val h = 22f
        val x = screenRect.x + (screenRect.width - w) * 0.5f
        // toasts sit near the bottom of the screen rect
        val y = screenRect.bottom - h - 12f
        canvas.shadow(x, y, w, h, 10f, 6f, 2f, HdColors.multiplyAlpha(0x66000000, alpha))
        canvas.rect(
            x, y, w, h,
            HdColors.multiplyAlpha(0xEE101824.toInt(), alpha),
            10f,
            1f,
            HdColors.multiplyAlpha(accent, alpha * 0.9f),
        )
        var cursorX = x + padX
        toast.icon?.let {
            canvas.icon(it, cursorX, y + (h - iconSize) * 0.5f, iconSize, HdColors.multiplyAlpha(accent, alpha))
            cursorX += iconSize + iconGap
        }
        val textH = canvas.lineHeight(8.8f, HdTextLayout.Weight.BOLD)
        canvas.text(
            text, cursorX, y + (h - textH) * 0.5f,
            8.8f, HdColors.multiplyAlpha(0xFFFFFFFFu.toInt(), alpha), HdTextLayout.Weight.BOLD,
        )
    }

    // ── input routing ─────────────────────────────────────────────────────

    override fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The style is set because node handlers may lay out text outside render.
        HdTextLayout.activeStyle = currentStyle()
        val viewport = currentViewport()
        val mx = viewport.mcGuiMouseToDpX(mouseX)
        val my = viewport.mcGuiMouseToDpY(mouseY)
        val theme = currentTheme
        // The spec is requested again for its current onDismiss, while hit testing uses the modal
        // tree from the last frame.
        val modalSpec = buildModal(theme)
        val modalNode = modalRootNode

        // While a modal is open every click is consumed: the close area or anything outside the
        // box dismisses it, and otherwise only modal nodes see the press.
        if (modalSpec != null && modalNode != null) {
            if (activeModalCloseBounds.contains(mx, my)) {
                playClickSound()
                modalSpec.onDismiss()
                return true
            }
            if (!activeModalBoxBounds.contains(mx, my)) {
                playClickSound()
                modalSpec.onDismiss()
                return true
            }
            val hitPath = mutableListOf<HdNode>()
            modalNode.hitTest(mx, my, hitPath)
            for (node in hitPath.asReversed()) {
                if (node.onMouseDown(mx, my, button, stateStore)) {
                    activeDraggedNode = node
                    return true
                }
            }
            return true
        }

        // Only the left button triggers back, and it is checked before the content tree.
        if (button == 0 && activeBackBounds.contains(mx, my)) {
            playClickSound()
            onBackPressed()
            return true
        }

        val tree = rootNode ?: return super.mouseClicked(mouseX, mouseY, button)
        val hitPath = mutableListOf<HdNode>()
        tree.hitTest(mx, my, hitPath)
        var handled = false
        // This snapshot lets the loop tell whether the accepting node moved focus itself.
        val focusBefore = stateStore.focusedId
        for (node in hitPath.asReversed()) {
            if (node.onMouseDown(mx, my, button, stateStore)) {
                activeDraggedNode = node
                handled = true
                // Text inputs keep focus, and so does a focus the press's own handler set;
                // everything else clears it.
                if (node !is TextInputNode && stateStore.focusedId == focusBefore) {
                    stateStore.clearFocus()
                }
                break
            }
        }
        // A press that no node accepts drops any focus.
        if (!handled) {
            stateStore.clearFocus()
        }
        return handled || super.mouseClicked(mouseX, mouseY, button)
    }

    /**
     * Only the node that accepted the mouse-down receives drags, even when the cursor has left it;
     * without one the superclass handles the event.
     */
    override fun mouseDragged(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        val dragged = activeDraggedNode ?: return super.mouseDragged(mouseX, mouseY, button, dragX, dragY)
        val viewport = currentViewport()
        val mx = viewport.mcGuiMouseToDpX(mouseX)
        val my = viewport.mcGuiMouseToDpY(mouseY)
        return dragged.onMouseDrag(mx, my, stateStore) || super.mouseDragged(mouseX, mouseY, button, dragX, dragY)
    }

    override fun mouseReleased(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val dragged = activeDraggedNode
        // Cleared before onMouseUp runs, so each press delivers at most one release to its node.
        activeDraggedNode = null
        if (dragged != null) {
            val viewport = currentViewport()
            val mx = viewport.mcGuiMouseToDpX(mouseX)
            val my = viewport.mcGuiMouseToDpY(mouseY)
            if (dragged.onMouseUp(mx, my, button, stateStore)) {
                return true
            }
        }
        return super.mouseReleased(mouseX, mouseY, button)
    }

    override fun mouseScrolled(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        // Scrolling with no vertical component goes straight to the superclass.
        if (scrollY == 0.0) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)
        // Ctrl + wheel: live-resize
        if (hasControlDown()) {
            // Each wheel notch changes the user scale by 0.05; currentViewport reads it on the
            // next frame, so the phone resizes live.
            HdUiPreferences.adjustUserScale(if (scrollY > 0) 0.05f else -0.05f)
            return true
        }
        val viewport = currentViewport()
        val mx = viewport.mcGuiMouseToDpX(mouseX)
        val my = viewport.mcGuiMouseToDpY(mouseY)
        // The modal tree takes precedence, as it does for hover and clicks.
        val tree = modalRootNode ?: rootNode ?: return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)
        val hitPath = mutableListOf<HdNode>()
        tree.hitTest(mx, my, hitPath)
        for (node in hitPath.asReversed()) {
            if (node.onScroll(mx, my, scrollY, stateStore)) {
                return true
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)
    }

    /**
     * Escape first dismisses a modal, then clears focus; only when neither applies does it reach
     * the input handler and then the vanilla Screen handling.
     */
    override fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            val modalSpec = buildModal(currentTheme)
            if (modalSpec != null) {
                modalSpec.onDismiss()
                return true
            }
            if (stateStore.focusedId != null) {
                stateStore.clearFocus()
                return true
            }
        }
        // Any other key goes to the handler that a focused text input registered in the store.
        stateStore.activeInputHandler?.let { handler ->
            if (handler(HdStateStore.TextInputKeyEvent(keyCode, scanCode, modifiers))) {
                return true
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers)
    }

    override fun charTyped(codePoint: Char, modifiers: Int): Boolean {
        // Typed characters reach only the char handler registered in the store, otherwise the
        // superclass.
        stateStore.activeCharHandler?.let { handler ->
            if (handler(codePoint)) {
                return true
            }
        }
        return super.charTyped(codePoint, modifiers)
    }

    protected fun playClickSound() {
        // Silently skipped when no player exists.
        val player = Minecraft.getInstance().player ?: return
        player.playSound(CobblemonSounds.POKEDEX_CLICK, 0.5F, 1.0F)
    }
}
