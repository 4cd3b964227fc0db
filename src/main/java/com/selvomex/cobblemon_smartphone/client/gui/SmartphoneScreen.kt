/*
 * Renders the phone's home screen and routes clicks on it. init centres the phone on the GUI and
 * makes its stack and colour SmartphoneHelper's context. Every frame, render draws the theme's
 * wallpaper and the frame over it, then the clock, battery, app icons of the current page and the
 * buttons. mouseClicked tests the same rectangles, built from the companion's offsets.
 * visibleActions is recomputed on every render and click, so enabled, hidden or reordered apps
 * show up without reopening the screen.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.cobblemon.mod.common.api.gui.blitk
import com.selvomex.cobblemon_smartphone.api.SmartphoneAction
import com.selvomex.cobblemon_smartphone.api.SmartphoneActionOrder
import com.selvomex.cobblemon_smartphone.api.SmartphoneActionRegistry
import com.selvomex.cobblemon_smartphone.api.SmartphoneHiddenActions
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.skin.SmartphoneSkinHelper
import com.selvomex.cobblemon_smartphone.theme.SmartphoneAppIconRenderer
import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeHelper
import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeRenderer
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * The phone's home screen: the theme's wallpaper inside the phone's frame, the clock and battery,
 * and the enabled apps in the saved order without the hidden ones, a page at a time, with their
 * badges. Tapping an app runs it; the settings button opens Settings. While it is open, the phone
 * and its colour are SmartphoneHelper's context, which the apps read.
 */
