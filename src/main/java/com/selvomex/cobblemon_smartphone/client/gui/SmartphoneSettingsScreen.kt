/*
 * Builds the smartphone settings screen: a header, one scrollable tab body and a floating tab bar,
 * all rebuilt from this instance's fields whenever the base screen asks for content, so changing a
 * field such as currentTab or selectorActionId shows up on the next build. App order, hotkey slot
 * bindings and hidden apps are edited in mutable copies taken at construction, and removed()
 * writes them back to the local registries and sends them to the server. Theme and skin choices
 * are applied at once to the in-hand stacks and sent, and are sent again on close. Battery
 * installs send a request and mark the key pending, and onBatteryInstallResult, called with the
 * server's answer, clears that mark and records the upgrade on the stacks. The slot-picker modal
 * exists only while selectorActionId is non-null.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.api.QuickActionBindings
import com.selvomex.cobblemon_smartphone.api.SmartphoneAction
import com.selvomex.cobblemon_smartphone.api.SmartphoneActionOrder
import com.selvomex.cobblemon_smartphone.api.SmartphoneActionRegistry
import com.selvomex.cobblemon_smartphone.api.SmartphoneHiddenActions
import com.selvomex.cobblemon_smartphone.client.keybind.SmartphoneKeybinds
import com.selvomex.cobblemon_smartphone.client.ui.hd.BadgeNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.ButtonNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdAlign
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBackground
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBuilder
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdCanvas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdColorSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdIconAtlas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPhoneScreen
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdSizeSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdStateStore
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdTextLayout
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdUiPreferences
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdUiStyle
import com.selvomex.cobblemon_smartphone.client.ui.hd.IconNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.RowNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.SegmentedControlNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.TabsNode
import com.selvomex.cobblemon_smartphone.energy.getEnergy
import com.selvomex.cobblemon_smartphone.energy.getMaxEnergy
import com.selvomex.cobblemon_smartphone.energy.isInfiniteEnergy
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.InstallUpgradePacket
import com.selvomex.cobblemon_smartphone.network.packet.SaveSkinPacket
import com.selvomex.cobblemon_smartphone.network.packet.SaveThemePacket
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import com.selvomex.cobblemon_smartphone.skin.SmartphoneSkin
import com.selvomex.cobblemon_smartphone.skin.SmartphoneSkinHelper
import com.selvomex.cobblemon_smartphone.skin.SmartphoneSkinRegistry
import com.selvomex.cobblemon_smartphone.skin.isSkinUnlocked
import com.selvomex.cobblemon_smartphone.skin.setSkinId
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeHelper
import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeRegistry
import com.selvomex.cobblemon_smartphone.theme.setTheme
import com.selvomex.cobblemon_smartphone.upgrade.addExtraEnergyCapacity
import com.selvomex.cobblemon_smartphone.upgrade.addUpgrade
import com.selvomex.cobblemon_smartphone.upgrade.hasUpgrade
import com.selvomex.cobblemon_smartphone.upgrade.isBatteryUpgradeFor
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper

import kotlin.math.roundToInt

import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

/**
 * Settings screen with Apps, Themes, Skins, Battery and Display tabs,
 * sharing a settings header + tab bar.
 *
 * Apps tab: adjust order, enable/disable apps.
 * Themes tab: grid preview with live theme switching.
 * Skins tab: grid of 3D model skins filtered by smartphone color.
 */
