/*
 * Draws a phone-style calendar app whose whole on-screen state lives in the private fields of this
 * screen. buildContent picks the browse, detail or editor view from screenMode on each build, and
 * click handlers only change those fields. Event lists come from CalendarClientState and are
 * filtered by source and by the browse clock mode before any grid or list is drawn. The editor
 * copies an event into the edit fields, and saveEditingEvent turns those fields back into a
 * CalendarEvent and sends it to the server or personal store. Delete goes through
 * confirmDeleteEvent, which buildModal turns into a confirmation dialog.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.calendar.CalendarCategory
import com.selvomex.cobblemon_smartphone.calendar.CalendarClockMode
import com.selvomex.cobblemon_smartphone.calendar.CalendarEvent
import com.selvomex.cobblemon_smartphone.calendar.CalendarTimeUtils
import com.selvomex.cobblemon_smartphone.calendar.WorldTimePeriod
import com.selvomex.cobblemon_smartphone.client.CalendarClientState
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
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.TextStyle
import java.util.Locale
import java.util.UUID

/**
 * Calendar / Agenda smartphone app.
 *
 * Top-level flow:
 *  1. A header with a REAL (date/UTC) vs WORLD (MC time/lunar) mode toggle,
 *     a 12h/24h toggle in REAL mode, and a view switch (Month grid /
 *     Upcoming list).
 *  2. Month grid with event dots per day + a selected-day agenda, OR
 *     a flat Upcoming list, filtered by ALL / SERVER / PERSONAL.
 *  3. Tapping an event opens the Detail view (reminder toggle, edit,
 *     delete).
 *  4. "New event" or Edit opens the Editor: date+time picker for REAL mode,
 *     Minecraft-day + time-of-day picker for WORLD mode, category dot
 *     picker, and a server-event toggle for users who may manage server
 *     events.
 */
