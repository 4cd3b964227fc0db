/*
 * Builds the smartphone's app store page, which lists every installable app upgrade with its
 * install state and an install button. Each build collects entries from three sources: the app
 * upgrade registry, datapack actions that need an upgrade, and SD cards the player carries.
 * Entries are merged by upgrade key, then filtered and sorted for the selected tab and drawn as
 * cards. An install click records the key as pending and sends a packet to the server.
 * onInstallResult later clears that pending key, marks a success as installed for the rest of the
 * session, and shows a toast, so currentTab, pendingInstallKey and installedThisSession are the
 * state shared between building and results.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.ModChecker
import com.selvomex.cobblemon_smartphone.actions.AppStoreAction
import com.selvomex.cobblemon_smartphone.api.DatapackAction
import com.selvomex.cobblemon_smartphone.api.SmartphoneActionRegistry
import com.selvomex.cobblemon_smartphone.client.ui.hd.ButtonNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdAlign
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBuilder
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdColorSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdIconAtlas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPhoneScreen
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdSizeSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdStateStore
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdTextLayout
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdUiStyle
import com.selvomex.cobblemon_smartphone.client.ui.hd.TabsNode
import com.selvomex.cobblemon_smartphone.item.SdCardItem
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.InstallUpgradePacket
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import com.selvomex.cobblemon_smartphone.upgrade.SmartphoneUpgradeRegistry
import com.selvomex.cobblemon_smartphone.upgrade.addUpgrade
import com.selvomex.cobblemon_smartphone.upgrade.getSdCardUpgrade
import com.selvomex.cobblemon_smartphone.upgrade.hasUpgrade
import com.selvomex.cobblemon_smartphone.upgrade.isSdCardFor
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper

import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack

/**
 * The title is always the app store translation key; the colour, phone stack and display overrides
 * pass straight through to HdPhoneScreen.
 */