class SmartphoneScreen(
    private val color: SmartphoneColor,
    private val smartphoneStack: ItemStack? = null,
) : Screen(Component.translatable("cobblemon_smartphone.screen.smartphone")) {
    /**
     * The page is clamped in pageActions, not when changed.
     */
    private var page = 0
    private var left = 0
    private var top = 0

    override fun init() {
        // The phone is centred. Screen sizes are only known once init runs, and init runs again on
        // resize.
        left = (width - SmartphoneThemeRenderer.SCREEN_WIDTH) / 2
        top = (height - SmartphoneThemeRenderer.SCREEN_HEIGHT) / 2
        // The context is set on every init, so it is set again whenever init runs again.
        SmartphoneHelper.contextSmartphone = smartphoneStack
        SmartphoneHelper.contextColor = color
    }

    /** The apps shown, in order, across all pages. */
    fun visibleActions(): List<SmartphoneAction> =
        SmartphoneActionOrder.apply(SmartphoneActionRegistry.getEnabledActions())
            .filterNot { SmartphoneHiddenActions.isHidden(it.id) }

    /**
     * This is a ceiling division with at least one page: 13 apps give 2 pages, and 0 apps still
     * give 1.
     */
    private fun pageCount(actions: List<SmartphoneAction>) = maxOf(1, (actions.size + PER_PAGE - 1) / PER_PAGE)

    private fun pageActions(actions: List<SmartphoneAction>): List<SmartphoneAction> {
        // Clamping here keeps the page valid if apps disappear while the screen is open. It
        // changes page even when called from render.
        page = page.coerceIn(0, pageCount(actions) - 1)
        return actions.drop(page * PER_PAGE).take(PER_PAGE)
    }

    /**
     * Icons fill rows of three. Index 4 is column 1, row 1, at left+13+39 and top+30+38.
     */
    private fun iconX(index: Int) = left + GRID_X + (index % COLUMNS) * (ICON_SIZE + GAP_X)

    private fun iconY(index: Int) = top + GRID_Y + (index / COLUMNS) * (ICON_SIZE + GAP_Y)

    private fun inside(mx: Double, my: Double, x: Int, y: Int, w: Int, h: Int) = mx >= x && mx < x + w && my >= y && my < y + h

    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        val theme = SmartphoneThemeHelper.resolveCurrentTheme(smartphoneStack)
        // The wallpaper is drawn before the frame texture, so the frame covers its edges.
        SmartphoneThemeRenderer.renderTheme(graphics, theme, left, top)
        blitk(
            matrixStack = graphics.pose(),
            texture = SmartphoneSkinHelper.resolveFrameTexture(smartphoneStack, theme, color),
            x = left,
            y = top,
            width = SmartphoneThemeRenderer.SCREEN_WIDTH,
            height = SmartphoneThemeRenderer.SCREEN_HEIGHT
        )
        // The clock shows the local wall-clock time as HH:mm, in the theme's time colour.
        graphics.drawString(font, LocalTime.now().format(CLOCK_FORMAT), left + CLOCK_X, top + CLOCK_Y, theme.timeColor, false)
        // false selects the compact battery position.
        SmartphoneBatteryRenderer.render(graphics, left, top, false, smartphoneStack)

        val actions = visibleActions()
        pageActions(actions).forEachIndexed { i, action ->
            val x = iconX(i)
            val y = iconY(i)
            val hovered = inside(mouseX.toDouble(), mouseY.toDouble(), x, y, ICON_SIZE, ICON_SIZE)
            SmartphoneAppIconRenderer.render(graphics, theme, action.id, action.texture, action.hoverTexture, x, y, ICON_SIZE, ICON_SIZE, hovered)
            val badge = action.badgeCount()
            if (badge > 0) {
                // Counts above 99 show as "99+".
                val label = if (badge > 99) "99+" else badge.toString()
                val bw = font.width(label) + 4
                // The red badge is as wide as its label plus 4 and pokes 2 pixels past the icon's
                // top-right corner.
                graphics.fill(x + ICON_SIZE - bw + 2, y - 2, x + ICON_SIZE + 2, y + 8, BADGE_COLOR)
                graphics.drawString(font, label, x + ICON_SIZE - bw + 4, y - 1, 0xFFFFFFFF.toInt(), false)
            }
        }

        // Prev is drawn only after the first page, and Next only before the last. mouseClicked
        // repeats these conditions, so hidden buttons cannot be clicked.
        if (page > 0) blitButton(graphics, theme.getPrevButtonTexture(), left + PREV_X, top + NAV_Y)
        if (page < pageCount(actions) - 1) blitButton(graphics, theme.getNextButtonTexture(), left + NEXT_X, top + NAV_Y)
        blitButton(graphics, theme.getSettingsButtonTexture(), left + SETTINGS_X, top + SETTINGS_Y)
    }

    private fun blitButton(graphics: GuiGraphics, texture: net.minecraft.resources.ResourceLocation, x: Int, y: Int) {
        blitk(matrixStack = graphics.pose(), texture = texture, x = x, y = y, width = BUTTON_SIZE, height = BUTTON_SIZE)
    }

    override fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here. Other buttons go to the base screen.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button)
        val actions = visibleActions()
        // Settings is checked first, then the page buttons, then the icons. The settings and
        // navigation buttons share row y=182, but their x ranges do not overlap.
        if (inside(mouseX, mouseY, left + SETTINGS_X, top + SETTINGS_Y, BUTTON_SIZE, BUTTON_SIZE)) {
            // setScreen does not call onClose, so the context phone and colour stay set while
            // Settings is open.
            minecraft.setScreen(SmartphoneSettingsScreen(color, smartphoneStack))
            return true
        }
        if (page > 0 && inside(mouseX, mouseY, left + PREV_X, top + NAV_Y, BUTTON_SIZE, BUTTON_SIZE)) {
            page--
            return true
        }
        if (page < pageCount(actions) - 1 && inside(mouseX, mouseY, left + NEXT_X, top + NAV_Y, BUTTON_SIZE, BUTTON_SIZE)) {
            page++
            return true
        }
        // pageActions applies the same clamp as render, so the hit test matches the icons drawn.
        pageActions(actions).forEachIndexed { i, action ->
            if (inside(mouseX, mouseY, iconX(i), iconY(i), ICON_SIZE, ICON_SIZE)) {
                // The click stops at the first icon hit.
                action.onClick()
                return true
            }
        }
        return super.mouseClicked(mouseX, mouseY, button)
    }

    /** Leaving the phone (escape) drops the context phone and colour. */
    override fun onClose() {
        SmartphoneHelper.contextSmartphone = null
        SmartphoneHelper.contextColor = null
        super.onClose()
    }

    /**
     * The game keeps running while the phone is open.
     */
    override fun isPauseScreen(): Boolean = false

    companion object {
        const val COLUMNS = 3
        const val ROWS = 4
        /**
         * Twelve apps per page, in three columns and four rows.
         */
        const val PER_PAGE = COLUMNS * ROWS
        const val ICON_SIZE = 28

        private const val GRID_X = 13
        private const val GRID_Y = 30
        private const val GAP_X = 11
        private const val GAP_Y = 10
        private const val CLOCK_X = 14
        private const val CLOCK_Y = 12
        private const val BUTTON_SIZE = 14
        private const val PREV_X = 14
        private const val NEXT_X = 103
        private const val NAV_Y = 182
        private const val SETTINGS_X = 58
        private const val SETTINGS_Y = 182
        private const val BADGE_COLOR = 0xFFE53935.toInt()
        private val CLOCK_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
    }
}