class CalendarScreen(
    color: SmartphoneColor,
    smartphoneStack: ItemStack? = null,
    scaleOverride: Float? = null
) : HdPhoneScreen(
    color,
    smartphoneStack,
    Component.translatable("cobblemon_smartphone.screen.calendar"),
    scaleOverride
) {
    /**
     * Both flags are read by HdPhoneScreen; their effect on layout is defined there, not in this
     * class.
     */
    override val viewportMode: ViewportMode = ViewportMode.Large
    override val showBezelHdBadge: Boolean = true

    /**
     * GRID shows a month grid or a 32-day world page depending on clockMode; UPCOMING shows one
     * flat list from now onward.
     */
    private enum class ViewTab { GRID, UPCOMING }
    /**
     * Chooses which CalendarClientState list feeds the browse views; the clock-mode filter is then
     * applied on top of that list.
     */
    private enum class SourceFilter { ALL, SERVER, PERSONAL }
    /**
     * buildContent dispatches on this value each build; onBackPressed moves EDITOR to DETAIL or
     * BROWSE, and DETAIL to BROWSE.
     */
    private enum class ScreenMode { BROWSE, DETAIL, EDITOR }

    /**
     * Browse-side clock mode: it filters the events, chooses which grid is drawn, and is set to
     * the saved event's mode after a save so the new event is visible.
     */
    private var clockMode: CalendarClockMode = CalendarClockMode.REAL_TIME
    private var viewTab: ViewTab = ViewTab.GRID
    private var sourceFilter: SourceFilter = SourceFilter.ALL
    private var screenMode: ScreenMode = ScreenMode.BROWSE

    // Selected month/day in REAL mode.
    private var displayedMonth: YearMonth = YearMonth.now(ZoneId.systemDefault())
    /**
     * Drives the highlighted cell and the agenda under the grid. Paging months does not move it,
     * so it can lie outside displayedMonth; then no cell is highlighted but the agenda still lists
     * that date.
     */
    private var selectedRealDate: LocalDate = LocalDate.now(ZoneId.systemDefault())

    // Selected Minecraft-day in WORLD mode (shown as a lunar-cal strip).
    private var selectedWorldDay: Long = currentWorldDay()
    /**
     * First world day of the visible 32-day page, rounded down to a multiple of WORLD_PAGE_DAYS:
     * world day 75 gives 75 / 32 = 2, so the page starts at 64.
     */
    private var worldGridStartDay: Long = (currentWorldDay() / WORLD_PAGE_DAYS) * WORLD_PAGE_DAYS

    // Detail view target.
    private var detailEventId: String? = null
    /**
     * Tells findDetailEvent which list to search for detailEventId, so the two fields are set
     * together, as the event card's click handler does.
     */
    private var detailIsServer: Boolean = false

    // Editor state.
    private var editingEventId: String? = null
    /**
     * Changes the editor header title, whether the server toggle is shown, and where a back press
     * from the editor leads.
     */
    private var editingIsNew: Boolean = true
    /**
     * Kept apart from clockMode so that switching mode inside the editor leaves the browse view
     * alone until the event is saved.
     */
    private var editingClockMode: CalendarClockMode = CalendarClockMode.REAL_TIME
    private var editingCategory: CalendarCategory = CalendarCategory.GENERAL
    /**
     * Decides at save time whether the event goes to upsertServer or upsertPersonal.
     */
    private var editingIsServer: Boolean = false
    /**
     * Only passed along for server events; it is cleared when the server toggle is switched off
     * and reset by both open methods.
     */
    private var editingAnnounceSocial: Boolean = false
    /**
     * Copied into the saved event's remind field; new events start with it on, while edited events
     * keep their stored value.
     */
    private var editingRemind: Boolean = true
    /**
     * Date and time picked for REAL mode. These and the world-day fields exist side by side, so
     * flipping the editor's mode back and forth keeps what was entered for each mode.
     */
    private var editYear: Int = LocalDate.now().year
    private var editMonth: Int = LocalDate.now().monthValue
    private var editDay: Int = LocalDate.now().dayOfMonth
    private var editHour: Int = 18
    private var editMinute: Int = 0
    /**
     * Zero-based world day picked for WORLD mode, the same numbering as selectedWorldDay; it is
     * shown to the user as the day plus one.
     */
    private var editWorldDay: Long = currentWorldDay()
    private var editWorldPeriod: WorldTimePeriod = WorldTimePeriod.ALL_DAY

    // Delete confirmation (shared ModalSpec).
    private var confirmDeleteEvent: CalendarEvent? = null

    /**
     * Runs once when the screen object is constructed, before any view has been built.
     */
    init {
        // Any server events that arrived while the screen was closed are
        // acknowledged now that the user is looking at the calendar.
        CalendarClientState.markAllServerEventsSeen()
    }

    /**
     * Turns the client level's day time into a world day through CalendarTimeUtils; with no level
     * loaded it returns day 0 instead of failing.
     */
    private fun currentWorldDay(): Long {
        val mc = Minecraft.getInstance()
        val level = mc.level ?: return 0L
        return CalendarTimeUtils.worldDayFromDayTime(level.dayTime)
    }

    /**
     * Raw day time of the client level, or 0 with no level; used only to format the clock in the
     * world-mode header.
     */
    private fun currentDayTime(): Long = Minecraft.getInstance().level?.dayTime ?: 0L

    /**
     * An open delete dialog is closed first and uses up the back press; only in BROWSE is the
     * press handed on to the base screen.
     */
    override fun onBackPressed() {
        if (confirmDeleteEvent != null) {
            confirmDeleteEvent = null
            return
        }
        when (screenMode) {
            ScreenMode.EDITOR -> {
                // Returning to the detail view when editing an existing event.
                screenMode = if (detailEventId != null && !editingIsNew) ScreenMode.DETAIL else ScreenMode.BROWSE
            }
            // The id is cleared so that nothing keeps pointing at the detail target once the user
            // is back in the browse view.
            ScreenMode.DETAIL -> {
                detailEventId = null
                screenMode = ScreenMode.BROWSE
            }
            ScreenMode.BROWSE -> super.onBackPressed()
        }
    }

    /**
     * Each build reads the screen fields directly, so a click handler only has to change a field
     * and the matching view is drawn the next time content is built.
     */
    override fun buildContent(theme: SmartphoneTheme, builder: HdBuilder) {
        when (screenMode) {
            ScreenMode.EDITOR -> buildEditorView(theme, builder)
            ScreenMode.DETAIL -> buildDetailView(theme, builder)
            ScreenMode.BROWSE -> buildBrowseView(theme, builder)
        }
    }

    /**
     * Lays out the header, the clock-mode and view pills, the source filter pills, and then the
     * grid or the upcoming list, all fed by one filtered event list.
     */
    private fun buildBrowseView(theme: SmartphoneTheme, builder: HdBuilder) {
        val use24h = CalendarClientState.isUse24Hour()
        val headerTitle = tr("cobblemon_smartphone.screen.calendar")
        // In WORLD mode the subtitle joins the one-based day, the formatted world clock and the
        // moon name, so world day 0 is shown as day 1.
        val headerSub = when (clockMode) {
            CalendarClockMode.REAL_TIME -> CalendarTimeUtils.formatZoneLabel()
            CalendarClockMode.WORLD_TIME -> {
                val worldDay = currentWorldDay()
                val dayTime = currentDayTime()
                "${tr("cobblemon_smartphone.calendar.day_short", worldDay + 1)} • ${CalendarTimeUtils.formatWorldClock(dayTime)} • ${moonName(CalendarTimeUtils.moonPhaseIndex(worldDay))}"
            }
        }

        // The trailing slot holds the optional clock-format toggle and the New button, which opens
        // the editor seeded from the current selection.
        builder.appHeader(
            title = headerTitle,
            subtitle = headerSub,
            icon = HdIconAtlas.Icon.BELL,
            accent = HdColorSpec.Token("primary"),
            trailing = { hb ->
                // 12h/24h toggle only makes sense in REAL mode (world time is
                // always shown Minecraft-style).
                if (clockMode == CalendarClockMode.REAL_TIME) {
                    // The label shows the setting read at build time. The toggle changes the
                    // shared CalendarClientState setting, which event cards and the detail view
                    // also read for their times.
                    hb.button(
                        label = if (use24h) "24h" else "12h",
                        variant = ButtonNode.Variant.SURFACE,
                        fontSizeDp = 7.8f,
                        radius = 7f,
                        onClick = { playClickSound(); CalendarClientState.toggleUse24Hour() }).also { node ->
                            node.height = HdSizeSpec.Fixed(20f)
                            node.padding = HdPadding.symmetric(6f, 0f)
                            node.tooltip = tr("cobblemon_smartphone.calendar.toggle_clock_format")
                        }
                }
                hb.button(
                    label = tr("cobblemon_smartphone.calendar.new"),
                    icon = HdIconAtlas.Icon.PLUS,
                    variant = ButtonNode.Variant.PRIMARY,
                    fontSizeDp = 8.4f,
                    radius = 7f,
                    onClick = { playClickSound(); openNewEvent() }).also { node ->
                        node.height = HdSizeSpec.Fixed(20f)
                        node.padding = HdPadding.symmetric(7f, 0f)
                        node.iconSizeDp = 9.5f
                    }
            }
        )

        // ── Mode toggle + view tab row ──
        builder.column(
            gap = 3.5f,
            padding = HdPadding.symmetric(7f, 3f),
            width = HdSizeSpec.Fill
        ) { bar ->
            bar.row(gap = 4f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { row ->
                row.pill(
                    label = tr("cobblemon_smartphone.calendar.mode_real"),
                    active = clockMode == CalendarClockMode.REAL_TIME,
                    onClick = { playClickSound(); clockMode = CalendarClockMode.REAL_TIME }).also { pill ->
                        pill.fontSizeDp = 7.8f
                        pill.padding = HdPadding.symmetric(7f, 2.5f)
                    }
                // Only the world pill resets the selection; the real pill keeps displayedMonth and
                // selectedRealDate as they were.
                row.pill(
                    label = tr("cobblemon_smartphone.calendar.mode_world"),
                    active = clockMode == CalendarClockMode.WORLD_TIME,
                    onClick = {
                        playClickSound()
                        clockMode = CalendarClockMode.WORLD_TIME
                        // Jump to "now" when entering world mode.
                        val w = currentWorldDay()
                        selectedWorldDay = w
                        worldGridStartDay = (w / WORLD_PAGE_DAYS) * WORLD_PAGE_DAYS
                    }).also { pill ->
                        pill.fontSizeDp = 7.8f
                        pill.padding = HdPadding.symmetric(7f, 2.5f)
                    }

                // The weighted spacer pushes the two view-tab pills to the right end of the row.
                row.spacer(weight = 1f)

                row.pill(
                    label = tr("cobblemon_smartphone.calendar.tab_grid"),
                    active = viewTab == ViewTab.GRID,
                    onClick = { playClickSound(); viewTab = ViewTab.GRID }).also { pill ->
                        pill.fontSizeDp = 7.6f
                        pill.padding = HdPadding.symmetric(6f, 2.5f)
                    }
                row.pill(
                    label = tr("cobblemon_smartphone.calendar.tab_upcoming"),
                    active = viewTab == ViewTab.UPCOMING,
                    onClick = { playClickSound(); viewTab = ViewTab.UPCOMING }).also { pill ->
                        pill.fontSizeDp = 7.6f
                        pill.padding = HdPadding.symmetric(6f, 2.5f)
                    }
            }

            // Source filter row; the three pills are exclusive because each sets the single
            // sourceFilter field.
            bar.row(gap = 4f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { fRow ->
                fRow.pill(
                    label = tr("cobblemon_smartphone.calendar.filter_all"),
                    active = sourceFilter == SourceFilter.ALL,
                    onClick = { playClickSound(); sourceFilter = SourceFilter.ALL }).also { pill ->
                        pill.fontSizeDp = 7.4f
                        pill.padding = HdPadding.symmetric(6f, 2f)
                    }
                fRow.pill(
                    label = tr("cobblemon_smartphone.calendar.filter_server"),
                    active = sourceFilter == SourceFilter.SERVER,
                    onClick = { playClickSound(); sourceFilter = SourceFilter.SERVER }).also { pill ->
                        pill.fontSizeDp = 7.4f
                        pill.padding = HdPadding.symmetric(6f, 2f)
                    }
                fRow.pill(
                    label = tr("cobblemon_smartphone.calendar.filter_personal"),
                    active = sourceFilter == SourceFilter.PERSONAL,
                    onClick = { playClickSound(); sourceFilter = SourceFilter.PERSONAL }).also { pill ->
                        pill.fontSizeDp = 7.4f
                        pill.padding = HdPadding.symmetric(6f, 2f)
                    }
            }
        }

        // Computed once per build and handed to whichever view is drawn, so every view sees the
        // same source and clock-mode filter.
        val filteredEvents = filteredEventsForActiveMode()

        when (viewTab) {
            ViewTab.GRID -> {
                if (clockMode == CalendarClockMode.REAL_TIME) {
                    buildRealGridAndDayEvents(theme, builder, filteredEvents)
                } else {
                    buildWorldLunarGridAndDayEvents(theme, builder, filteredEvents)
                }
            }
            ViewTab.UPCOMING -> buildUpcomingList(theme, builder, filteredEvents)
        }
    }

    /**
     * Chooses a list by source, then keeps only events whose clockMode matches the browse mode, so
     * real-time events do not appear on the world page and world events do not appear in the month
     * grid.
     */
    private fun filteredEventsForActiveMode(): List<CalendarEvent> {
        val base = when (sourceFilter) {
            SourceFilter.ALL -> CalendarClientState.allEvents
            SourceFilter.SERVER -> CalendarClientState.serverEvents
            SourceFilter.PERSONAL -> CalendarClientState.personalEvents
        }
        return base.filter { it.clockMode == clockMode }
    }

    // ── REAL mode grid ──
    private fun buildRealGridAndDayEvents(theme: SmartphoneTheme, builder: HdBuilder, events: List<CalendarEvent>) {
        // The system default zone is used both for today and for grouping, so the cells and the
        // agenda agree on which local day an event falls on.
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now(zone)
        // Map from local date to that day's events; a date with no events has no key and is read
        // with an empty-list fallback.
        val byDate = CalendarTimeUtils.groupRealEventsByLocalDate(events, zone)

        // Month navigation
        builder.row(
            gap = 4f,
            align = HdAlign.CENTER,
            padding = HdPadding.symmetric(7f, 2f),
            width = HdSizeSpec.Fill
        ) { nav ->
            nav.button("<", null, ButtonNode.Variant.SURFACE, 8.4f, 6f, onClick = {
                playClickSound()
                displayedMonth = displayedMonth.minusMonths(1)
            }).also { b ->
                b.width = HdSizeSpec.Fixed(20f)
                b.height = HdSizeSpec.Fixed(18f)
                b.padding = HdPadding.ZERO
            }

            // Month name in the default locale, with its first letter upper-cased using ROOT rules
            // so the casing does not depend on the locale's own rules.
            val monthLabel = displayedMonth.month.getDisplayName(TextStyle.FULL, Locale.getDefault())
                .replaceFirstChar { it.uppercase(Locale.ROOT) }
            nav.text(
                text = "$monthLabel ${displayedMonth.year}",
                size = 9f,
                weight = HdTextLayout.Weight.BOLD,
                color = HdColorSpec.Token("text_dark"),
                align = HdAlign.CENTER).also { c -> c.width = HdSizeSpec.Weight(1f) }

            // Today resets both the visible month and the selection, while the previous and next
            // buttons only move the visible month and leave selectedRealDate alone.
            nav.button(tr("cobblemon_smartphone.calendar.today"), null, ButtonNode.Variant.SURFACE, 7.4f, 6f, onClick = {
                playClickSound()
                displayedMonth = YearMonth.from(today)
                selectedRealDate = today
            }).also { b ->
                b.height = HdSizeSpec.Fixed(18f)
                b.padding = HdPadding.symmetric(6f, 0f)
            }

            nav.button(">", null, ButtonNode.Variant.SURFACE, 8.4f, 6f, onClick = {
                playClickSound()
                displayedMonth = displayedMonth.plusMonths(1)
            }).also { b ->
                b.width = HdSizeSpec.Fixed(20f)
                b.height = HdSizeSpec.Fixed(18f)
                b.padding = HdPadding.ZERO
            }
        }

        // Month grid
        builder.column(
            gap = 2f,
            padding = HdPadding.symmetric(7f, 2f),
            width = HdSizeSpec.Fill
        ) { wrap ->
            wrap.card(
                gap = 2f,
                padding = HdPadding.all(4f),
                radius = 8f) { grid ->
                background = background?.copy(borderWidth = 3f)
                // Fixed Sunday-first single-letter headers; their order has to match the
                // Sunday-equals-zero offset computed below.
                val weekHeaders = listOf("S", "M", "T", "W", "T", "F", "S")
                grid.row(gap = 2f, width = HdSizeSpec.Fill) { hdr ->
                    weekHeaders.forEach { label ->
                        hdr.text(
                            text = label,
                            size = 7.2f,
                            weight = HdTextLayout.Weight.BOLD,
                            color = HdColorSpec.Token("text_dark_muted"),
                            align = HdAlign.CENTER).also { c -> c.width = HdSizeSpec.Weight(1f) }
                    }
                }

                // Day cells, Sunday-first layout.
                val firstOfMonth = displayedMonth.atDay(1)
                // DayOfWeek numbers run from Monday 1 to Sunday 7, so the remainder turns Sunday
                // into 0 and keeps the rest as 1 to 6; a month that starts on a Wednesday gets
                // three blank leading cells.
                val startOffset = firstOfMonth.dayOfWeek.value % 7 // Sunday=0 .. Saturday=6
                val daysInMonth = displayedMonth.lengthOfMonth()
                // Rounds the cell count up to whole weeks: offset 3 with 31 days gives (3 + 31 +
                // 6) / 7 = 5 rows, so 35 cells.
                val totalCells = ((startOffset + daysInMonth + 6) / 7) * 7

                // Steps one week at a time, with week holding the index of the row's first cell.
                for (week in 0 until totalCells step 7) {
                    grid.row(gap = 2f, width = HdSizeSpec.Fill) { weekRow ->
                        for (i in 0 until 7) {
                            // Maps a cell index to a day number: with offset 3 the first row gives
                            // -2, -1, 0, 1, 2, 3, 4, so its first three cells are blank padding.
                            val dayOfMonth = week + i - startOffset + 1
                            if (dayOfMonth !in 1..daysInMonth) {
                                // Padding cells carry the same weight as day cells so the seven
                                // columns stay lined up.
                                weekRow.spacer(h = 20f, weight = 1f)
                                continue
                            }
                            val cellDate = displayedMonth.atDay(dayOfMonth)
                            val dayEvents = byDate[cellDate] ?: emptyList()
                            val isToday = cellDate == today
                            val isSelected = cellDate == selectedRealDate

                            // Selected takes priority over today for the fill, and both get a
                            // border; an ordinary day has a transparent fill and no border.
                            weekRow.column(
                                gap = 1f,
                                align = HdAlign.CENTER,
                                padding = HdPadding.symmetric(1f, 2f),
                                width = HdSizeSpec.Weight(1f),
                                height = HdSizeSpec.Fixed(21f),
                                background = HdBackground(
                                    color = when {
                                        isSelected -> HdColorSpec.Token("primary", alpha = 0.24f)
                                        isToday -> HdColorSpec.Token("surface_alt")
                                        else -> HdColorSpec.Fixed(0x00000000)
                                    },
                                    radius = 5f,
                                    borderWidth = if (isSelected) 1.2f else if (isToday) 0.8f else 0f,
                                    borderColor = if (isSelected) HdColorSpec.Token("primary") else HdColorSpec.Token("primary_border")
                                )
                            ) { cell ->
                                onClick = {
                                    playClickSound()
                                    selectedRealDate = cellDate
                                }
                                // Both today and the selected day get the primary color and bold
                                // weight, so the background and border are what tell them apart.
                                cell.text(
                                    text = dayOfMonth.toString(),
                                    size = 7.8f,
                                    weight = if (isToday || isSelected) HdTextLayout.Weight.BOLD else HdTextLayout.Weight.REGULAR,
                                    color = if (isSelected) HdColorSpec.Token("primary") else if (isToday) HdColorSpec.Token("primary") else HdColorSpec.Token("text_dark"),
                                    align = HdAlign.CENTER
                                )
                                // Event dots (up to 3).
                                if (dayEvents.isNotEmpty()) {
                                    // Events are sorted by category ordinal from highest down and
                                    // cut to three, so a day with five events still shows three
                                    // dots and the lowest-ordinal categories drop out first.
                                    cell.row(gap = 1.5f, align = HdAlign.CENTER, mainAlign = HdAlign.CENTER) { dots ->
                                        dayEvents.sortedByDescending { it.category.ordinal }.take(3).forEach { ev ->
                                            dots.stack(
                                                width = HdSizeSpec.Fixed(3.6f),
                                                height = HdSizeSpec.Fixed(3.6f)
                                            ) { _ ->
                                                background = HdBackground(
                                                    color = HdColorSpec.Fixed(ev.category.colorArgb),
                                                    radius = 1.8f
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // ── Selected-day agenda ──
        val dayEvents = byDate[selectedRealDate] ?: emptyList()
        // The heading uses LocalDate's ISO year-month-day text, not a localized date, followed by
        // the day's event count.
        builder.row(
            gap = 4f,
            align = HdAlign.CENTER,
            padding = HdPadding.symmetric(9f, 2f),
            width = HdSizeSpec.Fill
        ) { sec ->
            sec.text(
                text = "${selectedRealDate} (${dayEvents.size})",
                size = 8f,
                weight = HdTextLayout.Weight.BOLD,
                color = HdColorSpec.Token("text_dark")).also { c -> c.width = HdSizeSpec.Weight(1f) }
        }

        // Both grids use DAY_LIST_SCROLL_ID, so the real and world agendas share one scroll state
        // key.
        builder.scroll(
            id = DAY_LIST_SCROLL_ID,
            gap = 5f,
            padding = HdPadding.symmetric(7f, 2f)
        ) { list ->
            if (dayEvents.isEmpty()) {
                // The empty state offers the same action as the header's New button, which seeds
                // the editor with the selected day.
                list.emptyState(
                    title = tr("cobblemon_smartphone.calendar.no_events_day"),
                    description = null,
                    icon = HdIconAtlas.Icon.BELL,
                    actionLabel = tr("cobblemon_smartphone.calendar.new"),
                    actionIcon = HdIconAtlas.Icon.PLUS,
                    onAction = { playClickSound(); openNewEvent() }
                )
            } else {
                // Cards here leave out the date prefix because the heading above already names the
                // day.
                dayEvents.forEach { ev ->
                    buildEventCard(theme, list, ev, showDatePrefix = false)
                }
            }
        }
    }

    // ── WORLD mode lunar grid (week-style strip + day's events) ──
    private fun buildWorldLunarGridAndDayEvents(theme: SmartphoneTheme, builder: HdBuilder, events: List<CalendarEvent>) {
        // Read once per build; the Today button's handler uses this captured value instead of
        // reading the level again when clicked.
        val nowDay = currentWorldDay()
        val byDay = CalendarTimeUtils.groupWorldEventsByDay(events)

        // Navigation header (no real concept of "month" — show a paged 32-day window).
        builder.row(
            gap = 4f,
            align = HdAlign.CENTER,
            padding = HdPadding.symmetric(7f, 2f),
            width = HdSizeSpec.Fill
        ) { nav ->
            nav.button("<", null, ButtonNode.Variant.SURFACE, 8.4f, 6f, enabled = worldGridStartDay >= WORLD_PAGE_DAYS, onClick = {
                playClickSound()
                worldGridStartDay = (worldGridStartDay - WORLD_PAGE_DAYS).coerceAtLeast(0L)
            }).also { b ->
                b.width = HdSizeSpec.Fixed(20f)
                b.height = HdSizeSpec.Fixed(18f)
                b.padding = HdPadding.ZERO
            }
            // Shows the page as a one-based inclusive range: a start of 64 is shown as 65 to 96.
            nav.text(
                text = tr("cobblemon_smartphone.calendar.world_range", worldGridStartDay + 1, worldGridStartDay + WORLD_PAGE_DAYS),
                size = 8.8f,
                weight = HdTextLayout.Weight.BOLD,
                color = HdColorSpec.Token("text_dark"),
                align = HdAlign.CENTER).also { c -> c.width = HdSizeSpec.Weight(1f) }
            // Moves both the selection and the page to the current day, rounding the page start
            // down to a multiple of 32.
            nav.button(tr("cobblemon_smartphone.calendar.today"), null, ButtonNode.Variant.SURFACE, 7.4f, 6f, onClick = {
                playClickSound()
                selectedWorldDay = nowDay
                worldGridStartDay = (nowDay / WORLD_PAGE_DAYS) * WORLD_PAGE_DAYS
            }).also { b ->
                b.height = HdSizeSpec.Fixed(18f)
                b.padding = HdPadding.symmetric(6f, 0f)
            }
            // Paging forward has no upper limit; each press adds one page of 32 days.
            nav.button(">", null, ButtonNode.Variant.SURFACE, 8.4f, 6f, onClick = {
                playClickSound()
                worldGridStartDay += WORLD_PAGE_DAYS
            }).also { b ->
                b.width = HdSizeSpec.Fixed(20f)
                b.height = HdSizeSpec.Fixed(18f)
                b.padding = HdPadding.ZERO
            }
        }

        builder.column(
            gap = 2f,
            padding = HdPadding.symmetric(7f, 2f),
            width = HdSizeSpec.Fill
        ) { wrap ->
            wrap.card(gap = 2f, padding = HdPadding.all(4f), radius = 8f) { grid ->
                background = background?.copy(borderWidth = 3f)
                // Rows of 8 days each (4 rows for the 32-day window).
                grid.row(gap = 2f, width = HdSizeSpec.Fill) { hdr ->
                    for (phase in 0 until CalendarTimeUtils.MOON_CYCLE_DAYS) {
                        // One header column per phase index, labelled from MOON_SHORT_LABELS,
                        // which has eight entries, so MOON_CYCLE_DAYS must stay at or below eight
                        // for the lookup to work. Phase 0 is drawn in gold, and phases 0 and 4 in
                        // bold.
                        hdr.text(
                            text = MOON_SHORT_LABELS[phase],
                            size = 6.8f,
                            weight = if (phase == 0 || phase == 4) HdTextLayout.Weight.BOLD else HdTextLayout.Weight.REGULAR,
                            color = if (phase == 0) HdColorSpec.Fixed(theme.colors.contentGold) else HdColorSpec.Token("text_dark_muted"),
                            align = HdAlign.CENTER).also { c ->
                                c.width = HdSizeSpec.Weight(1f)
                                c.tooltip = moonName(phase)
                            }
                    }
                }

                // Four rows of eight cells cover exactly WORLD_PAGE_DAYS, so changing the page
                // size means changing these loop bounds as well.
                for (rowIdx in 0 until 4) {
                    grid.row(gap = 2f, width = HdSizeSpec.Fill) { dayRow ->
                        for (col in 0 until 8) {
                            // Zero-based world day for this cell: page start 64, row 2, column 3
                            // gives 64 + 16 + 3 = 83, which is labelled 84.
                            val worldDay = worldGridStartDay + (rowIdx * 8) + col
                            val dayEvents = byDay[worldDay] ?: emptyList()
                            val isToday = worldDay == nowDay
                            val isSelected = worldDay == selectedWorldDay
                            // The tint and the tooltip take the column index as the phase rather
                            // than calling moonPhaseIndex, so they follow the cell's column
                            // position.
                            val isFullMoon = col == 0 // phase 0 = full moon
                            dayRow.column(
                                gap = 1f,
                                align = HdAlign.CENTER,
                                padding = HdPadding.symmetric(1f, 2f),
                                width = HdSizeSpec.Weight(1f),
                                height = HdSizeSpec.Fixed(22f),
                                background = HdBackground(
                                    color = when {
                                        isSelected -> HdColorSpec.Token("primary", alpha = 0.24f)
                                        isToday -> HdColorSpec.Token("surface_alt")
                                        // The full-moon tint shows only when the cell is neither
                                        // selected nor today, since those two cases come first in
                                        // the when.
                                        isFullMoon -> HdColorSpec.Fixed(0x14F59E0B)
                                        else -> HdColorSpec.Fixed(0x00000000)
                                    },
                                    radius = 5f,
                                    borderWidth = if (isSelected) 1.2f else if (isToday) 0.8f else 0f,
                                    borderColor = if (isSelected) HdColorSpec.Token("primary") else HdColorSpec.Token("primary_border")
                                )
                            ) { cell ->
                                tooltip = "${tr("cobblemon_smartphone.calendar.day_short", worldDay + 1)} • ${moonName(col)}"
                                // Tapping a cell changes only the selection; the page start stays
                                // where it is.
                                onClick = {
                                    playClickSound()
                                    selectedWorldDay = worldDay
                                }
                                cell.text(
                                    text = (worldDay + 1).toString(),
                                    size = 7.6f,
                                    weight = if (isToday || isSelected) HdTextLayout.Weight.BOLD else HdTextLayout.Weight.REGULAR,
                                    color = if (isSelected || isToday) HdColorSpec.Token("primary") else HdColorSpec.Token("text_dark"),
                                    align = HdAlign.CENTER
                                )
                                // Same dot rule as the real grid: highest category ordinals first,
                                // at most three dots.
                                if (dayEvents.isNotEmpty()) {
                                    cell.row(gap = 1.5f, align = HdAlign.CENTER, mainAlign = HdAlign.CENTER) { dots ->
                                        dayEvents.sortedByDescending { it.category.ordinal }.take(3).forEach { ev ->
                                            dots.stack(
                                                width = HdSizeSpec.Fixed(3.6f),
                                                height = HdSizeSpec.Fixed(3.6f)
                                            ) { _ ->
                                                background = HdBackground(
                                                    color = HdColorSpec.Fixed(ev.category.colorArgb),
                                                    radius = 1.8f
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // ── Selected Minecraft-day agenda ──
        val dayEvents = byDay[selectedWorldDay] ?: emptyList()
        // The agenda heading takes its moon name from moonPhaseIndex for the selected day, while
        // the grid cells use their column index.
        val selectedMoon = CalendarTimeUtils.moonPhaseIndex(selectedWorldDay)
        builder.row(
            gap = 4f,
            align = HdAlign.CENTER,
            padding = HdPadding.symmetric(9f, 2f),
            width = HdSizeSpec.Fill
        ) { sec ->
            sec.text(
                text = "${tr("cobblemon_smartphone.calendar.day_short", selectedWorldDay + 1)} • ${moonName(selectedMoon)} (${dayEvents.size})",
                size = 8f,
                weight = HdTextLayout.Weight.BOLD,
                color = HdColorSpec.Token("text_dark")).also { c -> c.width = HdSizeSpec.Weight(1f) }
        }

        builder.scroll(
            id = DAY_LIST_SCROLL_ID,
            gap = 5f,
            padding = HdPadding.symmetric(7f, 2f)
        ) { list ->
            if (dayEvents.isEmpty()) {
                list.emptyState(
                    title = tr("cobblemon_smartphone.calendar.no_events_day"),
                    description = null,
                    icon = HdIconAtlas.Icon.BELL,
                    actionLabel = tr("cobblemon_smartphone.calendar.new"),
                    actionIcon = HdIconAtlas.Icon.PLUS,
                    onAction = { playClickSound(); openNewEvent() }
                )
            } else {
                dayEvents.forEach { ev ->
                    buildEventCard(theme, list, ev, showDatePrefix = false)
                }
            }
        }
    }

    // ── Upcoming chronological list ──
    private fun buildUpcomingList(theme: SmartphoneTheme, builder: HdBuilder, events: List<CalendarEvent>) {
        // Real events count as upcoming from one hour before now: the cutoff is now minus 60 ×
        // 60,000 ms = 3,600,000 ms, so an event that began 59 minutes ago is still listed.
        val nowReal = System.currentTimeMillis()
        val nowWorld = currentWorldDay()
        val upcoming = if (clockMode == CalendarClockMode.REAL_TIME) {
            events.filter { it.startEpochMillis >= nowReal - 60 * 60_000L }
        } else {
            // World events from the current day onward are listed, today included, whatever their
            // time-of-day period.
            events.filter { it.worldDay >= nowWorld }
        }

        // No sorting happens here, so cards appear in the order of the source list from
        // CalendarClientState.
        builder.scroll(
            id = UPCOMING_SCROLL_ID,
            gap = 6f,
            padding = HdPadding.symmetric(7f, 4f)
        ) { list ->
            if (upcoming.isEmpty()) {
                list.emptyState(
                    title = tr("cobblemon_smartphone.calendar.no_upcoming"),
                    description = tr("cobblemon_smartphone.calendar.no_upcoming_desc"),
                    icon = HdIconAtlas.Icon.BELL,
                    actionLabel = tr("cobblemon_smartphone.calendar.new"),
                    actionIcon = HdIconAtlas.Icon.PLUS,
                    onAction = { playClickSound(); openNewEvent() }
                )
            } else {
                // The date prefix is on because this list spans many days.
                upcoming.forEach { ev ->
                    buildEventCard(theme, list, ev, showDatePrefix = true)
                }
            }
        }
    }

    /**
     * Tappable event card that opens the detail view; the bell cell on the
     * right toggles the reminder.
     */
    private fun buildEventCard(
        theme: SmartphoneTheme,
        list: HdBuilder,
        ev: CalendarEvent,
        showDatePrefix: Boolean
    ) {
        // Reminder state and clock format are read at build time, so a toggle shows its new state
        // the next time the card is built.
        val reminderOn = CalendarClientState.isReminderEnabled(ev)
        val use24h = CalendarClientState.isUse24Hour()
        val nowReal = System.currentTimeMillis()

        // Real events show the local time and the relative time, with the local date in front when
        // showDatePrefix is set. World events show only the period, or the day, period and moon
        // when the prefix is wanted.
        val timeBadge: String = if (ev.clockMode == CalendarClockMode.REAL_TIME) {
            val local = CalendarTimeUtils.formatLocalTime(ev.startEpochMillis, use24h)
            val relative = CalendarTimeUtils.formatRelativeRealTime(ev.startEpochMillis, nowReal)
            if (showDatePrefix) "${CalendarTimeUtils.formatLocalDate(ev.startEpochMillis)} $local • $relative"
            else "$local • $relative"
        } else {
            val period = periodName(ev.worldPeriod)
            if (showDatePrefix) {
                val moon = moonName(CalendarTimeUtils.moonPhaseIndex(ev.worldDay))
                "${tr("cobblemon_smartphone.calendar.day_short", ev.worldDay + 1)} • $period • $moon"
            } else period
        }

        // Tapping the card stores both the id and the server flag, which findDetailEvent needs in
        // order to look in the right list.
        list.card(
            gap = 3f,
            padding = HdPadding.symmetric(9f, 6.5f),
            radius = 9f,
            onClick = {
                playClickSound()
                detailEventId = ev.id
                detailIsServer = ev.isServerEvent
                screenMode = ScreenMode.DETAIL
            }
        ) { row ->
            background = background?.copy(borderWidth = 4f)
            // Category dot + title + reminder bell.
            row.row(gap = 5f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { top ->
                top.stack(width = HdSizeSpec.Fixed(7f), height = HdSizeSpec.Fixed(7f)) { _ ->
                    background = HdBackground(HdColorSpec.Fixed(ev.category.colorArgb), radius = 3.5f)
                }

                // Only server events get the gold globe marker, whose tooltip names them as server
                // events.
                if (ev.isServerEvent) {
                    top.icon(HdIconAtlas.Icon.GLOBE, 9.5f, HdColorSpec.Fixed(theme.colors.contentGold)).also { n ->
                        n.tooltip = tr("cobblemon_smartphone.calendar.server_event")
                    }
                }

                top.text(
                    text = ev.title,
                    size = 9.2f,
                    weight = HdTextLayout.Weight.BOLD,
                    color = HdColorSpec.Token("text_dark")).also { c -> c.width = HdSizeSpec.Weight(1f) }
                // Reminder bell as its own clickable cell.
                top.stack(HdAlign.CENTER, HdAlign.CENTER, width = HdSizeSpec.Fixed(20f), height = HdSizeSpec.Fixed(20f)) { btn ->
                    background = HdBackground(
                        color = if (reminderOn) HdColorSpec.Token("primary", alpha = 0.18f) else HdColorSpec.Token("surface_alt"),
                        radius = 6f,
                        borderWidth = 0.6f,
                        borderColor = if (reminderOn) HdColorSpec.Token("primary") else HdColorSpec.Token("primary_border", alpha = 0.55f)
                    )
                    // The tooltip reflects the reminder state read when the card was built.
                    tooltip = tr(if (reminderOn) "cobblemon_smartphone.calendar.reminder_on" else "cobblemon_smartphone.calendar.reminder_off")
                    // Toggles this event's reminder through CalendarClientState; this handler is
                    // separate from the card's own handler, which opens the detail view.
                    onClick = {
                        playClickSound()
                        CalendarClientState.toggleReminder(ev)
                    }
                    btn.icon(HdIconAtlas.Icon.BELL, 10f, if (reminderOn) HdColorSpec.Token("primary") else HdColorSpec.Token("text_dark_muted"))
                }
            }

            // Time badge + category name.
            row.row(gap = 6f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { sub ->
                sub.text(
                    text = timeBadge,
                    size = 7.8f,
                    color = HdColorSpec.Token("text_dark_muted")).also { c -> c.width = HdSizeSpec.Weight(1f) }
                // The category name is drawn in the category's own ARGB color, matching the dot at
                // the start of the card.
                sub.text(
                    text = categoryName(ev.category),
                    size = 7.2f,
                    weight = HdTextLayout.Weight.BOLD,
                    color = HdColorSpec.Fixed(ev.category.colorArgb)
                )
            }
        }
    }

    // ── Detail view ──
    private fun findDetailEvent(): CalendarEvent? {
        // Returns null when no detail target is set or when the id is no longer found in the
        // chosen list.
        val id = detailEventId ?: return null
        // Only the list named by detailIsServer is searched, so an id that sits in the other list
        // is not found.
        return if (detailIsServer) CalendarClientState.serverEvents.find { it.id == id }
        else CalendarClientState.personalEvents.find { it.id == id }
    }

    /**
     * Looks the event up again on every build, so the detail view always shows the current stored
     * copy rather than the one tapped.
     */
    private fun buildDetailView(theme: SmartphoneTheme, builder: HdBuilder) {
        val ev = findDetailEvent()
        if (ev == null) {
            // The event no longer exists — fall back to the browse view
            // rather than showing a broken card.
            screenMode = ScreenMode.BROWSE
            // Switches the mode and draws the browse view in the same pass, so this frame is not
            // left empty.
            buildBrowseView(theme, builder)
            return
        }
        // Personal events are always editable here; server events only when CalendarClientState
        // reports that the user may manage them.
        val canEdit = !ev.isServerEvent || CalendarClientState.canManageServerEvents()
        val reminderOn = CalendarClientState.isReminderEnabled(ev)

        // For server events the subtitle adds the author name only when it is not blank; personal
        // events get a fixed translated label.
        builder.appHeader(
            title = ev.title,
            subtitle = if (ev.isServerEvent) "${tr("cobblemon_smartphone.calendar.server_event")}${if (ev.authorName.isNotBlank()) " • ${ev.authorName}" else ""}" else tr("cobblemon_smartphone.calendar.personal_event"),
            icon = if (ev.isServerEvent) HdIconAtlas.Icon.GLOBE else HdIconAtlas.Icon.BELL,
            accent = HdColorSpec.Fixed(ev.category.colorArgb),
            trailing = { hb ->
                hb.button(
                    icon = HdIconAtlas.Icon.BELL,
                    variant = if (reminderOn) ButtonNode.Variant.PRIMARY else ButtonNode.Variant.SURFACE,
                    radius = 7f,
                    onClick = { playClickSound(); CalendarClientState.toggleReminder(ev) }).also { b ->
                        b.width = HdSizeSpec.Fixed(22f)
                        b.height = HdSizeSpec.Fixed(22f)
                        b.padding = HdPadding.ZERO
                        b.iconSizeDp = 10.5f
                        b.tooltip = tr(if (reminderOn) "cobblemon_smartphone.calendar.reminder_on" else "cobblemon_smartphone.calendar.reminder_off")
                    }
                if (canEdit) {
                    // Edit and delete appear only when canEdit holds. Delete does not remove
                    // anything directly; it sets confirmDeleteEvent, which buildModal turns into a
                    // dialog.
                    hb.button(
                        icon = HdIconAtlas.Icon.EDIT,
                        variant = ButtonNode.Variant.SURFACE,
                        radius = 7f,
                        onClick = { playClickSound(); openEditEvent(ev) }).also { b ->
                            b.width = HdSizeSpec.Fixed(22f)
                            b.height = HdSizeSpec.Fixed(22f)
                            b.padding = HdPadding.ZERO
                            b.iconSizeDp = 10.5f
                            b.tooltip = tr("cobblemon_smartphone.calendar.edit")
                        }
                    hb.button(
                        icon = HdIconAtlas.Icon.TRASH,
                        variant = ButtonNode.Variant.DANGER,
                        radius = 7f,
                        onClick = { playClickSound(); confirmDeleteEvent = ev }).also { b ->
                            b.width = HdSizeSpec.Fixed(22f)
                            b.height = HdSizeSpec.Fixed(22f)
                            b.padding = HdPadding.ZERO
                            b.iconSizeDp = 10.5f
                            b.tooltip = tr("cobblemon_smartphone.calendar.delete")
                        }
                }
            }
        )

        builder.scroll(
            id = DETAIL_SCROLL_ID,
            gap = 7f,
            padding = HdPadding.symmetric(8f, 6f)
        ) { body ->
            // Info card
            body.card(
                gap = 4f,
                padding = HdPadding.all(9f),
                radius = 9f) { info ->
                background = background?.copy(borderWidth = 4f)
                info.row(gap = 5f, align = HdAlign.CENTER) { catRow ->
                    catRow.stack(width = HdSizeSpec.Fixed(8f), height = HdSizeSpec.Fixed(8f)) { _ ->
                        background = HdBackground(HdColorSpec.Fixed(ev.category.colorArgb), radius = 4f)
                    }
                    catRow.text(
                        text = categoryName(ev.category),
                        size = 8.4f,
                        weight = HdTextLayout.Weight.BOLD,
                        color = HdColorSpec.Fixed(ev.category.colorArgb)
                    )
                }

                // Real events show the local date, time and relative time, then the zone label
                // beside the UTC date-time; world events show the one-based day, the period and
                // the moon phase.
                if (ev.clockMode == CalendarClockMode.REAL_TIME) {
                    val use24h = CalendarClientState.isUse24Hour()
                    info.text(
                        text = "${CalendarTimeUtils.formatLocalDate(ev.startEpochMillis)} • ${CalendarTimeUtils.formatLocalTime(ev.startEpochMillis, use24h)} (${CalendarTimeUtils.formatRelativeRealTime(ev.startEpochMillis, System.currentTimeMillis())})",
                        size = 9.4f,
                        weight = HdTextLayout.Weight.BOLD,
                        color = HdColorSpec.Token("text_dark")
                    )
                    info.text(
                        text = "${CalendarTimeUtils.formatZoneLabel()}  |  ${CalendarTimeUtils.formatUtcDateTime(ev.startEpochMillis)}",
                        size = 7.4f,
                        color = HdColorSpec.Token("text_dark_muted")
                    )
                } else {
                    info.text(
                        text = "${tr("cobblemon_smartphone.calendar.day_short", ev.worldDay + 1)} • ${periodName(ev.worldPeriod)}",
                        size = 9.4f,
                        weight = HdTextLayout.Weight.BOLD,
                        color = HdColorSpec.Token("text_dark")
                    )
                    info.text(
                        text = "${tr("cobblemon_smartphone.calendar.moon_phase_label")}: ${moonName(CalendarTimeUtils.moonPhaseIndex(ev.worldDay))}",
                        size = 7.8f,
                        color = HdColorSpec.Token("text_dark_muted")
                    )
                }
            }

            // The description card is left out entirely when the description is blank.
            if (ev.description.isNotBlank()) {
                body.card(
                    gap = 4f,
                    padding = HdPadding.all(9f),
                    radius = 9f) { descCard ->
                    background = background?.copy(borderWidth = 4f)
                    descCard.text(
                        text = ev.description,
                        size = 8.8f,
                        color = HdColorSpec.Token("text_dark")
                    )
                }
            }
        }
    }

    // ── Editor view ──
    private fun openNewEvent() {
        // A fresh id is assigned up front; saveEditingEvent only generates another one if this
        // field is null.
        editingEventId = UUID.randomUUID().toString()
        editingIsNew = true
        // The editor starts in whichever mode the browse view is showing.
        editingClockMode = clockMode
        editingCategory = CalendarCategory.GENERAL
        editingIsServer = false
        editingAnnounceSocial = false
        editingRemind = true

        // Default the new event's date to the currently selected day and its
        // time to about an hour from now, rounded down to 5 minutes.
        editYear = selectedRealDate.year
        editMonth = selectedRealDate.monthValue
        editDay = selectedRealDate.dayOfMonth
        // A local time of 14:37 gives 15:37, so editHour is 15 and editMinute is (37 / 5) × 5 =
        // 35. The date comes from selectedRealDate, not from this shifted time.
        val nowZoned = ZonedDateTime.now(ZoneId.systemDefault()).plusHours(1)
        editHour = nowZoned.hour
        editMinute = (nowZoned.minute / 5) * 5
        // The world default is the day selected in the world grid, with the all-day period.
        editWorldDay = selectedWorldDay
        editWorldPeriod = WorldTimePeriod.ALL_DAY

        // Both inputs are reset to empty text with the cursor at the start and no selection.
        setInputContent(TITLE_INPUT_ID, "")
        setInputContent(DESC_INPUT_ID, "")
        // Focus is cleared so that no input is active when the editor appears.
        stateStore.clearFocus()
        screenMode = ScreenMode.EDITOR
    }

    /**
     * Loads an existing event into the edit fields. Only the fields for the event's own clock mode
     * are loaded; the other mode's fields keep whatever values they had before.
     */
    private fun openEditEvent(ev: CalendarEvent) {
        editingEventId = ev.id
        editingIsNew = false
        editingClockMode = ev.clockMode
        editingCategory = ev.category
        editingIsServer = ev.isServerEvent
        // The social announcement is not preloaded, and its toggle only appears for new events, so
        // edits keep it off.
        editingAnnounceSocial = false
        editingRemind = ev.remind

        if (ev.clockMode == CalendarClockMode.REAL_TIME) {
            // Millis are turned back into local fields through CalendarTimeUtils; the minute is
            // taken as stored, so it need not be a multiple of 5.
            val startDateTime = CalendarTimeUtils.toLocalDateTime(ev.startEpochMillis)
            editYear = startDateTime.year
            editMonth = startDateTime.monthValue
            editDay = startDateTime.dayOfMonth
            editHour = startDateTime.hour
            editMinute = startDateTime.minute
        } else {
            editWorldDay = ev.worldDay
            editWorldPeriod = ev.worldPeriod
        }

        setInputContent(TITLE_INPUT_ID, ev.title)
        setInputContent(DESC_INPUT_ID, ev.description)
        stateStore.clearFocus()
        screenMode = ScreenMode.EDITOR
    }

    /**
     * Looks up the input state for the id with the text as its initial value, then overwrites the
     * text, puts the cursor at the end, drops any selection, scrolls to the start and restarts the
     * caret blink.
     */
    private fun setInputContent(inputId: String, text: String) {
        val state = stateStore.input(inputId, text)
        state.text = text
        state.cursor = text.length
        state.selectionAnchor = null
        state.scrollOffset = 0f
        state.resetBlink()
    }

    /**
     * Builds the header with Save, then the mode pills, title, category dots, the current mode's
     * picker and the description, and for new events with permission the server and social
     * toggles.
     */
    private fun buildEditorView(theme: SmartphoneTheme, builder: HdBuilder) {
        val headerTitle = tr(if (editingIsNew) "cobblemon_smartphone.calendar.new_event" else "cobblemon_smartphone.calendar.edit_event")
        // The world subtitle shows the picked day and its moon, and it follows editWorldDay as the
        // day buttons change it.
        val headerSub = when (editingClockMode) {
            CalendarClockMode.REAL_TIME -> CalendarTimeUtils.formatZoneLabel()
            CalendarClockMode.WORLD_TIME -> {
                "${tr("cobblemon_smartphone.calendar.day_short", editWorldDay + 1)} • ${moonName(CalendarTimeUtils.moonPhaseIndex(editWorldDay))}"
            }
        }

        // The accent follows the picked category's color, so choosing a category recolors the
        // header.
        builder.appHeader(
            title = headerTitle,
            subtitle = headerSub,
            icon = HdIconAtlas.Icon.EDIT,
            accent = HdColorSpec.Fixed(editingCategory.colorArgb),
            trailing = { hb ->
                hb.button(
                    label = tr("cobblemon_smartphone.calendar.save"),
                    icon = HdIconAtlas.Icon.CHECK,
                    variant = ButtonNode.Variant.PRIMARY,
                    fontSizeDp = 8.2f,
                    radius = 7f,
                    onClick = { playClickSound(); saveEditingEvent() }).also { b ->
                        b.height = HdSizeSpec.Fixed(21f)
                        b.padding = HdPadding.symmetric(8f, 0f)
                        b.iconSizeDp = 9.5f
                    }
            }
        )

        builder.scroll(
            id = EDITOR_SCROLL_ID,
            gap = 6f,
            padding = HdPadding.symmetric(7f, 5f)
        ) { ed ->
            // ── Mode (real vs world) ──
            ed.row(gap = 4f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { modeRow ->
                modeRow.pill(
                    label = tr("cobblemon_smartphone.calendar.mode_real"),
                    active = editingClockMode == CalendarClockMode.REAL_TIME,
                    onClick = { playClickSound(); editingClockMode = CalendarClockMode.REAL_TIME }).also { p ->
                        p.fontSizeDp = 7.8f
                        p.padding = HdPadding.symmetric(8f, 3f)
                    }
                // Changing mode here only flips editingClockMode; the date and world-day fields
                // keep their values for when the user switches back.
                modeRow.pill(
                    label = tr("cobblemon_smartphone.calendar.mode_world"),
                    active = editingClockMode == CalendarClockMode.WORLD_TIME,
                    onClick = { playClickSound(); editingClockMode = CalendarClockMode.WORLD_TIME }).also { p ->
                        p.fontSizeDp = 7.8f
                        p.padding = HdPadding.symmetric(8f, 3f)
                    }
            }

            // ── Title input ──
            ed.textInput(
                inputId = TITLE_INPUT_ID,
                placeholder = tr("cobblemon_smartphone.calendar.title_placeholder"),
                maxLength = CalendarEvent.MAX_TITLE_LENGTH).also { node ->
                    node.fontSizeDp = 9.2f
                    node.padding = HdPadding.symmetric(8f, 5.5f)
                }

            // ── Category picker ──
            ed.row(
                gap = 5f,
                align = HdAlign.CENTER,
                padding = HdPadding.symmetric(8f, 4.5f),
                width = HdSizeSpec.Fill,
                background = HdBackground(
                    color = HdColorSpec.Token("surface"),
                    radius = 8f,
                    borderWidth = 0.7f,
                    borderColor = HdColorSpec.Token("primary_border")
                )
            ) { catRow ->
                catRow.text(
                    text = categoryName(editingCategory),
                    size = 7.8f,
                    weight = HdTextLayout.Weight.BOLD,
                    color = HdColorSpec.Fixed(editingCategory.colorArgb)).also { c -> c.width = HdSizeSpec.Weight(1f) }
                // One dot per CalendarCategory entry; the selected dot gets a thicker dark border
                // and a check icon.
                for (cat in CalendarCategory.entries) {
                    val selected = editingCategory == cat
                    catRow.stack(HdAlign.CENTER, HdAlign.CENTER, width = HdSizeSpec.Fixed(15f), height = HdSizeSpec.Fixed(15f)) { dot ->
                        background = HdBackground(HdColorSpec.Fixed(cat.colorArgb), radius = 7.5f, borderWidth = if (selected) 1.8f else 0.6f, borderColor = if (selected) HdColorSpec.Token("text_dark") else HdColorSpec.Token("primary_border"))
                        tooltip = categoryName(cat)
                        // Picking a category also changes the header accent and the colored name
                        // label at the start of this row on the next build.
                        onClick = { playClickSound(); editingCategory = cat }
                        if (selected) dot.icon(HdIconAtlas.Icon.CHECK, 8f, HdColorSpec.Fixed(0xFFFFFFFF.toInt()))
                    }
                }
            }

            // ── Date & time picker ──
            if (editingClockMode == CalendarClockMode.REAL_TIME) {
                // Only one picker is drawn; the hidden mode's fields are kept but are ignored when
                // saving.
                buildRealTimePicker(ed)
            } else {
                buildWorldTimePicker(ed)
            }

            // ── Description input ──
            ed.textInput(
                inputId = DESC_INPUT_ID,
                placeholder = tr("cobblemon_smartphone.calendar.desc_placeholder"),
                maxLength = CalendarEvent.MAX_DESCRIPTION_LENGTH,
                multiline = true).also { node ->
                    node.width = HdSizeSpec.Fill
                    // Fixed height gives the multiline description box a constant size inside the
                    // scrolling editor.
                    node.height = HdSizeSpec.Fixed(64f)
                    node.fontSizeDp = 8.4f
                    node.padding = HdPadding.all(7f)
                }

            // ── Server toggle (only for users who may manage server events) ──
            if (CalendarClientState.canManageServerEvents() && editingIsNew) {
                // Shown only while creating, so an existing event cannot be moved between the
                // server and personal lists here.
                ed.row(
                    gap = 6f,
                    align = HdAlign.CENTER,
                    padding = HdPadding.symmetric(8f, 5f),
                    width = HdSizeSpec.Fill,
                    background = HdBackground(
                        color = if (editingIsServer) HdColorSpec.Token("primary", alpha = 0.14f) else HdColorSpec.Token("surface"),
                        radius = 8f,
                        borderWidth = 0.7f,
                        borderColor = if (editingIsServer) HdColorSpec.Token("primary") else HdColorSpec.Token("primary_border")
                    )
                ) { srvRow ->
                    onClick = {
                        playClickSound()
                        editingIsServer = !editingIsServer
                        if (!editingIsServer) editingAnnounceSocial = false
                    }
                    srvRow.icon(HdIconAtlas.Icon.GLOBE, 11f, if (editingIsServer) HdColorSpec.Fixed(theme.colors.contentGold) else HdColorSpec.Token("text_dark_muted"))
                    srvRow.text(
                        text = tr("cobblemon_smartphone.calendar.server_event_toggle"),
                        size = 8.2f,
                        weight = HdTextLayout.Weight.BOLD,
                        color = HdColorSpec.Token("text_dark")).also { c -> c.width = HdSizeSpec.Weight(1f) }
                    // ON and OFF are fixed strings, not translation keys.
                    srvRow.text(
                        text = if (editingIsServer) "ON" else "OFF",
                        size = 7.6f,
                        weight = HdTextLayout.Weight.BOLD,
                        color = if (editingIsServer) HdColorSpec.Token("primary") else HdColorSpec.Token("text_dark_muted")
                    )
                }

                // Social announcement opt-in, shown only for server events
                // when the Social feature is enabled in the config.
                if (editingIsServer && CobblemonSmartphone.config.features.enableSocial) {
                    // This row flips editingAnnounceSocial, which is passed to upsertServer when
                    // the event is saved.
                    ed.row(
                        gap = 6f,
                        align = HdAlign.CENTER,
                        padding = HdPadding.symmetric(8f, 5f),
                        width = HdSizeSpec.Fill,
                        background = HdBackground(
                            color = if (editingAnnounceSocial) HdColorSpec.Token("primary", alpha = 0.14f) else HdColorSpec.Token("surface"),
                            radius = 8f,
                            borderWidth = 0.7f,
                            borderColor = if (editingAnnounceSocial) HdColorSpec.Token("primary") else HdColorSpec.Token("primary_border")
                        )
                    ) { socRow ->
                        onClick = {
                            playClickSound()
                            editingAnnounceSocial = !editingAnnounceSocial
                        }
                        socRow.icon(HdIconAtlas.Icon.FEED, 10.5f, if (editingAnnounceSocial) HdColorSpec.Token("primary") else HdColorSpec.Token("text_dark_muted"))
                        socRow.text(
                            text = tr("cobblemon_smartphone.calendar.announce_social"),
                            size = 8f,
                            color = HdColorSpec.Token("text_dark")).also { c -> c.width = HdSizeSpec.Weight(1f) }
                        socRow.text(
                            text = if (editingAnnounceSocial) "ON" else "OFF",
                            size = 7.6f,
                            weight = HdTextLayout.Weight.BOLD,
                            color = if (editingAnnounceSocial) HdColorSpec.Token("primary") else HdColorSpec.Token("text_dark_muted")
                        )
                    }
                }
            }
        }
    }

    /**
     * Draws year, month and day steppers and then hour and minute steppers; every stepper only
     * changes the edit fields.
     */
    private fun buildRealTimePicker(ed: HdBuilder) {
        // Clamp day to the month's length before rendering.
        val maxDay = LocalDate.of(editYear, editMonth, 1).lengthOfMonth()
        // If the day is 31 and the month was stepped to April, maxDay is 30 and editDay becomes 30
        // before the label is drawn.
        if (editDay > maxDay) editDay = maxDay

        ed.card(
            gap = 5f,
            padding = HdPadding.all(7f),
            radius = 8f) { box ->
            background = background?.copy(borderWidth = 2f)
            // Date stepper row: [year -/+] [month -/+] [day -/+]
            box.row(gap = 4f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { dateRow ->
                buildStepper(dateRow, "$editYear", { editYear = (editYear - 1).coerceAtLeast(2024) }, { editYear = (editYear + 1).coerceAtMost(2099) })
                // The year stepper above is held between 2024 and 2099 inclusive, and the month
                // stepper wraps across years within the same bounds. "%02d" with Locale.ROOT pads
                // to two ASCII digits, so month 3 shows as 03.
                buildStepper(dateRow, "%02d".format(Locale.ROOT, editMonth), {
                    // Stepping back from January moves to December of the previous year; January
                    // 2024, the floor, stays.
                    editMonth = if (editMonth == 1) { if (editYear > 2024) { editYear--; 12 } else 1 } else editMonth - 1
                }, {
                    // Stepping forward from December moves to January of the next year; December
                    // 2099, the cap, stays.
                    editMonth = if (editMonth == 12) { if (editYear < 2099) { editYear++; 1 } else 12 } else editMonth + 1
                })
                // The day wraps within the month without touching the month: stepping back from 1
                // goes to the last day, such as 29 in a leap-year February.
                buildStepper(dateRow, "%02d".format(Locale.ROOT, editDay), {
                    editDay = if (editDay <= 1) LocalDate.of(editYear, editMonth, 1).lengthOfMonth() else editDay - 1
                }, {
                    // The length is read at click time so the wrap uses the current month and
                    // year.
                    val daysInMonth = LocalDate.of(editYear, editMonth, 1).lengthOfMonth()
                    editDay = if (editDay >= daysInMonth) 1 else editDay + 1
                })
            }

            // Time stepper row: [hh -/+] : [mm -/+]
            box.row(gap = 4f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { timeRow ->
                timeRow.text(
                    text = tr("cobblemon_smartphone.calendar.time_label"),
                    size = 7.8f,
                    weight = HdTextLayout.Weight.BOLD,
                    color = HdColorSpec.Token("text_dark_muted")
                )
                // Adding 24 before the remainder keeps the result non-negative: hour 0 steps back
                // to (0 - 1 + 24) % 24 = 23, and 23 steps forward to 0.
                buildStepper(timeRow, "%02d".format(Locale.ROOT, editHour), { editHour = (editHour - 1 + 24) % 24 }, { editHour = (editHour + 1) % 24 })
                timeRow.text(":", size = 9f, weight = HdTextLayout.Weight.BOLD, color = HdColorSpec.Token("text_dark"))
                // Five-minute steps wrap within the hour without changing the hour, so 55 forward
                // gives 0. A value such as 37 from an edited event moves to 42 or 32, keeping its
                // offset from the five-minute marks.
                buildStepper(timeRow, "%02d".format(Locale.ROOT, editMinute), { editMinute = (editMinute - 5 + 60) % 60 }, { editMinute = (editMinute + 5) % 60 })
            }
        }
    }

    /**
     * World picker: day buttons of 1 and 10 on one row, then one pill per WorldTimePeriod on the
     * next.
     */
    private fun buildWorldTimePicker(ed: HdBuilder) {
        ed.card(
            gap = 5f,
            padding = HdPadding.all(7f),
            radius = 8f) { box ->
            background = background?.copy(borderWidth = 2f)
            // Decreasing steps are floored at day 0, so from day 4 the -10 button lands on 0;
            // increasing steps have no cap.
            box.row(gap = 4f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { dayRow ->
                dayRow.button("-10", null, ButtonNode.Variant.SURFACE, 7.4f, 5f, onClick = {
                    playClickSound(); editWorldDay = (editWorldDay - 10L).coerceAtLeast(0L)
                }).also { b ->
                    b.height = HdSizeSpec.Fixed(18f)
                    b.padding = HdPadding.symmetric(5f, 0f)
                }
                dayRow.button("-1", null, ButtonNode.Variant.SURFACE, 7.4f, 5f, onClick = {
                    playClickSound(); editWorldDay = (editWorldDay - 1L).coerceAtLeast(0L)
                }).also { b ->
                    b.height = HdSizeSpec.Fixed(18f)
                    b.padding = HdPadding.symmetric(5f, 0f)
                }
                // Shows the one-based day and the moon name from moonPhaseIndex for the picked
                // day.
                dayRow.text(
                    text = "${tr("cobblemon_smartphone.calendar.day_short", editWorldDay + 1)} • ${moonName(CalendarTimeUtils.moonPhaseIndex(editWorldDay))}",
                    size = 8f,
                    weight = HdTextLayout.Weight.BOLD,
                    color = HdColorSpec.Token("text_dark"),
                    align = HdAlign.CENTER).also { c -> c.width = HdSizeSpec.Weight(1f) }
                dayRow.button("+1", null, ButtonNode.Variant.SURFACE, 7.4f, 5f, onClick = {
                    playClickSound(); editWorldDay += 1L
                }).also { b ->
                    b.height = HdSizeSpec.Fixed(18f)
                    b.padding = HdPadding.symmetric(5f, 0f)
                }
                dayRow.button("+10", null, ButtonNode.Variant.SURFACE, 7.4f, 5f, onClick = {
                    playClickSound(); editWorldDay += 10L
                }).also { b ->
                    b.height = HdSizeSpec.Fixed(18f)
                    b.padding = HdPadding.symmetric(5f, 0f)
                }
            }

            // The pills are exclusive because each one sets the single editWorldPeriod field.
            box.row(gap = 3f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { periodRow ->
                for (period in WorldTimePeriod.entries) {
                    periodRow.pill(
                        label = periodName(period),
                        active = editWorldPeriod == period,
                        onClick = { playClickSound(); editWorldPeriod = period }).also { p ->
                            p.fontSizeDp = 7f
                            p.padding = HdPadding.symmetric(4.5f, 2f)
                        }
                }
            }
        }
    }

    /**
     * Minus, value, plus row. Each button plays the click sound and then calls its callback, which
     * does its own clamping or wrapping.
     */
    private fun buildStepper(row: HdBuilder, value: String, onDec: () -> Unit, onInc: () -> Unit) {
        row.row(gap = 2f, align = HdAlign.CENTER) { s ->
            s.button("-", null, ButtonNode.Variant.SURFACE, 8f, 5f, onClick = { playClickSound(); onDec() }).also { b ->
                b.width = HdSizeSpec.Fixed(16f)
                b.height = HdSizeSpec.Fixed(18f)
                b.padding = HdPadding.ZERO
            }
            s.text(
                text = value,
                size = 8.4f,
                weight = HdTextLayout.Weight.BOLD,
                color = HdColorSpec.Token("text_dark"),
                align = HdAlign.CENTER).also { c -> c.width = HdSizeSpec.Fixed(26f) }
            s.button("+", null, ButtonNode.Variant.SURFACE, 8f, 5f, onClick = { playClickSound(); onInc() }).also { b ->
                b.width = HdSizeSpec.Fixed(16f)
                b.height = HdSizeSpec.Fixed(18f)
                b.padding = HdPadding.ZERO
            }
        }
    }

    /**
     * Checks the title, builds a CalendarEvent from the edit fields, sends it to the server or
     * personal store, then moves the browse view onto it and leaves the editor.
     */
    private fun saveEditingEvent() {
        val title = stateStore.getInputText(TITLE_INPUT_ID).trim()
        // A blank title, including one made only of spaces since it was trimmed, shows a toast and
        // leaves the editor open.
        if (title.isBlank()) {
            showToast(tr("cobblemon_smartphone.calendar.title_required"))
            return
        }
        val desc = stateStore.getInputText(DESC_INPUT_ID).trim()
        // Normally the id set when the editor was opened, so an edit replaces the event with that
        // same id.
        val id = editingEventId ?: UUID.randomUUID().toString()

        // Only REAL events carry millis; WORLD events store 0 here and use worldDay instead, while
        // REAL events store worldDay 0.
        val realMillis = if (editingClockMode == CalendarClockMode.REAL_TIME) {
            CalendarTimeUtils.localDateTimeToUtcMillis(editYear, editMonth, editDay, editHour, editMinute)
        } else 0L

        // worldPeriod is written for both modes; for a REAL event it holds whatever period the
        // editor had last.
        val event = CalendarEvent(
            id = id,
            title = title,
            description = desc,
            clockMode = editingClockMode,
            startEpochMillis = realMillis,
            worldDay = if (editingClockMode == CalendarClockMode.WORLD_TIME) editWorldDay else 0L,
            worldPeriod = editWorldPeriod,
            category = editingCategory,
            isServerEvent = editingIsServer,
            remind = editingRemind
        )

        // The server path passes the social flag and reads no result, so it goes straight on to
        // the jump and the saved toast.
        if (editingIsServer) {
            CalendarClientState.upsertServer(event, editingAnnounceSocial)
        } else {
            // A false result from upsertPersonal shows the limit toast and keeps the editor open
            // with its fields intact.
            val ok = CalendarClientState.upsertPersonal(event)
            if (!ok) {
                showToast(tr("cobblemon_smartphone.calendar.limit_reached"))
                return
            }
        }

        // Jump the grid to the event we just saved so it visibly "lands".
        clockMode = editingClockMode
        // For REAL, the selected date and visible month follow the saved local date; for WORLD,
        // the selected day and its 32-day page.
        if (editingClockMode == CalendarClockMode.REAL_TIME) {
            val savedDate = CalendarTimeUtils.toLocalDate(realMillis)
            selectedRealDate = savedDate
            displayedMonth = YearMonth.from(savedDate)
        } else {
            selectedWorldDay = editWorldDay
            worldGridStartDay = (editWorldDay / WORLD_PAGE_DAYS) * WORLD_PAGE_DAYS
        }

        // Returns to BROWSE even when the editor was opened from the detail view.
        showToast(tr("cobblemon_smartphone.calendar.saved"))
        screenMode = ScreenMode.BROWSE
    }

    // ── Delete confirmation ──
    override fun buildModal(theme: SmartphoneTheme): ModalSpec? {
        // With no pending delete there is no modal; setting confirmDeleteEvent is all it takes to
        // show the dialog.
        val target = confirmDeleteEvent ?: return null
        return ModalSpec(
            title = tr("cobblemon_smartphone.calendar.delete_confirm_title"),
            widthDp = 240f,
            onDismiss = { confirmDeleteEvent = null },
            buildBody = { modal ->
                modal.text(
                    text = tr("cobblemon_smartphone.calendar.delete_confirm_body", target.title),
                    size = 8.6f,
                    color = HdColorSpec.Token("text_dark_muted")
                )
                modal.row(gap = 6f, mainAlign = HdAlign.END, width = HdSizeSpec.Fill) { actions ->
                    actions.button(tr("cobblemon_smartphone.calendar.cancel"), null, ButtonNode.Variant.SURFACE, 8.4f, 7f, onClick = {
                        playClickSound()
                        confirmDeleteEvent = null
                    }).also { b ->
                        b.padding = HdPadding.symmetric(10f, 5f)
                    }
                    // Deletes from the store matching the event's server flag, then clears the
                    // dialog and the detail target and returns to browsing.
                    actions.button(tr("cobblemon_smartphone.calendar.delete"), null, ButtonNode.Variant.DANGER, 8.4f, 7f, onClick = {
                        playClickSound()
                        if (target.isServerEvent) CalendarClientState.deleteServer(target.id) else CalendarClientState.deletePersonal(target.id)
                        confirmDeleteEvent = null
                        detailEventId = null
                        screenMode = ScreenMode.BROWSE
                    }).also { b ->
                        b.padding = HdPadding.symmetric(10f, 5f)
                    }
                }
            }
        )
    }

    // ── Localized-name helpers ──
    private fun categoryName(cat: CalendarCategory): String = tr("cobblemon_smartphone.calendar.category.${cat.id}")

    private fun periodName(period: WorldTimePeriod): String = tr("cobblemon_smartphone.calendar.period.${period.id}")

    /**
     * The key is built from the raw phase index, so keys must exist for every index that
     * moonPhaseIndex or a grid column can produce.
     */
    private fun moonName(phaseIndex: Int): String = tr("cobblemon_smartphone.calendar.moon.$phaseIndex")

    /**
     * Resolves a translation key, with optional format arguments, to a plain string through
     * Component.translatable.
     */
    private fun tr(key: String, vararg args: Any?): String {
        return Component.translatable(key, *args).string
    }

    /**
     * Fixed ids under which the screen's state store keeps scroll positions and input text.
     */
    companion object {
        private const val DAY_LIST_SCROLL_ID = "calendar_day_list"
        private const val UPCOMING_SCROLL_ID = "calendar_upcoming_list"
        private const val DETAIL_SCROLL_ID = "calendar_detail"
        private const val EDITOR_SCROLL_ID = "calendar_editor"
        private const val TITLE_INPUT_ID = "calendar_title"
        private const val DESC_INPUT_ID = "calendar_desc"

        /** How many Minecraft-days the lunar strip shows at once (4 rows x 8 days). */
        private const val WORLD_PAGE_DAYS = 32L

        /**
         * Header labels for phase indices 0 to 7; the world grid's header loop reads one label per
         * phase column.
         */
        private val MOON_SHORT_LABELS = listOf("FM", "WG", "LQ", "WC", "NM", "XC", "FQ", "XG")
    }
}