class AppStoreScreen(
    color: SmartphoneColor,
    smartphoneStack: ItemStack? = null,
    scaleOverride: Float? = null,
    styleOverride: HdUiStyle? = null
) : HdPhoneScreen(
    color = color,
    smartphoneStack = smartphoneStack,
    title = Component.translatable("cobblemon_smartphone.screen.app_store"),
    scaleOverride = scaleOverride,
    styleOverride = styleOverride
) {
    /**
     * Each tab's enum name is its tab id and part of the scroll id, and the tab callback turns ids
     * back with valueOf, so ids and names must stay the same.
     */
    enum class StoreTab { ALL, READY, INSTALLED }

    /**
     * One card's data, keyed by upgradeKey. actionId is null when the entry comes only from an SD
     * card. isInstalled and hasSdCard are fixed when the entry is collected, so a change shows
     * only after the next build.
     */
    private data class StoreEntry(
        val upgradeKey: String,
        val actionId: String?,
        val title: String,
        val description: String,
        val iconTexture: ResourceLocation,
        val isInstalled: Boolean,
        val hasSdCard: Boolean
    )

    override val viewportMode: ViewportMode = ViewportMode.Large
    override val showBezelBackButton: Boolean = true
    override val showBezelBattery: Boolean = true
    override val showBezelHdBadge: Boolean = true

    /**
     * The tab being shown. It changes only through the tab dock callback and starts on ALL every
     * time the screen is created.
     */
    private var currentTab = StoreTab.ALL
    /**
     * At most one install waits for an answer at a time. It is set by an install click and cleared
     * only by a result for the same key.
     */
    private var pendingInstallKey: String? = null
    // Keys successfully installed while this screen is open; they count as installed right away.
    private val installedThisSession = mutableSetOf<String>()

    /**
     * Prefers the stack that SmartphoneBatteryRenderer resolves and falls back to the stack given
     * to the constructor. It may return null when neither exists.
     */
    private fun getActiveSmartphone(): ItemStack? {
        return SmartphoneBatteryRenderer.resolveSmartphone(smartphoneStack) ?: smartphoneStack
    }

    /**
     * Returns to the home screen with the same colour and whichever phone stack is active now.
     */
    override fun onBackPressed() {
        Minecraft.getInstance().setScreen(SmartphoneScreen(color, getActiveSmartphone()))
    }

    /**
     * A result for a different key leaves pendingInstallKey alone, so the button that is still
     * waiting stays disabled until its own result arrives.
     */
    fun onInstallResult(upgradeKey: String, success: Boolean, messageKey: String) {
        if (pendingInstallKey == upgradeKey) {
            pendingInstallKey = null
        }
        if (success) {
            // Recording the key here makes isInstalled return true on later builds, even if no
            // phone stack was updated below.
            installedThisSession.add(upgradeKey)
            // Add the upgrade to every known smartphone reference so the card shows "Installed" immediately.
            val targets = listOfNotNull(getActiveSmartphone(), smartphoneStack, SmartphoneHelper.contextSmartphone)
            // The same stack can appear more than once in the targets list. The hasUpgrade check
            // keeps the upgrade from being added to it twice.
            for (stack in targets) {
                if (!hasUpgrade(stack, upgradeKey)) {
                    addUpgrade(stack, upgradeKey)
                }
            }
        }
        // messageKey is translated on the client. Success shows a check icon and failure shows a
        // warning icon.
        showToast(
            message = Component.translatable(messageKey).string,
            kind = if (success) HdStateStore.ToastKind.SUCCESS else HdStateStore.ToastKind.ERROR,
            icon = if (success) HdIconAtlas.Icon.CHECK else HdIconAtlas.Icon.WARNING
        )
    }

    /**
     * Rebuilds the whole page from fresh entries: the header, then the scroll list for the current
     * tab, then the tab dock.
     */
    override fun buildContent(theme: SmartphoneTheme, builder: HdBuilder) {
        val player = Minecraft.getInstance().player
        val phone = getActiveSmartphone()
        val allEntries = collectStoreEntries(player, phone)
        val installed = allEntries.count { it.isInstalled }
        // An entry counts as ready when it is not installed and the player has a matching SD card.
        val ready = allEntries.count { !it.isInstalled && it.hasSdCard }
        // The arguments are installed count, total count and ready count. For example, 5 entries
        // with 2 installed and 1 ready give (2, 5, 1).
        val subtitle = Component.translatable(
            "cobblemon_smartphone.app_store.subtitle",
            installed,
            allEntries.size,
            ready
        ).string

        builder.appHeader(
            title = tr("cobblemon_smartphone.screen.app_store"),
            subtitle = subtitle,
            icon = HdIconAtlas.Icon.SPARKLES,
            accent = HdColorSpec.Token("primary")
        )

        // ALL sorts ready entries first, because descending on a boolean puts true first. Next
        // come entries that are not installed, since false comes before true, and then titles
        // ignoring case. For example, A installed, B ready and C needing a card come out as B, C,
        // A.
        val visible = when (currentTab) {
            StoreTab.ALL -> allEntries.sortedWith(
                compareByDescending<StoreEntry> { !it.isInstalled && it.hasSdCard }
                    .thenBy { it.isInstalled }
                    .thenBy { it.title.lowercase() }
            )

            StoreTab.READY -> allEntries
                .filter { !it.isInstalled && it.hasSdCard }
                .sortedBy { it.title.lowercase() }

            StoreTab.INSTALLED -> allEntries
                .filter { it.isInstalled }
                .sortedBy { it.title.lowercase() }
        }

        // The tab name goes into the scroll id, so each tab gets a distinct scroll node id.
        builder.scroll(
            "app_store_scroll_${currentTab.name}",
            gap = 6f,
            padding = HdPadding.symmetric(horizontal = 7f, vertical = 5f)
        ) { body ->
            if (visible.isEmpty()) {
                val title = when (currentTab) {
                    StoreTab.ALL -> tr("cobblemon_smartphone.app_store.empty.all")
                    StoreTab.READY -> tr("cobblemon_smartphone.app_store.empty.ready")
                    StoreTab.INSTALLED -> tr("cobblemon_smartphone.app_store.empty.installed")
                }
                // Only the READY tab adds a hint under its empty-state title. The other tabs pass
                // a null description.
                val subtitle = if (currentTab == StoreTab.READY) {
                    tr("cobblemon_smartphone.app_store.empty.ready_hint")
                } else {
                    null
                }
                body.emptyState(
                    title = title,
                    description = subtitle,
                    icon = HdIconAtlas.Icon.SPARKLES
                )
            } else {
                visible.forEach { entry -> buildAppCard(body, theme, entry) }
            }
        }

        builder.tabs(
            items = listOf(
                TabsNode.TabItem(
                    id = StoreTab.ALL.name,
                    label = tr("cobblemon_smartphone.app_store.tab.all"),
                    icon = HdIconAtlas.Icon.FEED
                ),
                TabsNode.TabItem(
                    id = StoreTab.READY.name,
                    label = tr("cobblemon_smartphone.app_store.tab.ready"),
                    icon = HdIconAtlas.Icon.PLUS
                ),
                TabsNode.TabItem(
                    id = StoreTab.INSTALLED.name,
                    label = tr("cobblemon_smartphone.app_store.tab.installed"),
                    icon = HdIconAtlas.Icon.CHECK
                )
            ),
            selectedId = currentTab.name,
            style = TabsNode.Style.FLOATING_DOCK,
            { id ->
                val tab = StoreTab.valueOf(id)
                // Picking the tab that is already selected does nothing, so it plays no click
                // sound.
                if (currentTab != tab) {
                    playClickSound()
                    currentTab = tab
                }
            }
        )
    }

    /**
     * Chooses one of three button states from the entry. Installed wins over SD-ready, and
     * SD-ready wins over needing a card. isPending applies only to the SD-ready button.
     */
    private fun buildAppCard(body: HdBuilder, theme: SmartphoneTheme, entry: StoreEntry) {
        val isPending = pendingInstallKey == entry.upgradeKey
        body.card(
            0f,
            padding = HdPadding.symmetric(horizontal = 8f, vertical = 6f),
            radius = 10f
        ) { card ->
            background = background?.copy(borderWidth = 4f)
            card.row(
                gap = 8f,
                align = HdAlign.CENTER,
                width = HdSizeSpec.Fill
            ) { row ->
                row.appIcon(
                    theme = theme,
                    id = entry.actionId,
                    texture = entry.iconTexture,
                    sizeDp = 30f,
                    alpha = if (entry.isInstalled || entry.hasSdCard) 1f else 0.6f
                )

                row.column(gap = 2f, width = HdSizeSpec.Weight(1f)) { info ->
                    info.text(
                        text = entry.title,
                        size = 9.4f,
                        weight = HdTextLayout.Weight.BOLD,
                        color = HdColorSpec.Token("text_dark")
                    )
                    // The description is blank when no translation exists, because
                    // collectStoreEntries falls back to an empty string. Such cards skip the
                    // description line.
                    if (entry.description.isNotBlank()) {
                        info.text(
                            text = entry.description,
                            size = 7.4f,
                            wrap = true,
                            color = HdColorSpec.Token("text_dark_muted")
                        ) {
                            width = HdSizeSpec.Fill
                        }
                    }

                    val status = when {
                        entry.isInstalled -> tr("cobblemon_smartphone.app_store.status.installed")
                        entry.hasSdCard -> tr("cobblemon_smartphone.app_store.status.sd_ready")
                        else -> tr("cobblemon_smartphone.app_store.status.sd_required")
                    }
                    val statusColor = when {
                        // Installed uses a fixed colour instead of a theme token, so it does not
                        // follow the theme.
                        entry.isInstalled -> HdColorSpec.Fixed(0xFF2E7D32.toInt())
                        entry.hasSdCard -> HdColorSpec.Token("primary")
                        else -> HdColorSpec.Token("text_dark_muted")
                    }
                    info.text(
                        text = status,
                        size = 7.2f,
                        weight = HdTextLayout.Weight.MEDIUM,
                        color = statusColor
                    )
                }

                when {
                    entry.isInstalled -> {
                        // A disabled button with an empty click handler, shown only as a label.
                        row.button(
                            label = tr("cobblemon_smartphone.app_store.button.installed"),
                            icon = HdIconAtlas.Icon.CHECK,
                            variant = ButtonNode.Variant.SURFACE,
                            fontSizeDp = 7.8f,
                            7f,
                            enabled = false,
                            onClick = { },
                            configure = {
                                iconSizeDp = 9f
                                padding = HdPadding.symmetric(horizontal = 7f, vertical = 4f)
                            }
                        )
                    }

                    // While this entry is pending, the label becomes "..." and the button is
                    // disabled. The click sets the pending key before the packet is sent, so the
                    // next build already shows it as waiting.
                    entry.hasSdCard -> {
                        row.button(
                            label = if (isPending) "..." else tr("cobblemon_smartphone.app_store.button.install"),
                            icon = HdIconAtlas.Icon.PLUS,
                            variant = ButtonNode.Variant.PRIMARY,
                            fontSizeDp = 7.8f,
                            7f,
                            enabled = !isPending,
                            onClick = {
                                playClickSound()
                                pendingInstallKey = entry.upgradeKey
                                InstallUpgradePacket(entry.upgradeKey).sendToServer()
                            },
                            configure = {
                                iconSizeDp = 9f
                                padding = HdPadding.symmetric(horizontal = 7f, vertical = 4f)
                            }
                        )
                    }

                    else -> {
                        row.button(
                            label = tr("cobblemon_smartphone.app_store.button.need_sd"),
                            icon = HdIconAtlas.Icon.LOCK,
                            variant = ButtonNode.Variant.SURFACE,
                            fontSizeDp = 7.6f,
                            7f,
                            enabled = false,
                            onClick = { },
                            configure = {
                                iconSizeDp = 9f
                                padding = HdPadding.symmetric(horizontal = 6f, vertical = 4f)
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * A linked map keyed by upgrade key merges the three sources. Within the registry pass a later
     * upgrade with the same key replaces the earlier value, while the datapack and SD card passes
     * skip keys that already exist. Registry entries therefore win over datapack entries, and both
     * win over bare SD cards.
     */
    private fun collectStoreEntries(player: Player?, phone: ItemStack?): List<StoreEntry> {
        val map = linkedMapOf<String, StoreEntry>()

        SmartphoneUpgradeRegistry.getAppUpgrades().forEach { upgrade ->
            val requiredMod = upgrade.requiredModId
            // Upgrades whose required mod is not loaded are left out entirely, not shown as
            // locked.
            if (requiredMod != null && !ModChecker.isModLoaded(requiredMod)) return@forEach

            val action = upgrade.actionId?.let { SmartphoneActionRegistry.getActionById(it) }
            // Uses the action's display name when the action id resolves, and otherwise the SD
            // card label for the upgrade key.
            val title = action?.displayName?.string
                ?: SdCardItem.resolveUpgradeLabel(upgrade.nbtKey).string

            val descKey = "cobblemon_smartphone.app_store.desc.${upgrade.nbtKey}"
            // The fallback is an empty string, so a missing description translation yields a blank
            // description and not the raw key.
            val description = Component.translatableWithFallback(descKey, "").string

            map[upgrade.nbtKey] = StoreEntry(
                upgradeKey = upgrade.nbtKey,
                actionId = upgrade.actionId,
                title = title,
                description = description,
                iconTexture = action?.texture ?: AppStoreAction.texture,
                isInstalled = isInstalled(phone, upgrade.nbtKey, upgrade.actionId),
                hasSdCard = player != null && playerHasSdCard(player, upgrade.nbtKey)
            )
        }

        SmartphoneActionRegistry.getAllActions().forEach { action ->
            if (action !is DatapackAction) return@forEach
            // The upgrade key is trimmed, so a key with surrounding spaces matches the registry
            // key without them. An absent or blank key means the action needs no upgrade and is
            // skipped.
            val upgrade = action.requireUpgrade?.trim().orEmpty()
            if (upgrade.isBlank()) return@forEach
            // A null requireMod gives null here, which is not false, so the action is kept. Only
            // an action whose named mod is not loaded is dropped.
            if (action.requireMod?.let(ModChecker::isModLoaded) == false) return@forEach
            if (map.containsKey(upgrade)) return@forEach
            map[upgrade] = StoreEntry(
                upgradeKey = upgrade,
                actionId = action.id,
                title = action.displayName.string,
                description = Component.translatableWithFallback(
                    "cobblemon_smartphone.app_store.desc.$upgrade",
                    ""
                ).string,
                iconTexture = action.texture,
                isInstalled = isInstalled(phone, upgrade, action.id),
                hasSdCard = player != null && playerHasSdCard(player, upgrade)
            )
        }

        // Covers upgrades known only from SD cards the player carries in the main inventory or
        // offhand. Such an entry has no action, uses the store's own icon, and always has
        // hasSdCard true.
        player?.let { currentPlayer ->
            (currentPlayer.inventory.items + listOf(currentPlayer.offhandItem)).forEach { stack ->
                if (stack.item !is SdCardItem) {
                    return@forEach
                }
                // SD cards with no upgrade key are skipped.
                val upgradeKey = getSdCardUpgrade(stack) ?: return@forEach
                if (map.containsKey(upgradeKey)) return@forEach
                map[upgradeKey] = StoreEntry(
                    upgradeKey = upgradeKey,
                    actionId = null,
                    title = SdCardItem.resolveUpgradeLabel(upgradeKey).string,
                    description = Component.translatableWithFallback(
                        "cobblemon_smartphone.app_store.desc.$upgradeKey",
                        ""
                    ).string,
                    iconTexture = AppStoreAction.texture,
                    isInstalled = phone != null && hasUpgrade(phone, upgradeKey),
                    hasSdCard = true
                )
            }
        }

        return map.values.toList()
    }

    /**
     * Checks in order: installed during this screen, then the config ignore list by action id,
     * then the phone stack. An entry with no action id cannot match the ignore list.
     */
    private fun isInstalled(phone: ItemStack?, upgradeKey: String, actionId: String?): Boolean {
        if (upgradeKey in installedThisSession) return true
        // Ignored upgrades are always treated as installed
        if (actionId != null && CobblemonSmartphone.config.ignoreUpgrades.contains(actionId)) return true
        return phone != null && hasUpgrade(phone, upgradeKey)
    }

    private fun playerHasSdCard(player: Player, upgradeKey: String): Boolean {
        // Looks only at the main inventory list and the offhand for a card matching this upgrade
        // key.
        return player.inventory.items.any { stack -> isSdCardFor(stack, upgradeKey) } ||
            isSdCardFor(player.offhandItem, upgradeKey)
    }

    /**
     * Resolves a translation key to its text in the current language right away.
     */
    private fun tr(key: String): String = Component.translatable(key).string
}
