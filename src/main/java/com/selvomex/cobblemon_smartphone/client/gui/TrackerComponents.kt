/*
 * Builds the tracker-tab UI pieces by adding nodes to a caller-supplied HdBuilder, so the order of
 * the calls decides the order on screen. The pieces are a header with a danger-styled stop button
 * that appears only while tracking, a search row, a compass empty-state and one card per entry.
 * Each card picks theme tokens when trackable and the theme's fixed disabled colours when not, and
 * only trackable cards get hover styling and a click handler. Both click handlers play the click
 * sound before running their callback. Helpers format dimension lists, test the player's current
 * dimension and resolve translation keys.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.client.ui.hd.ButtonNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdAlign
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBackground
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBuilder
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdColorSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdColors
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdIconAtlas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdSizeSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdTextLayout
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component

/**
 * Reusable HdBuilder components for tracker tabs: a header with a stop button,
 * a search bar, tracker cards (title/ID/dims/mod) and an empty-state placeholder.
 */
object TrackerComponents {

    // ── Header with stop-tracking button ─────────────────────────────────────

    fun buildHeader(
        builder: HdBuilder,
        icon: HdIconAtlas.Icon,
        title: String,
        countText: String?,
        tracking: Boolean,
        stopLabel: String,
        stopTooltip: String,
        onStopTracking: () -> Unit,
    ) {
        // The trailing lambda gets the header's child builder. When tracking is false it adds
        // nothing, so no stop button is built.
        builder.appHeader(
            title = title,
            subtitle = countText,
            icon = icon,
            accent = HdColorSpec.Token("primary"),
        ) { b ->
            if (tracking) {
                // The click plays the sound first and then calls onStopTracking. The tooltip and
                // the compact padding are set in the node's configuration block.
                b.button(
                    stopLabel,
                    variant = ButtonNode.Variant.DANGER,
                    fontSizeDp = 8.4f,
                    onClick = { playClickSound(); onStopTracking() },
                ) {
                    iconSizeDp = 8f
                    padding = HdPadding.symmetric(7f, 3.5f)
                    tooltip = stopTooltip
                }
            }
        }
    }

    // ── Search bar ────────────────────────────────────────────────────────────

    fun buildSearchBar(
        builder: HdBuilder,
        inputId: String,
        placeholder: String,
        onChange: (String) -> Unit,
    ) {
        // The row fills the available width. Inside it the input has Weight(1f), so it takes all
        // the space left over.
        builder.row(gap = 6f, align = HdAlign.CENTER, padding = HdPadding.only(4f, 7f, 3f, 7f), width = HdSizeSpec.Fill) {
            // maxLength caps typed text at 40 characters. onChange passes each new value to the
            // caller, which does its own filtering.
            it.textInput(
                inputId = inputId,
                placeholder = placeholder,
                maxLength = 40,
                onChange = onChange,
            ) {
                width = HdSizeSpec.Weight(1f)
            }
        }
    }

    // ── Empty state ──────────────────────────────────────────────────────────

    fun buildEmptyState(builder: HdBuilder, message: String) {
        builder.emptyState(
            title = message,
            icon = HdIconAtlas.Icon.COMPASS,
            iconColor = HdColorSpec.Token("primary"),
        )
    }

    // ── Tracker card ─────────────────────────────────────────────────────────

