/*
 * Draws the Rotom radar app inside the phone frame, with a settings tab and a targets tab that
 * either lists saved search filters or shows a form for adding one. buildContent picks the body
 * from currentTab and isAddingTarget, and each setting or target change is written straight into
 * the RotomRadarConfig returned by RotomRadarClientState and then persisted with saveConfig. The
 * add-target form keeps its filter choices in private fields plus a species text input held in
 * stateStore under SPECIES_INPUT_ID, and saveNewTarget turns them into a RotomTarget. Species
 * autocomplete builds its species list once, recomputes suggestions only when the input text
 * changes, and keyPressed lets arrow keys, Tab and Enter steer that list. Defusing goes through a
 * confirmation modal from buildModal before DefuseRotomPacket is sent and the screen closes.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.selvomex.cobblemon_smartphone.client.RotomDroneClientManager
import com.selvomex.cobblemon_smartphone.client.RotomRadarClientState
import com.selvomex.cobblemon_smartphone.client.RotomScannerClientState
import com.selvomex.cobblemon_smartphone.client.ui.hd.ButtonNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdAlign
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBackground
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBuilder
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdColorSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdIconAtlas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPhoneScreen
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdSizeSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdTextLayout
import com.selvomex.cobblemon_smartphone.client.ui.hd.SegmentedControlNode
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.DefuseRotomPacket
import com.selvomex.cobblemon_smartphone.rotom.RotomRadarConfig
import com.selvomex.cobblemon_smartphone.rotom.RotomTarget
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme

import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import org.lwjgl.glfw.GLFW

/**
 * Screen opened from a smartphone of the given color; scaleOverride is forwarded unchanged to
 * HdPhoneScreen. initialAddingTarget only has an effect when initialTab is TARGETS, because
 * buildContent reads isAddingTarget in that branch alone, and opening this way skips
 * openAddTargetForm, so the form starts from the field defaults with the species input neither
 * cleared nor focused.
 */