class SmartphoneSettingsScreen(
    color: SmartphoneColor,
    smartphoneStack: ItemStack? = null,
    initialTab: SettingsTab = SettingsTab.APPS,
    /** Optional UI-scale override. */
    scaleOverride: Float? = null,
    /** Optional style override (HD vs old pixel). */
    styleOverride: HdUiStyle? = null
) : HdPhoneScreen(
    color,
    smartphoneStack,
    Component.translatable("cobblemon_smartphone.screen.settings"),
    scaleOverride = scaleOverride,
    styleOverride = styleOverride,
) {

    /**
     * Constant names double as UI ids: currentTab.name is passed as the tabs' selectedId and the
     * scroll id, and onSelect turns the clicked id back with SettingsTab.valueOf, so each
     * TabsNode.TabItem id below must spell a constant exactly or valueOf throws
     * IllegalArgumentException.
     */
    enum class SettingsTab {
        APPS,
        THEMES,
        SKINS,
        BATTERY,
        DISPLAY  // Display settings (HD vs pixel, UI scale)
    }

    /**
     * Data describing a battery tier the player can install. `bonusFe` is the
     * FE capacity the upgrade adds.
     */
    private data class BatteryTierInfo(
        val tier: Int,
        val upgradeKey: String,
        val bonusFe: Int,
        val texturePath: String,
        val customTitle: String? = null
    )

    /**
     * Fixed tiers, keyed by upgrade key. buildBatteryTab seeds its card map from this list first,
     * so these three cards always come first and in this order. The BATTERY subtitle counts only
     * this list, so a battery known only from the inventory never adds to the "installed/3"
     * figure.
     */
    private val batteryTiers = listOf(
        BatteryTierInfo(1, "upgrade_battery_tier1", 1_000, "textures/item/battery_tier1.png"),
        BatteryTierInfo(2, "upgrade_battery_tier2", 5_000, "textures/item/battery_tier2.png"),
        BatteryTierInfo(3, "upgrade_battery_tier3", 15_000, "textures/item/battery_tier3.png")
    )

    /**
     * Settings read by HdPhoneScreen: a large viewport plus the bezel back button, battery and HD
     * badge; the back button lands in onBackPressed below.
     */
    override val viewportMode: HdPhoneScreen.ViewportMode = HdPhoneScreen.ViewportMode.Large
    override val showBezelBackButton: Boolean = true
    override val showBezelBattery: Boolean = true
    override val showBezelHdBadge: Boolean = true

    // Resolve the live ItemStack through the shared lookup, falling back to
    // the stack this screen was opened with.
    private val activeSmartphone: ItemStack?
        get() = SmartphoneBatteryRenderer.resolveSmartphone(smartphoneStack) ?: smartphoneStack

    // ── App order + bindings state ──
    private val orderedIds: MutableList<String> = SmartphoneActionOrder.apply(SmartphoneActionRegistry.getEnabledActions())
        .map { it.id }.toMutableList()
    /**
     * Keyed by zero-based slot index, the same index selectorRowLabel uses on
     * SmartphoneKeybinds.QUICK_ACTION_SLOTS. The map allows one action per slot, and assignSlot
     * keeps at most one slot per action. Nothing reaches QuickActionBindings until removed().
     */
    private val slotBindings: MutableMap<Int, String> = QuickActionBindings.currentBindings().toMutableMap()
    /**
     * Ids the user switched off with the visibility switch. They stay in orderedIds and are only
     * drawn dimmed; the set is written back in removed().
     */
    private val hiddenIds: MutableSet<String> = SmartphoneHiddenActions.currentHidden().toMutableSet()
    /**
     * Action whose slot picker is open. The hotkey button sets it, and buildModal returns a modal
     * only while it is non-null. Dismissing the modal or picking a row resets it to null.
     */
    private var selectorActionId: String? = null

    /**
     * Starts at the requested tab, but buildContent moves it back to APPS when energy is disabled
     * and the requested tab was BATTERY.
     */
    private var currentTab: SettingsTab = initialTab

    // Selected theme/skin IDs for preview
    private var selectedThemeId: String = "cobblemon_smartphone:default"
    /**
     * Both ids are overwritten in init() with the ids resolved from smartphoneStack, so the
     * literal values apply only before init runs.
     */
    private var selectedSkinId: String = "cobblemon_smartphone:default"

    /**
     * Getters, not stored lists: each read queries the registry again, so values loaded by
     * ensureLoaded in init are seen. A single build can read them several times (size in the
     * subtitle, isEmpty, forEach). Skins are asked for with this screen's color.
     */
    private val themes get() = SmartphoneThemeRegistry.getThemes()
    private val skins get() = SmartphoneSkinRegistry.getSkins(color)

    /**
     * Id of the battery upgrade currently being installed on the server, so we
     * can disable that card's Install button. Cleared once the install result
     * arrives.
     */
    private var pendingBatteryKey: String? = null

    /**
     * Optimistic installed-set for the current session, populated as soon as
     * an install succeeds.
     */
    private val installedBatteriesThisSession: MutableSet<String> = LinkedHashSet()

    /**
     * Handles the result of a battery install request. On success we
     * optimistically mark the upgrade as installed locally so the card flips
     * immediately.
     */
    fun onBatteryInstallResult(upgradeKey: String, success: Boolean, messageKey: String, addedCapacity: Int = 0) {
        // Only the matching key is cleared, so a late result for some other key does not re-enable
        // the card whose install is still in flight.
        if (pendingBatteryKey == upgradeKey) {
            pendingBatteryKey = null
        }
        // On failure nothing is recorded, and the card goes back to its Install button because
        // pendingBatteryKey was already cleared above.
        if (success) {
            // The session set is checked first by `isBatteryInstalled`, so the
            // card shows as Installed right away.
            installedBatteriesThisSession += upgradeKey
            // Also mutate the in-memory ItemStacks.
            listOfNotNull(activeSmartphone, smartphoneStack, SmartphoneHelper.getContextSmartphone())
                .forEach {
                    // activeSmartphone falls back to smartphoneStack, and all three sources can be
                    // the same object. Without this check the upgrade and its extra capacity would
                    // be added once per reference. With it, a second pass over the same stack is
                    // skipped, because the first pass already added the key.
                    if (!hasUpgrade(it, upgradeKey)) {
                        addUpgrade(it, upgradeKey)
                        if (addedCapacity > 0) addExtraEnergyCapacity(it, addedCapacity)
                    }
                }
        }
        // messageKey is translated as given. Success gets a SUCCESS toast with the CHECK icon;
        // anything else gets ERROR with WARNING, since takeIf yields null when success is false
        // and the elvis then picks WARNING.
        val toastMessage = tr(messageKey)
        showToast(
            toastMessage,
            if (success) HdStateStore.ToastKind.SUCCESS else HdStateStore.ToastKind.ERROR,
            HdIconAtlas.Icon.CHECK.takeIf { success } ?: HdIconAtlas.Icon.WARNING,
        )
    }

    /**
     * super.init() runs first. The registries are loaded only when a Minecraft instance and its
     * resource manager exist. The selected ids are resolved from the stack the screen was opened
     * with, which may be null, not from activeSmartphone.
     */
    override fun init() {
        super.init()
        minecraft?.resourceManager?.let {
            SmartphoneThemeRegistry.ensureLoaded(it)
            SmartphoneSkinRegistry.ensureLoaded(it)
        }
        selectedThemeId = SmartphoneThemeHelper.resolveCurrentTheme(smartphoneStack).id
        selectedSkinId = SmartphoneSkinHelper.resolveSkin(smartphoneStack).id
    }

    /**
     * Each of the three pairs updates the local registry first and then sends the same data to the
     * server, so the client sees the new order, bindings and hidden set without waiting for a
     * reply.
     */
    override fun removed() {
        // Persist order/bindings/hidden — re-sync the SmartphoneActionOrder
        // registry locally AND ship the change to the server in one go.
        SmartphoneActionOrder.setOrder(orderedIds)
        // Sends the full ordered list, including hidden ids and ids whose action is no longer
        // enabled.
        com.selvomex.cobblemon_smartphone.network.packet.SaveActionOrderPacket(orderedIds).sendToServer()

        QuickActionBindings.setBindings(slotBindings)
        com.selvomex.cobblemon_smartphone.network.packet.SaveQuickActionsPacket(slotBindings).sendToServer()

        // toList() turns the set into a list for both the registry and the packet. The order of
        // the list follows the set's iteration order.
        SmartphoneHiddenActions.setHidden(hiddenIds.toList())
        com.selvomex.cobblemon_smartphone.network.packet.SaveHiddenActionsPacket(hiddenIds.toList()).sendToServer()

        // Persist the selected theme and skin.
        SaveThemePacket(selectedThemeId).sendToServer()
        SaveSkinPacket(selectedSkinId).sendToServer()
        // super.removed() runs last, after every save above has been sent.
        super.removed()
    }

    // ── Bezel back button returns to the home screen. ──
    override fun onBackPressed() {
        // Reopen the home screen with the active smartphone stack.
        Minecraft.getInstance().setScreen(SmartphoneScreen(color, activeSmartphone))
    }

    // ── Selector modal for binding an app to a quick-action slot. ──
    override fun buildModal(theme: SmartphoneTheme): ModalSpec? {
        // A null selectorActionId means no modal, which is how closing works: every path that
        // should close just resets that field.
        val targetId = selectorActionId ?: return null
        val action = actionById(targetId)
        // Falls back to the raw id when the action is no longer among the enabled actions.
        val title = action?.displayName?.string ?: targetId
        // current is the slot the action holds now, or null if it has no binding. It picks which
        // row gets the CHECK icon and the PRIMARY style.
        val current = slotForAction(targetId)
        return ModalSpec(
            title = title,
            widthDp = 230f,
            onDismiss = { selectorActionId = null },
        ) { body ->
            body.text(
                tr("cobblemon_smartphone.quick_actions.hint"),
                size = 8.4f,
                color = HdColorSpec.Token("text_dark_muted"),
                wrap = true,
            ) { this.width = HdSizeSpec.Fill }
            // Row r stands for slot r - 1. Row 0 is the "None" row (slot -1), which counts as
            // current when the action has no binding; row 3 is slot 2, labelled "3". Choosing a
            // row calls assignSlot with null for None or the slot number, then closes the modal.
            for (row in 0 until selectorRowCount()) {
                val slot = row - 1 // -1 = "None" row
                val isCurrent = if (slot < 0) current == null else current == slot
                body.button(
                    label = selectorRowLabel(slot),
                    icon = if (isCurrent) HdIconAtlas.Icon.CHECK else null,
                    variant = if (isCurrent) ButtonNode.Variant.PRIMARY else ButtonNode.Variant.SURFACE,
                    fontSizeDp = 9f,
                    onClick = {
                        playClickSound()
                        assignSlot(targetId, if (slot < 0) null else slot)
                        // Close the modal.
                        selectorActionId = null
                    },
                ) {
                    // Full width stacks the slot buttons as one tappable column.
                    this.width = HdSizeSpec.Fill
                    this.padding = HdPadding.all(8f)
                }
            }
        }
    }

    /**
     * Runs on each content build. It fixes the tab, then draws the header, then the body of the
     * current tab, then the tab bar.
     */
    override fun buildContent(theme: SmartphoneTheme, builder: HdBuilder) {
        // Read again on every build, so a config change takes effect at the next build.
        val energyEnabled = CobblemonSmartphone.config.energy.enableEnergy

        // Gate the BATTERY tab on the energy system being enabled.
        if (!energyEnabled && currentTab == SettingsTab.BATTERY) {
            // BATTERY is left out of the tab bar below when energy is off. Falling back to APPS
            // keeps the selected id equal to a tab that is actually shown.
            currentTab = SettingsTab.APPS
        }

        // Build subtitle based on active tab.
        val subtitle = when (currentTab) {
            // Example: 8 ordered ids with 2 hidden gives "6/8" followed by the translated apps
            // label.
            SettingsTab.APPS -> {
                val visibleCount = (orderedIds.size - hiddenIds.size)
                "$visibleCount/${orderedIds.size} ${tr("cobblemon_smartphone.settings.tab.apps")}"
            }
            SettingsTab.THEMES -> "${themes.size} ${tr("cobblemon_smartphone.settings.tab.themes")}"
            SettingsTab.SKINS -> "${skins.size} ${tr("cobblemon_smartphone.settings.tab.skins")}"
            // Counts only the three fixed tiers, using isBatteryInstalled, so installs made in
            // this session count at once. Example: tier 1 installed gives "1/3".
            SettingsTab.BATTERY -> {
                val installed = batteryTiers.count { isBatteryInstalled(activeSmartphone, it.upgradeKey) }
                "$installed/${batteryTiers.size} ${tr("cobblemon_smartphone.settings.tab.battery")}"
            }
            // Example: style HD with userScale 0.85 gives 85 after rounding, shown as "HD • 85%".
            SettingsTab.DISPLAY -> {
                val mode = currentStyle().name
                val pct = (HdUiPreferences.userScale * 100f).roundToInt()
                "$mode • ${pct}%"
            }
        }
        // Uses the same icon per tab as the tab bar items below, so the header matches the
        // selected tab.
        val tabIcon = when (currentTab) {
            SettingsTab.APPS -> HdIconAtlas.Icon.FEED
            SettingsTab.THEMES -> HdIconAtlas.Icon.SPARKLES
            SettingsTab.SKINS -> HdIconAtlas.Icon.STAR
            SettingsTab.BATTERY -> HdIconAtlas.Icon.PLUS
            SettingsTab.DISPLAY -> HdIconAtlas.Icon.SETTINGS
        }

        // App-style header (title + subtitle + leading tab icon).
        builder.appHeader(
            title = tr("cobblemon_smartphone.screen.settings"),
            subtitle = subtitle,
            icon = tabIcon,
            accent = HdColorSpec.Token("primary"),
        )

        // Tab body — scrollable column keyed by tab.
        builder.scroll(
            id = "settings_scroll_${currentTab.name}",
            gap = 6f,
            padding = HdPadding.symmetric(7f, 5f),
        ) { body ->
            when (currentTab) {
                // The scroll id built above includes the tab name, so each tab body gets its own
                // scroll id. Only the apps list and the themes grid take the active theme.
                SettingsTab.APPS -> buildAppsList(body, theme)
                SettingsTab.THEMES -> buildThemesGrid(body, theme)
                SettingsTab.SKINS -> buildSkinsGrid(body)
                SettingsTab.BATTERY -> buildBatteryTab(body)
                SettingsTab.DISPLAY -> buildDisplayTab(body)
            }
        }

        // Tab bar.
        buildList {
            // Item ids are the enum constant names, which the onSelect handler below passes to
            // SettingsTab.valueOf.
            add(TabsNode.TabItem("APPS", tr("cobblemon_smartphone.settings.tab.apps"), HdIconAtlas.Icon.FEED))
            add(TabsNode.TabItem("THEMES", tr("cobblemon_smartphone.settings.tab.themes"), HdIconAtlas.Icon.SPARKLES))
            add(TabsNode.TabItem("SKINS", tr("cobblemon_smartphone.settings.tab.skins"), HdIconAtlas.Icon.STAR))
            // Same flag as the fallback at the top of this method, so BATTERY is either shown and
            // selectable or absent and never current.
            if (energyEnabled) {
                add(TabsNode.TabItem("BATTERY", tr("cobblemon_smartphone.settings.tab.battery"), HdIconAtlas.Icon.PLUS))
            }
            add(TabsNode.TabItem("DISPLAY", tr("cobblemon_smartphone.settings.tab.display"), HdIconAtlas.Icon.SETTINGS))
        }.let { items ->
            builder.tabs(
                items = items,
                selectedId = currentTab.name,
                style = TabsNode.Style.FLOATING_DOCK,
                onSelect = { id ->
                    val newTab = SettingsTab.valueOf(id)
                    if (currentTab != newTab) {
                        // Picking the tab that is already current does nothing, not even the click
                        // sound.
                        playClickSound()
                        // Only the field changes here. The new tab's header, body and subtitle
                        // appear at the next build.
                        currentTab = newTab
                    }
                },
            )
        }
    }

    // ── Apps list ───────────────────────────────────────────────────────

    private fun buildAppsList(body: HdBuilder, theme: SmartphoneTheme) {
        // Empty when no enabled actions existed at construction. The title here is a literal
        // string, not a translation key.
        if (orderedIds.isEmpty()) {
            body.emptyState(
                title = "No Apps Available",
                icon = HdIconAtlas.Icon.FEED,
            )
            return
        }
        // idx is the position in orderedIds, and ids skipped by the next line still count. The
        // arrows therefore move an entry within the full list, and a swap with a skipped neighbour
        // changes no visible order.
        orderedIds.forEachIndexed { idx, actionId ->
            val action = actionById(actionId) ?: return@forEachIndexed
            // A hidden app stays in the list and keeps its card. Hiding only dims the icon (alpha
            // 0.4) and mutes the name colour.
            val isHidden = hiddenIds.contains(action.id)
            // Example: an action bound to slot 0 gets the label "Hotkey: 1", or "Hotkey: 1"
            // followed by the key name when that key mapping is bound.
            val boundSlot = slotForAction(action.id)
            body.card(0f, HdPadding.symmetric(8f, 6f), 10f, 4f) { card ->
                card.row(
                    gap = 8f,
                    align = HdAlign.CENTER,
                    width = HdSizeSpec.Fill,
                ) { row ->
                    // App icon + name
                    row.appIcon(
                        theme = theme,
                        id = action.id,
                        texture = action.texture,
                        sizeDp = 30f,
                        alpha = if (isHidden) 0.4f else 1f,
                    )
                    // The weight of 1 gives this column all the row width left after the icon,
                    // arrows and switch.
                    row.column(gap = 3f, width = HdSizeSpec.Weight(1f)) { info ->
                        info.text(
                            action.displayName.string,
                            size = 9.6f,
                            weight = HdTextLayout.Weight.BOLD,
                            color = if (isHidden) HdColorSpec.Token("text_dark_muted")
                                    else HdColorSpec.Token("text_dark"),
                        )
                        // Hotkey binding button (opens keybind selector modal).
                        val hotkeyLabel = if (boundSlot != null) {
                            "Hotkey: ${selectorRowLabel(boundSlot)}"
                        } else {
                            "Bind Hotkey"
                        }
                        // The click only sets selectorActionId, and the modal opens because
                        // buildModal then sees a non-null id. The button is PRIMARY when the
                        // action has a slot.
                        info.button(
                            label = hotkeyLabel,
                            icon = HdIconAtlas.Icon.EDIT,
                            variant = if (boundSlot != null) ButtonNode.Variant.PRIMARY
                                      else ButtonNode.Variant.SURFACE,
                            fontSizeDp = 7.6f,
                            onClick = {
                                playClickSound()
                                selectorActionId = action.id
                            },
                        ) {
                            // Smaller icon and padding than the modal buttons, to fit under the
                            // app name.
                            this.iconSizeDp = 9f
                            this.padding = HdPadding.symmetric(6f, 2.5f)
                        }
                    }
                    // Order buttons
                    row.row(gap = 3f, align = HdAlign.CENTER) { order ->
                        order.button(
                            icon = HdIconAtlas.Icon.CHEVRON_UP,
                            variant = ButtonNode.Variant.SURFACE,
                            enabled = idx > 0,
                            onClick = {
                                if (idx > 0) {
                                    // The enabled flag and this check both use idx as it was at
                                    // build time. moveAction checks the bounds again, so a stale
                                    // index cannot throw.
                                    playClickSound()
                                    // Example: orderedIds [a, b, c] with a click on c's up arrow
                                    // gives moveAction(2, 1), and the list becomes [a, c, b].
                                    moveAction(idx, idx - 1)
                                }
                            },
                        ) {
                            this.iconSizeDp = 10f
                            this.padding = HdPadding.all(4f)
                        }
                        // The down arrow is disabled on the last entry, because idx < lastIndex is
                        // false there.
                        order.button(
                            icon = HdIconAtlas.Icon.CHEVRON_DOWN,
                            variant = ButtonNode.Variant.SURFACE,
                            enabled = idx < orderedIds.lastIndex,
                            onClick = {
                                if (idx < orderedIds.lastIndex) {
                                    playClickSound()
                                    moveAction(idx, idx + 1)
                                }
                            },
                        ) {
                            this.iconSizeDp = 10f
                            this.padding = HdPadding.all(4f)
                        }
                    }
                    // Visibility toggle
                    row.switch(
                        checked = !isHidden,
                        onToggle = { visible ->
                            playClickSound()
                            if (visible) hiddenIds.remove(action.id) else hiddenIds.add(action.id)
                        },
                    )
                }
            }
        }
    }

    // ── Themes grid ─────────────────────────────────────────────────────

    private fun buildThemesGrid(body: HdBuilder, activeTheme: SmartphoneTheme) {
        // The empty state uses a translated title, unlike the apps tab.
        if (themes.isEmpty()) {
            body.emptyState(
                title = tr("cobblemon_smartphone.settings.no_themes"),
                icon = HdIconAtlas.Icon.SPARKLES,
            )
            return
        }
        // Used only to test whether a wallpaper texture exists. Each theme card makes up to two
        // getResource lookups per build.
        val resMgr = Minecraft.getInstance().resourceManager
        // Three cards per row, with a 6-unit gap both ways.
        body.grid(
            columns = 3,
            rowGap = 6f,
            colGap = 6f,
        ) { grid ->
            themes.forEach { theme ->
                val isSelected = theme.id == selectedThemeId
                // Selected cards get a thicker gold border (1.5 against 0.8). The hover background
                // below keeps gold for the selected card and uses primary for the rest.
                grid.column(
                    gap = 4f,
                    align = HdAlign.CENTER,
                    padding = HdPadding.all(5f),
                    width = HdSizeSpec.Fill,
                    background = HdBackground(
                        color = HdColorSpec.Token("surface"),
                        radius = 9f,
                        borderWidth = if (isSelected) 1.5f else 0.8f,
                        borderColor = if (isSelected) HdColorSpec.Token("gold")
                        else HdColorSpec.Token("primary_border"),
                        shadowOffsetY = 4f,
                        shadowBlur = 1.5f,
                        shadowColor = HdColorSpec.Fixed(0x26000000),
                    ),
                ) { card ->
                    this.hoverBackground = HdBackground(
                        color = HdColorSpec.Token("surface_hover"),
                        radius = 9f,
                        borderWidth = 1.2f,
                        borderColor = if (isSelected) HdColorSpec.Token("gold")
                        else HdColorSpec.Token("primary"),
                    )
                    // Any click on the card applies the theme, even when that theme is already
                    // selected.
                    this.onClick = {
                        playClickSound()
                        applyTheme(theme)
                    }
                    // Theme wallpaper preview — the theme's large wallpaper
                    // when available, else its regular wallpaper, else the
                    // default large wallpaper.
                    val largeWall = theme.getLargeWallpaperTexture()
                    // PreviewCrop is a data class with five properties, so it destructures into
                    // the texture and four UV bounds. The first branch whose texture exists wins:
                    // the large wallpaper, then the regular wallpaper with its own crop, then the
                    // default large wallpaper with the same crop as the first branch.
                    val (wallTex, u0, v0, u1, v1) = when {
                        // getResource returns an Optional, and isPresent means the texture file is
                        // found in the loaded resources.
                        resMgr.getResource(largeWall).isPresent ->
                            PreviewCrop(largeWall, 0.07f, 0.24f, 0.93f, 0.77f)
                        resMgr.getResource(theme.wallpaper).isPresent ->
                            PreviewCrop(theme.wallpaper, 0.09f, 0.34f, 0.91f, 0.66f)
                        else ->
                            PreviewCrop(
                                com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme.DEFAULT_LARGE_WALLPAPER,
                                0.07f, 0.24f, 0.93f, 0.77f,
                            )
                    }
                    // A fixed 50-unit height keeps every preview row the same size whatever the
                    // texture.
                    card.stack(
                        hAlign = HdAlign.CENTER,
                        vAlign = HdAlign.CENTER,
                        width = HdSizeSpec.Fill,
                        height = HdSizeSpec.Fixed(50f),
                    ) { prev ->
                        prev.image(
                            texture = wallTex,
                            w = 82f,
                            h = 50f,
                            radius = 6f,
                            filter = HdCanvas.TextureFilter.NEAREST,
                        ) {
                            // Limits drawing to the sub-rectangle of the texture chosen by the
                            // PreviewCrop above, while the image fills the card width at 50 high.
                            this.u0 = u0; this.v0 = v0; this.u1 = u1; this.v1 = v1
                            this.width = HdSizeSpec.Fill
                            this.height = HdSizeSpec.Fixed(50f)
                            this.borderWidth = 0.8f
                            // Uses the previewed theme's own primaryBorder value, not the active
                            // theme's token, so each preview is framed in its own colours.
                            this.borderColor = HdColorSpec.Fixed(
                                theme.colors.primaryBorder,
                            )
                        }
                        // Selected badge
                        if (isSelected) {
                            // The badge is built as a bare RowNode and placed with addAligned at
                            // the stack's top-end corner, so it overlays the preview instead of
                            // taking layout space.
                            val badge = RowNode()
                            badge.padding = HdPadding.all(2.5f)
                            badge.background = HdBackground(
                                color = HdColorSpec.Token("gold"),
                                radius = 6f,
                            )
                            // Fixed-colour check icon drawn on the gold token background.
                            badge.add(IconNode(HdIconAtlas.Icon.CHECK, 9f,
                                HdColorSpec.Fixed(0xFF1B1917.toInt())))
                            this.addAligned(
                                badge,
                                horizontal = HdAlign.END,
                                vertical = HdAlign.START,
                            )
                        }
                    }
                    // Color swatches
                    card.row(4f, HdAlign.CENTER, HdAlign.CENTER) { swatches ->
                        for (c in listOf(
                            theme.colors.primary,
                            theme.colors.headerNavy,
                            theme.colors.gold,
                        )) {
                            // Each swatch is a 9×9 spacer whose background holds the colour, and a
                            // radius of 4.5 (half of 9) makes it round. The three colours are the
                            // theme's primary, headerNavy and gold.
                            swatches.spacer(w = 9f, h = 9f).background = HdBackground(
                                color = HdColorSpec.Fixed(c),
                                radius = 4.5f,
                                borderWidth = 0.6f,
                                borderColor = HdColorSpec.Fixed(0x44000000),
                            )
                        }
                    }
                    // The name turns primary-coloured when selected, matching the gold border.
                    card.text(
                        theme.name.string,
                        size = 8.2f,
                        weight = HdTextLayout.Weight.BOLD,
                        color = if (isSelected) HdColorSpec.Token("primary")
                                else HdColorSpec.Token("text_dark"),
                        align = HdAlign.CENTER,
                    ) { this.width = HdSizeSpec.Fill }
                }
            }
        }
    }

    // ── Skins grid ──────────────────────────────────────────────────────

    private fun buildSkinsGrid(body: HdBuilder) {
        // Empty when the registry has no skins for this screen's color.
        if (skins.isEmpty()) {
            body.emptyState(
                title = tr("cobblemon_smartphone.settings.no_skins"),
                icon = HdIconAtlas.Icon.STAR,
            )
            return
        }
        // Unlock checks use the opening stack, or the player's smartphone when there is none. If
        // both are null, every skin shows as locked.
        val phone = smartphoneStack
            ?: Minecraft.getInstance().player?.let { SmartphoneHelper.getSmartphone(it) }
        body.grid(
            columns = 3,
            rowGap = 6f,
            colGap = 6f,
        ) { grid ->
            skins.forEach { skin ->
                val unlocked = // the rule the server applies (SaveSkinHandler)
                    (phone != null && isSkinUnlocked(phone, skin))
                // Compared with selectedSkinId, which init resolves and applySkin updates.
                val isSelected = skin.id == selectedSkinId
                // Locked skins use the surface_alt background. Border and shadow follow the same
                // selected/unselected rule as the theme cards.
                grid.column(
                    gap = 4f,
                    align = HdAlign.CENTER,
                    padding = HdPadding.all(6f),
                    width = HdSizeSpec.Fill,
                    background = HdBackground(
                        color = if (unlocked) HdColorSpec.Token("surface")
                               else HdColorSpec.Token("surface_alt"),
                        radius = 9f,
                        borderWidth = if (isSelected) 1.5f else 0.8f,
                        borderColor = if (isSelected) HdColorSpec.Token("gold")
                        else HdColorSpec.Token("primary_border"),
                        shadowOffsetY = 4f,
                        shadowBlur = 1.5f,
                        shadowColor = HdColorSpec.Fixed(0x26000000),
                    ),
                ) { card ->
                    if (unlocked) {
                        // Hover and click are attached only to unlocked cards, so a locked skin
                        // cannot be picked from this grid.
                        this.hoverBackground = HdBackground(
                            color = HdColorSpec.Token("surface_hover"),
                            radius = 9f,
                            borderWidth = 1.2f,
                            borderColor = if (isSelected) HdColorSpec.Token("gold")
                            else HdColorSpec.Token("primary"),
                        )
                        // applySkin updates the selection, the stacks and the server at once.
                        this.onClick = {
                            playClickSound()
                            applySkin(skin)
                        }
                    }
                    // Three tooltip forms: the bare name when unlocked, the name plus the required
                    // upgrade id when one is set, else the name plus a generic locked text.
                    this.tooltip = when {
                        unlocked -> skin.name.string
                        // requiredUpgrade is non-null on this branch because isNullOrBlank
                        // returned false for it.
                        !skin.requiredUpgrade.isNullOrBlank() -> "${skin.name.string} — " +
                            tr("cobblemon_smartphone.skin.locked_upgrade", skin.requiredUpgrade!!)
                        else -> "${skin.name.string} — " + tr("cobblemon_smartphone.skin.locked")
                    }
                    // 3D model preview (or lock) inside a stack with the badge.
                    card.stack(
                        hAlign = HdAlign.CENTER,
                        vAlign = HdAlign.CENTER,
                        width = HdSizeSpec.Fill,
                        height = HdSizeSpec.Fixed(60f),
                    ) { prev ->
                        // Background plate.
                        this.background = HdBackground(
                            color = HdColorSpec.Token("surface_alt"),
                            radius = 7f,
                            borderWidth = 0.6f,
                            borderColor = HdColorSpec.Token("primary_border", 0.5f),
                        )
                        // A locked skin shows only a lock icon, so no preview stack or model is
                        // made for it.
                        if (!unlocked) {
                            prev.icon(HdIconAtlas.Icon.LOCK, 16f, HdColorSpec.Token("text_dark_muted"))
                        } else {
                            // 3D model preview of the phone with this skin applied.
                            val phonePreview = smartphoneStack?.copy() ?: ItemStack(CobblemonSmartphoneItems.RED_SMARTPHONE)
                            // phonePreview is a copy of the opening stack, or a new red smartphone
                            // stack when there is none. Setting the skin id therefore changes only
                            // the preview item, never the player's phone.
                            setSkinId(phonePreview, skin.id)
                            // Rotom handling needs both the global switch and the preview stack to
                            // count as a Rotom phone.
                            val isRotom = com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.isRotomEnabled() &&
                                com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.isRotomPhone(phonePreview)
                            // The hand model is resolved from the preview stack, which now carries
                            // this skin, together with the screen's color and the Rotom flag.
                            val resolvedModel = com.selvomex.cobblemon_smartphone.skin.SmartphoneSkinHelper.resolveHandModel(
                                phonePreview, color, isRotom
                            )
                            // Draws the resolved model with the preview stack. The four numbers
                            // are passed to model3d as given.
                            prev.model3d(
                                resolvedModel,
                                phonePreview,
                                50f,
                                14f,
                                65f,
                                25f,
                            )
                        }
                        // Same overlay badge as on the theme cards, pinned to the preview's
                        // top-end corner.
                        if (isSelected) {
                            val badge = RowNode()
                            badge.padding = HdPadding.all(2.5f)
                            badge.background = HdBackground(
                                color = HdColorSpec.Token("gold"),
                                radius = 6f,
                            )
                            badge.add(IconNode(HdIconAtlas.Icon.CHECK, 9f,
                                HdColorSpec.Fixed(0xFF1B1917.toInt())))
                            this.addAligned(
                                badge,
                                horizontal = HdAlign.END,
                                vertical = HdAlign.START,
                            )
                        }
                    }
                    // Same name styling as the theme cards.
                    card.text(
                        skin.name.string,
                        size = 8.2f,
                        weight = HdTextLayout.Weight.BOLD,
                        color = if (isSelected) HdColorSpec.Token("primary")
                                else HdColorSpec.Token("text_dark"),
                        align = HdAlign.CENTER,
                    ) { this.width = HdSizeSpec.Fill }
                    // A locked card always gets the DANGER badge. The EQUIPPED badge appears only
                    // on a card that is both unlocked and selected.
                    if (!unlocked) {
                        card.badge(
                            label = tr("cobblemon_smartphone.settings.skin_locked"),
                            icon = HdIconAtlas.Icon.LOCK,
                            variant = BadgeNode.Variant.DANGER,
                            fontSizeDp = 6.8f,
                        )
                    } else if (isSelected) {
                        card.badge(
                            label = tr("cobblemon_smartphone.settings.skin_equipped"),
                            icon = HdIconAtlas.Icon.CHECK,
                            variant = BadgeNode.Variant.SUCCESS,
                            fontSizeDp = 6.8f,
                        )
                    }
                }
            }
        }
    }

    // Holder for the wallpaper-preview UV crop window (see [buildThemesGrid]).
    private data class PreviewCrop(
        val tex: net.minecraft.resources.ResourceLocation,
        val u0: Float, val v0: Float, val u1: Float, val v1: Float
    )

    // ── DISPLAY tab — HD vs Pixel style + UI scale ──

    /**
     * "DISPLAY" tab content. Shows:
     *  - Style picker (HD glass vs legacy pixel).
     *  - Live UI scale slider (70%–145%).
     *  - Reset button that puts the scale back to 1.0f.
     */
    private fun buildDisplayTab(body: HdBuilder) {
        /**
         * currentStyle() is read once, and the segmented control shows it as selected for this
         * build.
         */
        val current = currentStyle()

        // ── Style picker section ──
        body.card(padding = HdPadding.all(10f), gap = 7f) { c ->
            c.text(
                tr("cobblemon_smartphone.settings.display.style_title"),
                size = 10f,
                weight = HdTextLayout.Weight.BOLD,
                color = HdColorSpec.Token("text_dark"),
            )
            // Wrapping text at full width keeps the longer description inside the card.
            c.text(
                tr("cobblemon_smartphone.settings.display.style_desc"),
                size = 8.2f,
                color = HdColorSpec.Token("text_dark_muted"),
                wrap = true,
            ) { this.width = HdSizeSpec.Fill }
            // Option ids are HdUiStyle names, so HdUiStyle.valueOf in onSelect turns the clicked
            // id straight back into a style.
            c.segmentedControl(
                options = listOf(
                    SegmentedControlNode.Option(
                        id = HdUiStyle.PIXEL.name,
                        label = tr("cobblemon_smartphone.settings.display.style_pixel"),
                        icon = HdIconAtlas.Icon.SETTINGS,
                    ),
                    SegmentedControlNode.Option(
                        id = HdUiStyle.HD.name,
                        label = tr("cobblemon_smartphone.settings.display.style_hd"),
                        icon = HdIconAtlas.Icon.SPARKLES,
                    ),
                ),
                selectedId = current.name,
                onSelect = { id ->
                    val newStyle = HdUiStyle.valueOf(id)
                    if (newStyle != HdUiPreferences.uiStyle) {
                        // The new style is compared with the stored HdUiPreferences.uiStyle, not
                        // with currentStyle(). Only a real change plays the sound, stores the
                        // value and shows the toast.
                        playClickSound()
                        // Writing the preference is the whole change. The stored style is then
                        // used from the next build on.
                        HdUiPreferences.uiStyle = newStyle
                        // Confirm the change with a toast.
                        showToast(
                            message = tr(
                                "cobblemon_smartphone.settings.display.style_toast",
                                newStyle.name
                            ),
                            kind = HdStateStore.ToastKind.SUCCESS,
                        )
                    }
                },
            )
        }

        // ── UI scale section ──
        val currentScalePct = (HdUiPreferences.userScale * 100f).roundToInt().toFloat()
        /**
         * The scale is kept as a fraction and shown as a whole percentage: userScale 1.234 becomes
         * 123.4, which rounds to 123. The slider runs from 70 to 145 in steps of 5, and onChange
         * divides by 100, so choosing 115 stores 1.15.
         */
        body.card(padding = HdPadding.all(10f), gap = 7f) { c ->
            // Scale slider with a percentage label.
            c.slider(
                value = currentScalePct,
                min = 70f,
                max = 145f,
                step = 5f,
                label = tr("cobblemon_smartphone.settings.display.scale_label"),
                valueFormat = { "${it.roundToInt()}%" },
                onChange = { newPct ->
                    HdUiPreferences.userScale = newPct / 100f
                },
            )
            // Tip text + reset button back to 1.0.
            c.row(gap = 6f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { r ->
                r.text(
                    tr("cobblemon_smartphone.settings.display.scale_tip"),
                    size = 7.8f,
                    color = HdColorSpec.Token("text_dark_muted"),
                    wrap = true,
                ) { this.width = HdSizeSpec.Weight(1f) }
                // Reset writes exactly 1.0 (100%) and shows an INFO toast, even when the scale is
                // already 1.0.
                r.button(
                    label = tr("cobblemon_smartphone.settings.display.scale_reset"),
                    icon = HdIconAtlas.Icon.REFRESH,
                    variant = ButtonNode.Variant.SURFACE,
                    fontSizeDp = 8f,
                    onClick = {
                        playClickSound()
                        HdUiPreferences.userScale = 1.0f
                        showToast(
                            tr("cobblemon_smartphone.settings.display.scale_reset_toast"),
                            HdStateStore.ToastKind.INFO,
                        )
                    },
                ) {
                    // Same sizing pattern as the other small action buttons.
                    this.iconSizeDp = 10f
                    this.padding = HdPadding.symmetric(7f, 3.5f)
                }
            }
        }
    }

    // ── BATTERY tab ─────────────────────────────────────────────────────

    private fun buildBatteryTab(body: HdBuilder) {
        // The player may be null, and the inventory scan and holding checks below are then
        // skipped.
        val player = Minecraft.getInstance().player
        val activePhone = activeSmartphone
        // With no phone, the card shows the config's base capacity as the maximum, 0 as the
        // current charge, and no infinite marker.
        val maxFe = activePhone?.let { getMaxEnergy(it) } ?: CobblemonSmartphone.config.energy.baseCapacity
        val currentFe = activePhone?.let { getEnergy(it) } ?: 0
        val isInfinite = activePhone?.let { isInfiniteEnergy(it) } ?: false

        // Capacity card.
        body.card(4f, HdPadding.symmetric(9f, 7f), 10f, 4f) { c ->
            c.text(
                tr("cobblemon_smartphone.settings.battery.capacity_title"),
                size = 9.4f,
                weight = HdTextLayout.Weight.BOLD,
                color = HdColorSpec.Token("text_dark"),
            )
            // The infinite text replaces the numbers. Otherwise both values are grouped with %,d
            // in the default locale, so 15000 shows as "15,000" where the locale uses commas.
            val capacityText = if (isInfinite) {
                tr("tooltip.cobblemon_smartphone.energy_rotom_infinite")
            } else {
                tr(
                    "cobblemon_smartphone.settings.battery.capacity_value",
                    String.format("%,d", currentFe),
                    String.format("%,d", maxFe),
                )
            }
            c.text(
                capacityText,
                size = 8.4f,
                weight = HdTextLayout.Weight.MEDIUM,
                color = HdColorSpec.Token("primary"),
            )
            // The note appears only when the config has energy disabled.
            if (!CobblemonSmartphone.config.energy.enableEnergy) {
                c.text(
                    tr("cobblemon_smartphone.settings.battery.energy_disabled_note"),
                    size = 7.4f,
                    color = HdColorSpec.Token("text_dark_muted"),
                    wrap = true,
                ) { this.width = HdSizeSpec.Fill }
            }
        }

        // Combine the static tiers with any Battery Upgrade items the client
        // sees in the player's inventory — one row per battery key even if
        // both sources know about it.
        val combined = LinkedHashMap<String, BatteryTierInfo>()
        // Static tiers go in first, and LinkedHashMap keeps insertion order, so they lead the list
        // and keep their own titles and textures.
        for (tierInfo in batteryTiers) {
            combined[tierInfo.upgradeKey] = tierInfo
        }
        
        // The scan covers the main inventory and the offhand only; armor slots are not included.
        if (player != null) {
            val invStacks = player.inventory.items + listOf(player.offhandItem)
            for (stack in invStacks) {
                val item = stack.item
                // Stacks that are not battery upgrades, or that carry no upgrade key, are skipped.
                if (item !is com.selvomex.cobblemon_smartphone.item.BatteryUpgradeItem) continue
                val key = com.selvomex.cobblemon_smartphone.upgrade.getBatteryUpgradeKey(stack) ?: continue
                // A key already in the map keeps its entry, whether from the static tiers or an
                // earlier stack. So the first stack found decides the card for each new key.
                if (!combined.containsKey(key)) {
                    val bonus = com.selvomex.cobblemon_smartphone.upgrade.getBatteryExtraCapacity(stack)
                    val tier = item.tier
                    // Example: a stack named "Big Cell" with bonus 2500 gives "Big Cell (+2,500
                    // FE)" in a comma-grouping locale.
                    val capLabel = stack.hoverName.string + " (+" + String.format("%,d", bonus) + " FE)"
                    // The clamp only chooses a texture from the three tier sprites: tier 0 uses
                    // tier1's image and tier 5 uses tier3's. The unclamped tier is still stored in
                    // the entry.
                    val normalizedTier = tier.coerceIn(1, 3)
                    combined[key] = BatteryTierInfo(
                        tier = tier,
                        upgradeKey = key,
                        bonusFe = bonus,
                        texturePath = "textures/item/battery_tier$normalizedTier.png",
                        customTitle = capLabel
                    )
                }
            }
        }

        // One card per key, in map order: the static tiers first, then inventory-only keys in scan
        // order.
        for (info in combined.values) {
            // Checks the session set first, then the active phone's upgrades.
            val isInstalled = isBatteryInstalled(activePhone, info.upgradeKey)
            // True when any main-inventory stack or the offhand stack is a battery upgrade for
            // this key. It is false when there is no player.
            val inventoryHasItem = player?.let { p ->
                p.inventory.items.any { isBatteryUpgradeFor(it, info.upgradeKey) } ||
                    isBatteryUpgradeFor(p.offhandItem, info.upgradeKey)
            } ?: false
            // Only one key can be pending at a time. Pressing Install on another card replaces it,
            // and the first card's button is enabled again.
            val isPending = pendingBatteryKey == info.upgradeKey

            body.card(0f, HdPadding.symmetric(8f, 6f), 10f, 4f) { card ->
                card.row(
                    gap = 8f,
                    align = HdAlign.CENTER,
                    width = HdSizeSpec.Fill,
                ) { row ->
                    // Battery sprite.
                    val icon = ResourceLocation.fromNamespaceAndPath(
                        "cobblemon_smartphone",
                        info.texturePath,
                    )
                    // The sprite is dimmed with a tint only when the upgrade is neither installed
                    // nor held.
                    row.image(
                        texture = icon,
                        w = 28f,
                        h = 28f,
                        filter = HdCanvas.TextureFilter.NEAREST,
                    ) {
                        // Installed or held upgrades keep the sprite untinted.
                        if (!isInstalled && !inventoryHasItem) {
                            this.tint = HdColorSpec.Fixed(0x99FFFFFF.toInt())
                        }
                    }
                    // Title + status column.
                    row.column(gap = 2f, width = HdSizeSpec.Weight(1f)) { textColumn ->
                        val rawTierText = info.customTitle ?: tr("upgrade.cobblemon_smartphone.${info.upgradeKey}")
                        textColumn.text(
                            rawTierText,
                            size = 9f,
                            weight = HdTextLayout.Weight.BOLD,
                            color = HdColorSpec.Token("text_dark"),
                        )
                        // The order of the when decides the status: installed beats ready, so a
                        // held item does not matter once installed.
                        val statusText = when {
                            isInstalled -> tr("cobblemon_smartphone.settings.battery.status.installed")
                            inventoryHasItem -> tr("cobblemon_smartphone.settings.battery.status.ready")
                            else -> tr("cobblemon_smartphone.settings.battery.status.required")
                        }
                        // Colour follows the same order as the status text.
                        val statusColor = when {
                            isInstalled -> HdColorSpec.Fixed(0xFF2E7D32.toInt())
                            inventoryHasItem -> HdColorSpec.Token("primary")
                            else -> HdColorSpec.Token("text_dark_muted")
                        }
                        textColumn.text(
                            statusText,
                            size = 7.4f,
                            weight = HdTextLayout.Weight.MEDIUM,
                            color = statusColor,
                        )
                    }
                    // Install button, or a disabled "Installed" button.
                    if (isInstalled) {
                        // Installed cards get a disabled button with an empty click handler, so
                        // they cannot be installed twice from here.
                        row.button(
                            label = tr("cobblemon_smartphone.app_store.button.installed"),
                            icon = HdIconAtlas.Icon.CHECK,
                            variant = ButtonNode.Variant.SURFACE,
                            fontSizeDp = 7.8f,
                            enabled = false,
                            onClick = {},
                        ) {
                            this.iconSizeDp = 9f
                            this.padding = HdPadding.symmetric(7f, 4f)
                        }
                    } else if (inventoryHasItem) {
                        // While pending, the button reads "..." and is disabled. The click sets
                        // pendingBatteryKey before sending the packet, so the next build already
                        // shows the waiting state, and onBatteryInstallResult clears it when the
                        // answer comes back.
                        row.button(
                            label = if (isPending)
                                "..."
                            else
                                tr("cobblemon_smartphone.app_store.button.install"),
                            icon = HdIconAtlas.Icon.PLUS,
                            variant = ButtonNode.Variant.PRIMARY,
                            fontSizeDp = 7.8f,
                            enabled = !isPending,
                            onClick = {
                                playClickSound()
                                pendingBatteryKey = info.upgradeKey
                                InstallUpgradePacket(info.upgradeKey).sendToServer()
                            },
                        ) {
                            this.iconSizeDp = 9f
                            this.padding = HdPadding.symmetric(7f, 4f)
                        }
                    } else {
                        // Item not in inventory — show a disabled "need item" button.
                        row.button(
                            label = tr("cobblemon_smartphone.settings.battery.button.need_item"),
                            icon = HdIconAtlas.Icon.LOCK,
                            variant = ButtonNode.Variant.SURFACE,
                            fontSizeDp = 7.6f,
                            enabled = false,
                            onClick = {},
                        ) {
                            // Shown when the upgrade is neither installed nor held. Like the
                            // installed button it is disabled and does nothing.
                            this.iconSizeDp = 9f
                            this.padding = HdPadding.symmetric(6f, 4f)
                        }
                    }
                }
            }
        }
    }

    /**
     * Whether the battery upgrade is considered installed. Checks the
     * session-optimistic set first, then the given ItemStack.
     */
    private fun isBatteryInstalled(phone: ItemStack?, upgradeKey: String): Boolean {
        // Example: right after a successful install the key is in the session set, so the card
        // reads Installed even if the phone stack has not yet been updated.
        if (upgradeKey in installedBatteriesThisSession) return true
        // == true maps a null phone, where let is skipped, to false.
        return phone?.let { hasUpgrade(it, upgradeKey) } == true
    }

    // ── Actions ─────────────────────────────────────────────────────────

    private fun applyTheme(targetTheme: SmartphoneTheme) {
        // Storing the id also means removed() sends this theme again when the screen closes.
        selectedThemeId = targetTheme.id
        // Apply to local ItemStack for immediate visual feedback.
        smartphoneStack?.let { setTheme(it, targetTheme.id) }
        // Both the opening stack and the player's current smartphone get the theme, so they show
        // it before any server update arrives.
        val player = Minecraft.getInstance().player
        // Does nothing without a player, or when SmartphoneHelper.getSmartphone finds no phone.
        player?.let { p ->
            SmartphoneHelper.getSmartphone(p)?.let { stack ->
                setTheme(stack, targetTheme.id)
            }
        }
        // Remember it as the client's preferred theme.
        SmartphoneThemeHelper.setClientPreferredTheme(targetTheme.id)
            
        // Also send it to the server.
            SaveThemePacket(targetTheme.id).sendToServer()
        // The toast prefix is a literal string; only the theme name comes from the theme.
        showToast("Theme: ${targetTheme.name.string}", HdStateStore.ToastKind.SUCCESS)
    }

    /**
     * Same steps as applyTheme, minus the client preference: it stores the id, updates both stacks
     * and sends the packet.
     */
    private fun applySkin(skin: SmartphoneSkin) {
        // removed() sends this id again on close.
        selectedSkinId = skin.id
        // Writes to the opening stack so local renders show the skin without waiting for the
        // server.
        smartphoneStack?.let { setSkinId(it, skin.id) }
        // The player's current smartphone may be a different stack from the one the screen was
        // opened with.
        val player = Minecraft.getInstance().player
        // Does nothing without a player, or when SmartphoneHelper.getSmartphone finds no phone.
        player?.let { p ->
            SmartphoneHelper.getSmartphone(p)?.let { stack ->
                setSkinId(stack, skin.id)
            }
        }
        // Sent right away as well as in removed().
        SaveSkinPacket(skin.id).sendToServer()
        // Shown even if the skin was already selected.
        showToast("Skin: ${skin.name.string}", HdStateStore.ToastKind.SUCCESS)
    }

    /**
     * A remove-then-insert move that shifts the entries in between. Example: [a, b, c, d] with
     * moveAction(0, 2) removes a to give [b, c, d], then inserts at 2 to give [b, c, a, d].
     */
    private fun moveAction(fromIndex: Int, toIndex: Int) {
        // Both indices are checked against the list before the change, so an out-of-range pair is
        // a no-op and never throws.
        if (fromIndex !in orderedIds.indices || toIndex !in orderedIds.indices) return
        // The removed entry is kept and put back at toIndex on the next line.
        val moving = orderedIds.removeAt(fromIndex)
        // No entries are lost or duplicated; only positions change.
        orderedIds.add(toIndex, moving)
    }

    /**
     * Looks in the enabled actions only, so ids for disabled or unregistered actions give null.
     * The registry is queried again on every call.
     */
    private fun actionById(id: String): SmartphoneAction? =
        SmartphoneActionRegistry.getEnabledActions().firstOrNull { it.id == id }

    /**
     * Linear search over the bindings. assignSlot keeps each action on at most one slot, so the
     * first match is the only match.
     */
    private fun slotForAction(actionId: String): Int? =
        slotBindings.entries.firstOrNull { it.value == actionId }?.key

    /**
     * Example: with {2: "x"}, assignSlot("x", 4) removes slot 2 and then puts 4 → "x". If slot 4
     * was held by another action, the put replaces it and that action loses its binding.
     */
    private fun assignSlot(actionId: String, slot: Int?) {
        // Removing every entry for the action first keeps it on at most one slot.
        slotBindings.entries.removeIf { it.value == actionId }
        // A null slot (the "None" row) just leaves the action unbound after the removal above.
        if (slot != null) slotBindings[slot] = actionId
    }

    /** Selector modal has one "None" row plus six slot rows. */
    private fun selectorRowCount(): Int = 7

    /**
     * Example: index -1 gives the translated "None" text. Any other index is used directly as a
     * QUICK_ACTION_SLOTS index, and the modal passes 0 to 5.
     */
    private fun selectorRowLabel(index: Int): String {
        if (index < 0) return tr("cobblemon_smartphone.quick_actions.none")
        val mapping = SmartphoneKeybinds.QUICK_ACTION_SLOTS[index]
        val slotNumber = "${index + 1}"
        // An unbound mapping shows only the 1-based number, e.g. "3". A bound one adds two spaces
        // and the key name, e.g. "3  " followed by that name.
        return if (mapping.isUnbound) slotNumber else "$slotNumber  ${mapping.translatedKeyMessage.string}"
    }

    /**
     * Resolves the key to a plain string right away, passing args only when there are any, so
     * callers get text they can concatenate and format.
     */
    private fun tr(key: String, vararg args: Any?): String =
        if (args.isEmpty()) Component.translatable(key).string else Component.translatable(key, *args).string
}