    /**
     * Builds one card with:
     * - Header bar: the title (card is clickable if trackable)
     * - Body: ID / Dims / Mod rows
     */
    fun buildTrackerCard(
        builder: HdBuilder,
        theme: SmartphoneTheme,
        title: String,
        idLabel: String,
        idValue: String,
        dimsLabel: String,
        dimsValue: String,
        modLabel: String,
        modValue: String,
        trackable: Boolean,
        tooltipText: String,
        onSelect: () -> Unit,
    ) {
        val c = theme.colors
        // When the card is not trackable, the theme's fixed disabled colours replace the tokens.
        // The border and the header then share cardDisabledHeaderBg, so the border matches the
        // header bar.
        val bodyBg: HdColorSpec = if (trackable) HdColorSpec.Token("surface") else HdColorSpec.Fixed(c.cardDisabledContentBg)
        val borderColor: HdColorSpec = if (trackable) HdColorSpec.Token("primary_border") else HdColorSpec.Fixed(c.cardDisabledHeaderBg)
        val headerBg: HdColorSpec = if (trackable) HdColorSpec.Token("primary") else HdColorSpec.Fixed(c.cardDisabledHeaderBg)

        // Outer column: border + background + shadow + click + tooltip
        builder.column(
            gap = 4f,
            width = HdSizeSpec.Fill,
            padding = HdPadding.all(4f),
            background = HdBackground(
                color = bodyBg.withAlpha(0.7f),
                radius = 9f,
                borderColor = borderColor, shadowBlur = 4f, borderWidth = 1.5f,
                shadowColor = HdColorSpec.Fixed(0x28000000),
            ),
        ) { card ->
            if (trackable) {
                // The hover background and onClick are set on the card column itself and only for
                // trackable cards. Disabled cards keep a static look and ignore clicks.
                hoverBackground = HdBackground(
                    color = HdColorSpec.Token("surface_hover", 0.8f),
                    radius = 9f,
                    borderColor = HdColorSpec.Token("primary_hover"), shadowBlur = 5f, borderWidth = 1.5f,
                    shadowColor = HdColorSpec.Fixed(0x32000000),
                )
                onClick = { playClickSound(); onSelect() }
            }
            // The tooltip is set outside the trackable check, so disabled cards still show it.
            tooltip = tooltipText

            // Header: title
            card.row(
                gap = 4f,
                align = HdAlign.CENTER,
                padding = HdPadding.symmetric(7f, 4f),
                width = HdSizeSpec.Fill,
                background = HdBackground(headerBg, radius = 6f),
            ) {
                it.text(
                    title,
                    9.8f,
                    weight = HdTextLayout.Weight.BOLD,
                    color = if (trackable) HdColorSpec.Token("text_primary") else HdColorSpec.Token("text_muted"),
                ) {
                    // Weight(1f) lets the title take the header width left after padding, so the
                    // title text has the full row.
                    width = HdSizeSpec.Weight(1f)
                }
            }

            // Body: ID / dims / mod rows, in disabled colors when not trackable
            val labelColor = if (trackable) HdColorSpec.Token("text_dark_muted") else HdColorSpec.Fixed(c.cardDisabledText)
            // When trackable, ID and dims values use text_dark and the mod value uses
            // content_gold. When disabled, labels and all three values share cardDisabledText.
            val valColor = if (trackable) HdColorSpec.Token("text_dark") else HdColorSpec.Fixed(c.cardDisabledText)
            val modColor = if (trackable) HdColorSpec.Token("content_gold") else HdColorSpec.Fixed(c.cardDisabledText)
            card.column(gap = 2f, padding = HdPadding.symmetric(4f, 1f), width = HdSizeSpec.Fill) { body ->
                buildMetaRow(body, "$idLabel:", idValue, labelColor, valColor)
                buildMetaRow(body, "$dimsLabel:", dimsValue, labelColor, valColor)
                buildMetaRow(body, "$modLabel:", modValue, labelColor, modColor)
            }
        }
    }

    /**
     * The label keeps its natural width and the value takes the remaining row width. Callers add
     * the colon to the label before passing it.
     */
    private fun buildMetaRow(builder: HdBuilder, label: String, value: String, lc: HdColorSpec, vc: HdColorSpec) {
        builder.row(gap = 4f, align = HdAlign.START, width = HdSizeSpec.Fill) {
            it.text(label, 8.4f, color = lc)
            it.text(value, 8.4f, color = vc) { width = HdSizeSpec.Weight(1f) }
        }
    }

    // ── Shared helpers ───────────────────────────────────────────────────────

    /** Formats dimension list for display, or shows anyDimensionLabel if empty. */
    fun formatDimensions(dimensions: List<String>, anyDimensionLabel: String): String {
        // An empty list means "any dimension", which matches isInCurrentDimension treating an
        // empty list as a match. For example, ["minecraft:overworld", "minecraft:the_nether"]
        // becomes "minecraft:overworld, minecraft:the_nether".
        if (dimensions.isEmpty()) return anyDimensionLabel
        return dimensions.joinToString(", ")
    }

    /** Returns true if the player is currently in one of the given dimensions (or the list is empty). */
    fun isInCurrentDimension(dimensions: List<String>): Boolean {
        // With no client level loaded the result is false, even for an empty list.
        val level = Minecraft.getInstance().level ?: return false
        // The current dimension is turned into its namespaced id string, such as
        // "minecraft:overworld", and matched exactly against the list entries.
        val current = level.dimension().location().toString()
        return dimensions.isEmpty() || dimensions.contains(current)
    }

    /**
     * The key is resolved to a plain String at call time, so the stored text does not follow a
     * later language change.
     */
    fun tr(key: String): String = Component.translatable(key).string

    /** The colour with its alpha multiplied by [alpha]. */
    private fun HdColorSpec.withAlpha(alpha: Float): HdColorSpec = when (this) {
        is HdColorSpec.Token -> copy(alpha = this.alpha * alpha)
        is HdColorSpec.Fixed -> HdColorSpec.Fixed(HdColors.multiplyAlpha(argb, alpha))
    }

    fun playClickSound() {
        // With no player, as before joining a world, no sound plays. Volume is 0.5 and pitch is
        // 1.0.
        Minecraft.getInstance().player?.playSound(
            CobblemonSounds.POKEDEX_CLICK, 0.5f, 1.0f
        )
    }
}