class RotomAppScreen(
    color: SmartphoneColor,
    smartphoneStack: ItemStack? = null,
    initialTab: Tab = Tab.SETTINGS,
    initialAddingTarget: Boolean = false,
    scaleOverride: Float? = null
) : HdPhoneScreen(color, smartphoneStack, Component.translatable("cobblemon_smartphone.screen.rotom"), scaleOverride) {

    /**
     * Constant names double as SegmentedControlNode option ids, and onSelect parses them back with
     * Tab.valueOf, so a renamed constant changes both sides at once.
     */
    enum class Tab {
        SETTINGS,
        TARGETS
    }

    /**
     * Read by buildContent and keyPressed; a tab switch through the header also clears
     * isAddingTarget.
     */
    private var currentTab = initialTab
    /**
     * True while the TARGETS tab shows the add form in place of the list; on SETTINGS it is
     * ignored.
     */
    private var isAddingTarget = initialAddingTarget
    /**
     * Set by the defuse card or its button; while true buildModal returns the confirmation dialog.
     */
    private var showDefuseConfirmation = false

    /**
     * Index into NATURE_OPTIONS where 0 means any nature; the cycle selector keeps it in 0 until
     * NATURE_OPTIONS.size - 1.
     */
    private var selectedNatureIndex = 0
    /**
     * Changed only to values from IV_STEPS by the selector; 0 means no IV floor.
     */
    private var selectedMinIvPercent = 0
    /**
     * Count of IVs that must be 31, kept in 0..6 by modulo 7 in the selector.
     */
    private var selectedMinPerfectIvs = 0
    private var selectedShinyOnly = false

    override val viewportMode: ViewportMode = ViewportMode.Large

    /**
     * The screen holds no reference of its own; each use re-reads
     * RotomRadarClientState.getConfig(), and every mutation below is followed by
     * RotomRadarClientState.saveConfig().
     */
    private val config: RotomRadarConfig
        get() = RotomRadarClientState.getConfig()

    /**
     * One autocomplete entry: name is what insertSuggestion writes into the input, path and name
     * decide exact matches, translatedName is shown and also searched, and dexNumber sets the sort
     * order and the dropdown prefix.
     */
    data class SpeciesSuggestion(val name: String, val path: String, val translatedName: String, val dexNumber: Int)

    /**
     * Built lazily by getSpeciesList on first use and reused for as long as this screen instance
     * lives.
     */
    private var cachedSpeciesList: List<SpeciesSuggestion>? = null
    /**
     * Raw input text that currentSuggestions was computed for; setting it to null forces the next
     * getActiveSuggestions call to recompute.
     */
    private var lastSuggestionQuery: String? = null
    private var currentSuggestions: List<SpeciesSuggestion> = emptyList()
    /**
     * Keyboard-highlighted suggestion, -1 for none; reset on every recompute so it never points
     * past a shorter new list.
     */
    private var selectedSuggestionIndex: Int = -1

    /**
     * Prefixes the key with cobblemon_smartphone.rotom and forwards args to the translation, e.g.
     * lang("tab_targets", 3) formats the targets tab label with a count of 3.
     */
    private fun lang(key: String, vararg args: Any): String {
        return Component.translatable("cobblemon_smartphone.rotom.$key", *args).string
    }

    override val showBezelHdBadge: Boolean = true

    /**
     * Returns null unless a defuse is pending. Cancel and onDismiss only clear the flag, while
     * confirm sends DefuseRotomPacket and closes the whole screen with setScreen(null), so that
     * path leaves the flag set on a screen that is no longer shown.
     */
    override fun buildModal(theme: SmartphoneTheme): ModalSpec? {
        if (!showDefuseConfirmation) return null
        return ModalSpec(
            title = lang("dialog_defuse_title"),
            widthDp = 248f,
            onDismiss = { showDefuseConfirmation = false }
        ) { body ->
            body.text(
                text = lang("dialog_defuse_desc_1"),
                size = 9.6f,
                color = HdColorSpec.Token("text_dark")
            ) {
                width = HdSizeSpec.Fill
            }
            body.text(
                text = lang("dialog_defuse_desc_2"),
                size = 9.4f,
                color = HdColorSpec.Token("text_dark_muted")
            ) {
                width = HdSizeSpec.Fill
            }
            body.spacer(h = 4f)
            // Both buttons carry weight 1, so they split the row width evenly.
            body.row(gap = 8f, width = HdSizeSpec.Fill) { row ->
                row.button(
                    label = lang("btn_cancel"),
                    variant = ButtonNode.Variant.SECONDARY,
                    fontSizeDp = 9.4f,
                    onClick = {
                        playClickSound()
                        showDefuseConfirmation = false
                    }
                ) {
                    width = HdSizeSpec.Weight(1f)
                }
                row.button(
                    label = lang("btn_confirm"),
                    variant = ButtonNode.Variant.DANGER,
                    fontSizeDp = 9.4f,
                    onClick = {
                        playClickSound()
                        DefuseRotomPacket().sendToServer()
                        Minecraft.getInstance().setScreen(null)
                    }
                ) {
                    width = HdSizeSpec.Weight(1f)
                }
            }
        }
    }

    /**
     * The header is built first on every pass, then exactly one body chosen by tab and, on
     * TARGETS, by isAddingTarget.
     */
    override fun buildContent(theme: SmartphoneTheme, builder: HdBuilder) {
        buildHeader(builder)

        when (currentTab) {
            Tab.SETTINGS -> buildSettingsTab(builder)
            Tab.TARGETS -> {
                if (isAddingTarget) {
                    buildAddTargetForm(builder)
                } else {
                    buildTargetsTab(builder)
                }
            }
        }
    }

    /**
     * The TARGETS label embeds config.targets.size at build time, so the count follows saves and
     * deletions whenever the header is built again.
     */
    private fun buildHeader(builder: HdBuilder) {
        builder.appHeader(
            title = lang("title"),
            icon = HdIconAtlas.Icon.SPARKLES,
            accent = HdColorSpec.Token("primary"),
            bottomContent = { header ->
            val tabs = listOf(
                SegmentedControlNode.Option(
                    id = Tab.SETTINGS.name,
                    label = lang("tab_settings"),
                    icon = HdIconAtlas.Icon.SETTINGS
                ),
                SegmentedControlNode.Option(
                    id = Tab.TARGETS.name,
                    label = lang("tab_targets", config.targets.size),
                    icon = HdIconAtlas.Icon.FILTER
                )
            )
            header.segmentedControl(
                options = tabs,
                selectedId = currentTab.name,
                onSelect = { nextVal ->
                val next = Tab.valueOf(nextVal)
                if (currentTab != next) {
                    // Only a real tab change plays the click and resets state: an unsaved add form
                    // is dropped, and clearing focus ends the focus condition that keyPressed
                    // checks before steering suggestions.
                    playClickSound()
                    currentTab = next
                    isAddingTarget = false
                    stateStore.clearFocus()
                }
            })
        })
    }

    /**
     * Each row flips or sets a single config field and saves at once; there is no separate apply
     * step, so closing the screen loses nothing.
     */
    private fun buildSettingsTab(builder: HdBuilder) {
        builder.scroll(
            id = "rotom_settings_scroll",
            gap = 5f,
            padding = HdPadding.symmetric(8f, 6f)
        ) { list ->
            val clientConfig = RotomScannerClientState.getClientConfig()
            // The drone row is shown only when the scanner client config enables the drone.
            if (clientConfig.enableDrone) {
                buildDroneLaunchRow(list)
            }
            buildToggleRow(
                builder = list,
                title = lang("setting_radar_title"),
                desc = lang("setting_radar_desc"),
                enabled = config.enabled,
                onToggle = {
                    config.enabled = !config.enabled
                    RotomRadarClientState.saveConfig()
                }
            )

            buildToggleRow(
                builder = list,
                title = lang("setting_shiny_title"),
                desc = lang("setting_shiny_desc"),
                enabled = config.shinyAlert,
                onToggle = {
                    config.shinyAlert = !config.shinyAlert
                    RotomRadarClientState.saveConfig()
                }
            )

            buildToggleRow(
                builder = list,
                title = lang("setting_targets_title"),
                desc = lang("setting_targets_desc"),
                enabled = config.targetAlert,
                onToggle = {
                    config.targetAlert = !config.targetAlert
                    RotomRadarClientState.saveConfig()
                }
            )

            buildToggleRow(
                builder = list,
                title = lang("setting_sound_title"),
                desc = lang("setting_sound_desc"),
                enabled = config.soundAlert,
                onToggle = {
                    config.soundAlert = !config.soundAlert
                    RotomRadarClientState.saveConfig()
                }
            )

            buildToggleRow(
                builder = list,
                title = lang("setting_autoscan_title"),
                desc = lang("setting_autoscan_desc"),
                enabled = config.autoScanPokedex,
                onToggle = {
                    config.autoScanPokedex = !config.autoScanPokedex
                    RotomRadarClientState.saveConfig()
                }
            )

            // Options pair a stored value with its label, so scanDisplayMode 0, 1 and 2 map to
            // full, mini and off; the stored integer is compared with == to pick the active
            // segment.
            buildSegmentedRow(
                builder = list,
                title = lang("setting_curiosity_title"),
                desc = lang("setting_curiosity_desc"),
                options = listOf(
                    0 to lang("mode_full"),
                    1 to lang("mode_mini"),
                    2 to lang("mode_off")
                ),
                selectedValue = config.scanDisplayMode,
                onSelect = {
                    config.scanDisplayMode = it
                    RotomRadarClientState.saveConfig()
                }
            )

            // Any stored language other than a case-insensitive "pt" highlights EN, e.g. "PT"
            // highlights PT while "es" highlights EN. A pick writes the code to both the radar
            // config and the scanner client's curiosityLanguage, and only
            // RotomRadarClientState.saveConfig is called afterwards.
            buildSegmentedRow(
                builder = list,
                title = lang("setting_language_title"),
                desc = lang("setting_language_desc"),
                options = listOf(
                    "en" to "EN",
                    "pt" to "PT"
                ),
                selectedValue = if (config.language.equals("pt", ignoreCase = true)) "pt" else "en",
                onSelect = {
                    config.language = it
                    RotomScannerClientState.getClientConfig().curiosityLanguage = it
                    RotomRadarClientState.saveConfig()
                }
            )

            buildToggleRow(
                builder = list,
                title = lang("setting_hud_tracker_title"),
                desc = lang("setting_hud_tracker_desc"),
                enabled = config.hudTracker,
                onToggle = {
                    config.hudTracker = !config.hudTracker
                    RotomRadarClientState.saveConfig()
                }
            )

            buildToggleRow(
                builder = list,
                title = lang("setting_invert_direction_title"),
                desc = lang("setting_invert_direction_desc"),
                enabled = config.invertCameraDirection,
                onToggle = {
                    config.invertCameraDirection = !config.invertCameraDirection
                    RotomRadarClientState.saveConfig()
                }
            )

            buildToggleRow(
                builder = list,
                title = lang("setting_auto_direction_title"),
                desc = lang("setting_auto_direction_desc"),
                enabled = config.autoAdjustDirection,
                onToggle = {
                    config.autoAdjustDirection = !config.autoAdjustDirection
                    RotomRadarClientState.saveConfig()
                }
            )

            // The defuse row is added last, below every other setting.
            buildDefuseRow(list)
        }
    }

    /**
     * droneMaxRange is truncated by toInt for the description, e.g. 48.9 is shown as 48. The
     * launch button hands this screen's color and smartphoneStack to
     * RotomDroneClientManager.activate and does not itself close the screen.
     */
    private fun buildDroneLaunchRow(builder: HdBuilder) {
        val maxRange = RotomScannerClientState.getClientConfig().droneMaxRange.toInt()
        builder.card(
            gap = 4f,
            padding = HdPadding.symmetric(8f, 7f),
            radius = 8f,
            shadowBlur = 3f,
            hoverHighlight = true
        ) { card ->
            card.row(gap = 8f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { row ->
                row.column(gap = 1.5f, width = HdSizeSpec.Weight(1f)) { col ->
                    col.text(
                        text = lang("setting_drone_title"),
                        size = 9.6f,
                        weight = HdTextLayout.Weight.BOLD,
                        color = HdColorSpec.Token("text_dark")
                    )
                    col.text(
                        text = lang("setting_drone_desc", maxRange),
                        size = 8.2f,
                        color = HdColorSpec.Token("text_dark_muted")
                    ) {
                        width = HdSizeSpec.Fill
                    }
                }
                row.button(
                    label = lang("btn_launch_drone"),
                    variant = ButtonNode.Variant.PRIMARY,
                    fontSizeDp = 8.6f,
                    onClick = {
                        playClickSound()
                        RotomDroneClientManager.activate(color, smartphoneStack)
                    }
                )
            }
        }
    }

    /**
     * Layout shared by the boolean settings: the card click and the switch both play the click
     * sound and call the same onToggle. The switch only displays enabled; the real value lives in
     * config and is read again the next time the row is built.
     */
    private fun buildToggleRow(builder: HdBuilder, title: String, desc: String, enabled: Boolean, onToggle: () -> Unit) {
        builder.card(
            gap = 4f,
            padding = HdPadding.symmetric(8f, 6f),
            radius = 8f,
            shadowBlur = 3f,
            hoverHighlight = true,
            onClick = {
                playClickSound()
                onToggle()
            }
        ) { card ->
            card.row(gap = 8f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { row ->
                row.column(gap = 1.5f, width = HdSizeSpec.Weight(1f)) { col ->
                    col.text(
                        text = title,
                        size = 9.6f,
                        weight = HdTextLayout.Weight.BOLD,
                        color = HdColorSpec.Token("text_dark")
                    )
                    col.text(
                        text = desc,
                        size = 8.2f,
                        color = HdColorSpec.Token("text_dark_muted")
                    ) {
                        width = HdSizeSpec.Fill
                    }
                }
                row.switch(
                    checked = enabled,
                    onToggle = {
                        playClickSound()
                        onToggle()
                    }
                )
            }
        }
    }

    /**
     * Generic over the option value type so one layout serves both Int display modes and String
     * language codes; the active segment is the one whose value equals selectedValue under ==.
     */
    private fun <T> buildSegmentedRow(
        builder: HdBuilder,
        title: String,
        desc: String,
        options: List<Pair<T, String>>,
        selectedValue: T,
        onSelect: (T) -> Unit
    ) {
        builder.card(
            gap = 4f,
            padding = HdPadding.symmetric(8f, 6f),
            radius = 8f,
            shadowBlur = 3f
        ) { card ->
            card.row(gap = 6f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { row ->
                row.column(gap = 1.5f, width = HdSizeSpec.Weight(1f)) { col ->
                    col.text(
                        text = title,
                        size = 9.6f,
                        weight = HdTextLayout.Weight.BOLD,
                        color = HdColorSpec.Token("text_dark")
                    )
                    col.text(
                        text = desc,
                        size = 8.2f,
                        color = HdColorSpec.Token("text_dark_muted")
                    ) {
                        width = HdSizeSpec.Fill
                    }
                }
                row.row(
                    gap = 2f,
                    padding = HdPadding.all(2f),
                    background = HdBackground(color = HdColorSpec.Token("surface_alt"), radius = 7f, borderWidth = 0.6f, borderColor = HdColorSpec.Token("primary_border"))
                ) { segGroup ->
                    options.forEach { (value, label) ->
                        val isActive = value == selectedValue
                        // Each segment is its own clickable row; clicking the segment that is
                        // already active still calls onSelect, which then saves the same value
                        // again.
                        segGroup.row(
                            padding = HdPadding.symmetric(6f, 3f),
                            background = HdBackground(color = if (isActive) HdColorSpec.Token("primary") else HdColorSpec.TRANSPARENT, radius = 5f)
                        ) { seg ->
                            hoverBackground = HdBackground(color = if (isActive) HdColorSpec.Token("primary_hover") else HdColorSpec.Token("surface_hover"), radius = 5f)
                            onClick = {
                                playClickSound()
                                onSelect(value)
                            }
                            seg.text(
                                text = label,
                                size = 8f,
                                weight = if (isActive) HdTextLayout.Weight.BOLD else HdTextLayout.Weight.REGULAR,
                                color = if (isActive) HdColorSpec.Token("text_primary") else HdColorSpec.Token("text_dark_muted")
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The card and its button both only raise showDefuseConfirmation; nothing reaches the server
     * until the modal's confirm button.
     */
    private fun buildDefuseRow(builder: HdBuilder) {
        builder.card(
            gap = 4f,
            padding = HdPadding.symmetric(8f, 6f),
            radius = 8f,
            shadowBlur = 3f,
            hoverHighlight = true,
            onClick = {
                playClickSound()
                showDefuseConfirmation = true
            }
        ) { card ->
            card.row(gap = 8f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { row ->
                row.column(gap = 1.5f, width = HdSizeSpec.Weight(1f)) { col ->
                    col.text(
                        text = lang("setting_defuse_title"),
                        size = 9.6f,
                        weight = HdTextLayout.Weight.BOLD,
                        color = HdColorSpec.Token("danger")
                    )
                    col.text(
                        text = lang("setting_defuse_desc"),
                        size = 8.2f,
                        color = HdColorSpec.Token("text_dark_muted")
                    ) {
                        width = HdSizeSpec.Fill
                    }
                }
                row.button(
                    label = lang("btn_defuse"),
                    variant = ButtonNode.Variant.DANGER,
                    fontSizeDp = 8.4f,
                    radius = 7f,
                    onClick = {
                        playClickSound()
                        showDefuseConfirmation = true
                    }
                ) {
                    padding = HdPadding.symmetric(8f, 4f)
                }
            }
        }
    }

    /**
     * The add button is built in a column outside the scroll container, so it stays above the list
     * rather than scrolling with the targets.
     */
    private fun buildTargetsTab(builder: HdBuilder) {
        builder.column(
            gap = 6f,
            width = HdSizeSpec.Fill,
            padding = HdPadding.only(6f, 8f, 0f, 8f)
        ) { top ->
            top.button(
                label = lang("btn_add_target"),
                variant = ButtonNode.Variant.PRIMARY,
                fontSizeDp = 9.4f,
                radius = 8f,
                onClick = {
                    playClickSound()
                    openAddTargetForm()
                }
            ) {
                width = HdSizeSpec.Fill
            }
        }

        builder.scroll(
            id = "rotom_targets_scroll",
            gap = 6f,
            padding = HdPadding.symmetric(8f, 6f)
        ) { list ->
            if (config.targets.isEmpty()) {
                // Empty state shown when config.targets has no entries.
                list.column(
                    gap = 5f,
                    align = HdAlign.CENTER,
                    padding = HdPadding.symmetric(16f, 26f),
                    width = HdSizeSpec.Fill
                ) { empty ->
                    empty.icon(
                        icon = HdIconAtlas.Icon.SPARKLES,
                        size = 22f,
                        color = HdColorSpec.Token("primary")
                    )
                    empty.text(
                        text = lang("targets_empty_1"),
                        size = 10.4f,
                        weight = HdTextLayout.Weight.BOLD,
                        color = HdColorSpec.Token("text_primary"),
                        align = HdAlign.CENTER
                    ) {
                        width = HdSizeSpec.Fill
                    }
                    // The two message parts are joined with a space and trimmed, so a blank part
                    // leaves no space at either edge.
                    empty.text(
                        text = "${lang("targets_empty_2")} ${lang("targets_empty_3")}".trim(),
                        size = 8.8f,
                        color = HdColorSpec.Token("text_secondary"),
                        align = HdAlign.CENTER
                    ) {
                        width = HdSizeSpec.Fill
                    }
                }
            } else {
                // Each card gets its list index, which its delete button captures for later
                // removal.
                config.targets.forEachIndexed { index, target ->
                    buildTargetCard(list, index, target)
                }
            }
        }
    }

    /**
     * A blank or "any" species shows the any label; otherwise only the first character is
     * uppercased, e.g. "pikachu" becomes "Pikachu".
     */
    private fun buildTargetCard(builder: HdBuilder, index: Int, target: RotomTarget) {
        val specName = if (target.species.isNotBlank() && target.species != "any") {
            target.species.replaceFirstChar { it.uppercase() }
        } else {
            lang("species_any")
        }
        // Shiny-only targets get a marker appended to the title.
        val title = if (target.shinyOnly) "$specName \u2728" else specName

        val filters = mutableListOf<String>()
        // Zero minimums count as no filter and are left out; e.g. minIvPercent 80, minPerfectIvs 2
        // and nature "jolly" give a summary of "IV ≥80%", "2x 31" and "Jolly" joined by bullets,
        // and with nothing set the filters_none label is shown.
        if (target.minIvPercent > 0) filters.add("IV \u2265${target.minIvPercent}%")
        if (target.minPerfectIvs > 0) filters.add("${target.minPerfectIvs}x 31")
        if (target.nature.isNotBlank() && target.nature != "any") {
            filters.add(target.nature.replaceFirstChar { it.uppercase() })
        }
        val summary = if (filters.isEmpty()) lang("filters_none") else filters.joinToString(" \u2022 ")

        builder.row(
            gap = 6f,
            align = HdAlign.CENTER,
            width = HdSizeSpec.Fill,
            padding = HdPadding.all(7f),
            background = HdBackground(
                color = HdColorSpec.Token("surface"),
                radius = 8f,
                borderWidth = 0.7f,
                borderColor = if (target.enabled) HdColorSpec.Token("primary_border") else HdColorSpec.Token("surface_alt"),
                shadowBlur = 4f,
                shadowOffsetY = 1.5f,
                shadowColor = HdColorSpec.Fixed(0x28000000)
            )
        ) { card ->
            // Left accent
            val accentDivider = card.divider(
                thickness = 3f,
                color = if (target.enabled) HdColorSpec.Token("primary") else HdColorSpec.Token("text_dark_muted"),
                vertical = true
            )
            // The vertical accent bar is pinned to a fixed height of 26 while its color follows
            // target.enabled.
            accentDivider.height = HdSizeSpec.Fixed(26f)

            // Info
            card.column(gap = 2f, width = HdSizeSpec.Weight(1f)) { info ->
                info.text(
                    text = title,
                    size = 10f,
                    weight = HdTextLayout.Weight.BOLD,
                    color = if (target.enabled) HdColorSpec.Token("text_dark") else HdColorSpec.Token("text_dark_muted")
                ) {
                    width = HdSizeSpec.Fill
                }
                info.text(
                    text = summary,
                    size = 8.4f,
                    color = HdColorSpec.Token("text_dark_muted")
                ) {
                    width = HdSizeSpec.Fill
                }
            }

            // Actions
            card.button(
                label = "",
                icon = if (target.enabled) HdIconAtlas.Icon.CHECK else HdIconAtlas.Icon.CLOSE,
                variant = if (target.enabled) ButtonNode.Variant.PRIMARY else ButtonNode.Variant.SECONDARY,
                fontSizeDp = 9f,
                radius = 6f,
                onClick = {
                    playClickSound()
                    target.enabled = !target.enabled
                    RotomRadarClientState.saveConfig()
                }
            ) {
                padding = HdPadding.symmetric(6f, 4f)
            }

            // The enable button mutates the RotomTarget held in config.targets in place before
            // saving. Delete re-checks the captured index against the current indices, so an index
            // beyond the current end removes nothing and skips the save.
            card.button(
                label = "",
                icon = HdIconAtlas.Icon.TRASH,
                variant = ButtonNode.Variant.DANGER,
                fontSizeDp = 9f,
                radius = 6f,
                onClick = {
                    playClickSound()
                    if (index in config.targets.indices) {
                        config.targets.removeAt(index)
                        RotomRadarClientState.saveConfig()
                    }
                }
            ) {
                padding = HdPadding.symmetric(6f, 4f)
            }
        }
    }

    /**
     * The form reads and writes only the selected* fields and the species input; config is
     * untouched until saveNewTarget runs.
     */
    private fun buildAddTargetForm(builder: HdBuilder) {
        builder.scroll(
            id = "rotom_add_target_scroll",
            gap = 7f,
            padding = HdPadding.symmetric(8f, 6f)
        ) { outer ->
            outer.column(
                gap = 7f,
                width = HdSizeSpec.Fill,
                padding = HdPadding.all(8f),
                background = HdBackground(
                    color = HdColorSpec.Fixed(0x880D1520.toInt()),
                    radius = 9f,
                    borderWidth = 0.7f,
                    borderColor = HdColorSpec.Token("primary_border", alpha = 0.75f)
                )
            ) { form ->
                // Species autocomplete
                form.column(gap = 3f, width = HdSizeSpec.Fill) { sec ->
                    sec.text(
                        text = lang("form_species"),
                        size = 9.2f,
                        weight = HdTextLayout.Weight.BOLD,
                        color = HdColorSpec.Token("text_primary")
                    )
                    // Input is capped at 32 characters; the text itself lives in stateStore under
                    // SPECIES_INPUT_ID, and onChange only refreshes the cached suggestions.
                    sec.textInput(
                        inputId = SPECIES_INPUT_ID,
                        placeholder = lang("species_hint"),
                        maxLength = 32,
                        onChange = { getActiveSuggestions() }
                    ) {
                        width = HdSizeSpec.Fill
                    }

                    // Recomputes only when the text differs from lastSuggestionQuery, so calling
                    // it on every build reuses the cached list.
                    val suggestions = getActiveSuggestions()
                    val isFocused = stateStore.focusedId == SPECIES_INPUT_ID
                    // The dropdown appears only while the species input has focus and at least one
                    // suggestion exists; an exact match that no other species extends returns an
                    // empty list and hides it.
                    if (isFocused && suggestions.isNotEmpty()) {
                        sec.column(
                            gap = 2f,
                            width = HdSizeSpec.Fill,
                            padding = HdPadding.all(4f),
                            background = HdBackground(
                                color = HdColorSpec.Token("surface"),
                                radius = 7f,
                                borderWidth = 0.7f,
                                borderColor = HdColorSpec.Token("primary_border")
                            )
                        ) { sugBox ->
                            suggestions.forEachIndexed { index, sug ->
                                val isSelected = index == selectedSuggestionIndex
                                // The keyboard-highlighted row gets the primary background, while
                                // mouse hover only swaps in surface_hover; a click inserts that
                                // row's species.
                                sugBox.row(
                                    gap = 4f,
                                    align = HdAlign.CENTER,
                                    width = HdSizeSpec.Fill,
                                    padding = HdPadding.symmetric(6f, 3.5f),
                                    background = HdBackground(
                                        color = if (isSelected) HdColorSpec.Token("primary") else HdColorSpec.TRANSPARENT,
                                        radius = 5f
                                    )
                                ) { item ->
                                    hoverBackground = HdBackground(
                                        color = HdColorSpec.Token("surface_hover"),
                                        radius = 5f
                                    )
                                    onClick = {
                                        playClickSound()
                                        insertSuggestion(sug)
                                    }
                                    // Entries with a dex number of 0 or less omit the number
                                    // prefix.
                                    val dexStr = if (sug.dexNumber > 0) "#${sug.dexNumber} " else ""
                                    item.text(
                                        text = "$dexStr${sug.translatedName}",
                                        size = 8.8f,
                                        weight = HdTextLayout.Weight.BOLD,
                                        color = if (isSelected) HdColorSpec.Token("text_primary") else HdColorSpec.Token("text_dark")
                                    ) {
                                        width = HdSizeSpec.Weight(1f)
                                    }
                                    item.text(
                                        text = lang("badge_insert"),
                                        size = 7.8f,
                                        color = if (isSelected) HdColorSpec.Token("text_primary") else HdColorSpec.Token("text_dark_muted")
                                    )
                                }
                            }
                        }
                    }
                }

                // Nature Selector
                val displayNature = if (selectedNatureIndex == 0) lang("nature_any") else NATURE_OPTIONS[selectedNatureIndex].replaceFirstChar { it.uppercase() }
                // Index 0 shows the any label and other entries are capitalised, e.g. index 12,
                // "jolly", shows "Jolly". Prev adds the list size before the modulo, so stepping
                // back from 0 gives (0 - 1 + 26) % 26 = 25, "timid", instead of a negative index.
                buildCycleSelector(
                    builder = form,
                    title = lang("form_nature"),
                    valueLabel = displayNature,
                    onPrev = { selectedNatureIndex = (selectedNatureIndex - 1 + NATURE_OPTIONS.size) % NATURE_OPTIONS.size },
                    onNext = { selectedNatureIndex = (selectedNatureIndex + 1) % NATURE_OPTIONS.size }
                )

                // Min IV % Selector
                val ivLabel = if (selectedMinIvPercent == 0) lang("iv_any") else "$selectedMinIvPercent%"
                // Steps through IV_STEPS, not by 1. indexOf returns -1 for a value missing from
                // the list, and coerceAtLeast(0) treats that as the first step; e.g. next from 0
                // gives 50, and prev from 0 gives (0 - 1 + 9) % 9 = 8, which is 100.
                buildCycleSelector(
                    builder = form,
                    title = lang("form_min_iv"),
                    valueLabel = ivLabel,
                    onPrev = {
                        val idx = IV_STEPS.indexOf(selectedMinIvPercent).coerceAtLeast(0)
                        selectedMinIvPercent = IV_STEPS[(idx - 1 + IV_STEPS.size) % IV_STEPS.size]
                    },
                    onNext = {
                        val idx = IV_STEPS.indexOf(selectedMinIvPercent).coerceAtLeast(0)
                        selectedMinIvPercent = IV_STEPS[(idx + 1) % IV_STEPS.size]
                    }
                )

                // Min 31s Selector
                val pIvLabel = if (selectedMinPerfectIvs == 0) lang("iv_any") else "$selectedMinPerfectIvs x 31"
                // Same wrap-around as the nature selector over 0..6, e.g. next from 6 gives 0 and
                // prev from 0 gives 6.
                buildCycleSelector(
                    builder = form,
                    title = lang("form_min_31s"),
                    valueLabel = pIvLabel,
                    onPrev = { selectedMinPerfectIvs = (selectedMinPerfectIvs - 1 + 7) % 7 },
                    onNext = { selectedMinPerfectIvs = (selectedMinPerfectIvs + 1) % 7 }
                )

                // Shiny Only Toggle
                form.card(
                    padding = HdPadding.symmetric(8f, 5f),
                    radius = 8f,
                    hoverHighlight = true,
                    onClick = {
                        playClickSound()
                        selectedShinyOnly = !selectedShinyOnly
                    }
                ) { card ->
                    card.row(gap = 6f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { row ->
                        row.text(
                            text = lang("form_shiny_only"),
                            size = 9.4f,
                            weight = HdTextLayout.Weight.BOLD,
                            color = HdColorSpec.Token("text_dark")
                        ) {
                            width = HdSizeSpec.Weight(1f)
                        }
                        // Badge color, border and yes/no text all follow selectedShinyOnly; the
                        // whole card around it is the click target.
                        row.row(
                            padding = HdPadding.symmetric(10f, 3.5f),
                            background = HdBackground(
                                color = if (selectedShinyOnly) HdColorSpec.Token("success") else HdColorSpec.Token("surface_alt"),
                                radius = 10f,
                                borderWidth = 0.6f,
                                borderColor = if (selectedShinyOnly) HdColorSpec.Token("success") else HdColorSpec.Token("primary_border")
                            )
                        ) { badge ->
                            badge.text(
                                text = if (selectedShinyOnly) lang("status_yes") else lang("status_no"),
                                size = 8.4f,
                                weight = HdTextLayout.Weight.BOLD,
                                color = if (selectedShinyOnly) HdColorSpec.Token("text_primary") else HdColorSpec.Token("text_dark_muted")
                            )
                        }
                    }
                }

                // Save & Cancel form buttons
                form.row(gap = 8f, width = HdSizeSpec.Fill) { row ->
                    row.button(
                        label = lang("btn_save_target"),
                        variant = ButtonNode.Variant.PRIMARY,
                        fontSizeDp = 9.4f,
                        radius = 8f,
                        onClick = {
                            playClickSound()
                            saveNewTarget()
                        }
                    ) {
                        width = HdSizeSpec.Weight(1f)
                    }
                    // Cancel discards the form values without touching config, and
                    // openAddTargetForm resets them again the next time the form opens.
                    row.button(
                        label = lang("btn_cancel"),
                        variant = ButtonNode.Variant.SECONDARY,
                        fontSizeDp = 9.4f,
                        radius = 8f,
                        onClick = {
                            playClickSound()
                            isAddingTarget = false
                            stateStore.clearFocus()
                        }
                    ) {
                        width = HdSizeSpec.Weight(1f)
                    }
                }
            }
        }
    }

    /**
     * Generic prev/next picker: the callbacks do all the index arithmetic, and this function lays
     * out the title, the two arrow buttons and the current value label.
     */
    private fun buildCycleSelector(builder: HdBuilder, title: String, valueLabel: String, onPrev: () -> Unit, onNext: () -> Unit) {
        builder.column(gap = 2.5f, width = HdSizeSpec.Fill) { sec ->
            sec.text(
                text = title,
                size = 9f,
                weight = HdTextLayout.Weight.BOLD,
                color = HdColorSpec.Token("text_primary")
            )
            sec.row(
                gap = 4f,
                align = HdAlign.CENTER,
                width = HdSizeSpec.Fill,
                padding = HdPadding.all(2f),
                background = HdBackground(
                    color = HdColorSpec.Token("surface"),
                    radius = 7f,
                    borderWidth = 0.7f,
                    borderColor = HdColorSpec.Token("primary_border")
                )
            ) { bar ->
                bar.button(
                    label = "<",
                    variant = ButtonNode.Variant.SECONDARY,
                    fontSizeDp = 9.6f,
                    radius = 5f,
                    onClick = { playClickSound(); onPrev() }
                ) {
                    padding = HdPadding.symmetric(8f, 2.5f)
                }
                bar.text(
                    text = valueLabel,
                    size = 9.2f,
                    weight = HdTextLayout.Weight.BOLD,
                    color = HdColorSpec.Token("text_dark"),
                    align = HdAlign.CENTER
                ) {
                    width = HdSizeSpec.Weight(1f)
                }
                bar.button(
                    label = ">",
                    variant = ButtonNode.Variant.SECONDARY,
                    fontSizeDp = 9.6f,
                    radius = 5f,
                    onClick = { playClickSound(); onNext() }
                ) {
                    padding = HdPadding.symmetric(8f, 2.5f)
                }
            }
        }
    }

    /**
     * Navigation keys are intercepted only on the add form while the species input has focus and
     * suggestions exist; any key not consumed here, including Tab or Enter with nothing to insert,
     * goes on to the base screen.
     */
    override fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (currentTab == Tab.TARGETS && isAddingTarget && stateStore.focusedId == SPECIES_INPUT_ID) {
            val suggestions = getActiveSuggestions()
            if (suggestions.isNotEmpty()) {
                // Down stops at the last suggestion instead of wrapping.
                if (keyCode == GLFW.GLFW_KEY_DOWN) {
                    selectedSuggestionIndex = (selectedSuggestionIndex + 1).coerceAtMost(suggestions.size - 1)
                    return true
                }
                if (keyCode == GLFW.GLFW_KEY_UP) {
                    // Up can reach -1, meaning no highlight, after which Enter falls through to
                    // the base handler.
                    selectedSuggestionIndex = (selectedSuggestionIndex - 1).coerceAtLeast(-1)
                    return true
                }
                if (keyCode == GLFW.GLFW_KEY_TAB) {
                    // Tab takes the highlighted suggestion, or the first one when none is
                    // highlighted; e.g. with index -1 and three suggestions it inserts the first.
                    val selected = suggestions.getOrNull(selectedSuggestionIndex) ?: suggestions.firstOrNull()
                    if (selected != null) {
                        playClickSound()
                        insertSuggestion(selected)
                        return true
                    }
                }
                if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                    // Enter inserts only an explicitly highlighted suggestion, so typed text is
                    // never replaced just by pressing Enter.
                    if (selectedSuggestionIndex in suggestions.indices) {
                        playClickSound()
                        insertSuggestion(suggestions[selectedSuggestionIndex])
                        return true
                    }
                }
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers)
    }

    /**
     * Clears and focuses the species input, then nulls lastSuggestionQuery so the following
     * getActiveSuggestions recomputes for the empty text and the popular list is ready at once.
     * Every filter field then returns to its default.
     */
    private fun openAddTargetForm() {
        isAddingTarget = true
        val state = stateStore.input(SPECIES_INPUT_ID)
        state.text = ""
        state.cursor = 0
        state.selectionAnchor = null
        stateStore.focusedId = SPECIES_INPUT_ID
        selectedSuggestionIndex = -1
        lastSuggestionQuery = null
        getActiveSuggestions()

        selectedNatureIndex = 0
        selectedMinIvPercent = 0
        selectedMinPerfectIvs = 0
        selectedShinyOnly = false
    }

    private fun saveNewTarget() {
        // Species is trimmed and lowercased but not checked against the species list, so any typed
        // text is stored; a blank input stays blank, which buildTargetCard shows as the any label.
        // Nature index 0 is stored as an empty string, not "any".
        val rawSpecies = stateStore.getInputText(SPECIES_INPUT_ID).trim().lowercase()
        val targetNature = if (selectedNatureIndex == 0) "" else NATURE_OPTIONS[selectedNatureIndex]
        val newTarget = RotomTarget(
            species = rawSpecies,
            minIvPercent = selectedMinIvPercent,
            minPerfectIvs = selectedMinPerfectIvs,
            nature = targetNature,
            shinyOnly = selectedShinyOnly,
            enabled = true
        )
        // Appends, saves, then leaves the form and clears focus so keyPressed stops routing keys
        // to the suggestions.
        config.targets.add(newTarget)
        RotomRadarClientState.saveConfig()
        isAddingTarget = false
        stateStore.clearFocus()
    }

    /**
     * The first call builds the list and sorts it by dex number, with entries sharing a dex number
     * ordered by name; later calls return the cached list.
     */
    private fun getSpeciesList(): List<SpeciesSuggestion> {
        if (cachedSpeciesList == null) {
            val implemented = PokemonSpecies.implemented
            // Fall back to every registered species when none are flagged as implemented
            val species = if (implemented.isEmpty()) {
                PokemonSpecies.species.toList()
            } else {
                implemented
            }
            cachedSpeciesList = species.map { sp ->
                SpeciesSuggestion(sp.name, sp.resourceIdentifier.path, sp.translatedName.string, sp.nationalPokedexNumber)
            }.sortedWith(compareBy<SpeciesSuggestion> { it.dexNumber }.thenBy { it.name })
        }
        return cachedSpeciesList ?: emptyList()
    }

    /**
     * An empty query returns a fixed popular set in its listed order, skipping names not found.
     * Otherwise prefix matches on path, name or translatedName come before substring matches,
     * capped at 5 in total; e.g. "char" lists its prefix hits in dex order before entries that
     * merely contain it.
     */
    private fun filterSuggestions(query: String): List<SpeciesSuggestion> {
        val all = getSpeciesList()
        val q = query.trim().lowercase()
        if (q.isEmpty()) {
            val popularPaths = listOf("ditto", "pikachu", "eevee", "charizard", "gengar", "lucario", "mewtwo")
            return popularPaths.mapNotNull { p ->
                all.find { it.path == p || it.name.lowercase() == p }
            }
        }
        // Hide the list once the input already names a species that nothing else extends
        val exactMatch = all.find { it.path == q || it.name.lowercase() == q }
        if (exactMatch != null) {
            // Only other entries whose path or name also starts with the query keep the list open;
            // translatedName is not considered in this check.
            val others = all.filter { it.path != exactMatch.path && it.name != exactMatch.name && (it.path.startsWith(q) || it.name.lowercase().startsWith(q)) }
            if (others.isEmpty()) return emptyList()
        }
        val startingWith = all.filter { it.path.startsWith(q) || it.name.lowercase().startsWith(q) || it.translatedName.lowercase().startsWith(q) }
        // Prefix hits are excluded here so no entry appears twice in the combined list.
        val containing = all.filter { !startingWith.contains(it) && (it.path.contains(q) || it.name.lowercase().contains(q) || it.translatedName.lowercase().contains(q)) }
        return (startingWith + containing).take(5)
    }

    /**
     * Compares the raw, untrimmed text, so adding a trailing space triggers a recompute even
     * though filterSuggestions trims the query; each recompute also clears the highlight.
     */
    private fun getActiveSuggestions(): List<SpeciesSuggestion> {
        val q = stateStore.getInputText(SPECIES_INPUT_ID)
        if (q != lastSuggestionQuery) {
            lastSuggestionQuery = q
            currentSuggestions = filterSuggestions(q)
            selectedSuggestionIndex = -1
        }
        return currentSuggestions
    }

    /**
     * Writes the species name with the caret at its end and no selection, then forces a recompute;
     * since the text now names that species exactly, the list empties and the dropdown hides
     * unless other species start with the same text.
     */
    private fun insertSuggestion(suggestion: SpeciesSuggestion) {
        val state = stateStore.input(SPECIES_INPUT_ID)
        state.text = suggestion.name
        state.cursor = suggestion.name.length
        state.selectionAnchor = null
        state.resetBlink()
        selectedSuggestionIndex = -1
        lastSuggestionQuery = null
        getActiveSuggestions()
    }

    companion object {
        /**
         * Shared key that ties the text input, the focus checks and the suggestion reads to one
         * stored input state.
         */
        private const val SPECIES_INPUT_ID = "rotom_species_input"
        /**
         * Minimum IV choices in percent, walked in this order by the selector with wrap-around at
         * both ends.
         */
        private val IV_STEPS = listOf(0, 50, 60, 70, 80, 85, 90, 95, 100)
        /**
         * Index 0 is the any entry, which the display shows as the nature_any label and
         * saveNewTarget turns into an empty nature.
         */
        private val NATURE_OPTIONS = listOf(
            "any", "adamant", "bashful", "bold", "brave", "calm", "careful", "docile", "gentle",
            "hardy", "hasty", "impish", "jolly", "lax", "lonely", "mild", "modest", "naive",
            "naughty", "quiet", "quirky", "rash", "relaxed", "sassy", "serious", "timid"
        )
    }
}
