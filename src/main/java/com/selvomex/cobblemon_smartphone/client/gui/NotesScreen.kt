/*
 * Runs the smartphone's notes app. It shows either a filtered, searchable list of notes or an
 * editor for one note, and which one depends on whether editingNoteId is set. The list reads
 * NotesClientState.notes, then narrows it by the search text and the colour filter. Pin and delete
 * actions on a card act on the stored note directly. openNewNote and openExistingNote fill the
 * editor fields and the title and body inputs in stateStore before the editor is built. Saving
 * reads those inputs back and writes through NotesClientState.upsert. Setting confirmDeleteId
 * opens a confirmation modal that sits above either view.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.client.NotesClientState
import com.selvomex.cobblemon_smartphone.client.ui.hd.ButtonNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdAlign
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBackground
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBuilder
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdColorSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdIconAtlas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPhoneScreen
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdSizeSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdStateStore
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdTextLayout
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import com.selvomex.cobblemon_smartphone.util.NotesStorage
import com.selvomex.cobblemon_smartphone.util.SmartphoneNote

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

/**
 * Bloco de notas do smartphone: título + corpo de texto, inserção rápida das
 * coordenadas da posição atual, etiquetas de cor (6 fixas), fixar (pin) e
 * busca/filtro da lista. Notas em branco não são salvas.
 */
class NotesScreen(
    color: SmartphoneColor,
    smartphoneStack: ItemStack? = null,
    scaleOverride: Float? = null,
) : HdPhoneScreen(
    color,
    smartphoneStack,
    Component.translatable("cobblemon_smartphone.screen.notes"),
    scaleOverride,
) {
    /**
     * Uses the large viewport, so the list, the filters and the multiline editor have room to fit.
     */
    override val viewportMode: ViewportMode = ViewportMode.Large
    override val showBezelHdBadge: Boolean = true

    /**
     * When this is non-null the editor is open, and the value is the id the note will be saved
     * under; null means the list view is shown.
     */
    private var editingNoteId: String? = null
    /**
     * True only for a note made by openNewNote, whose id is not yet in NotesClientState. It
     * changes the header title and hides the editor's delete button.
     */
    private var editingIsNew = false
    /**
     * Pin and colour are edited locally here and reach storage only when the note is saved.
     */
    private var editingPinned = false
    private var editingColorTag = 0
    /**
     * When this is non-null, buildModal shows the delete confirmation for this note id; clearing
     * it closes the modal.
     */
    private var confirmDeleteId: String? = null
    /**
     * A value of -1 means no colour filter; any other value is an index into TAG_COLORS, matched
     * against SmartphoneNote.colorTag.
     */
    private var selectedColorFilter = -1

    /**
     * Back is handled in layers: an open modal closes first, then the editor, and only then does
     * the base screen get the press.
     */
    override fun onBackPressed() {
        when {
            confirmDeleteId != null -> confirmDeleteId = null
            editingNoteId != null -> {
                // Leaving the editor by back saves the note without a toast. closeEditor runs
                // whatever the save returns, so a blank draft, or one that upsert rejects, is
                // dropped.
                saveCurrentNoteIfNonEmpty(showSavedToast = false)
                closeEditor()
            }
            else -> super.onBackPressed()
        }
    }

    /**
     * The view is chosen only by editingNoteId; the delete modal is built separately in
     * buildModal.
     */
    override fun buildContent(theme: SmartphoneTheme, builder: HdBuilder) {
        if (editingNoteId != null) {
            buildEditorView(builder)
        } else {
            buildListView(theme, builder)
        }
    }

    private fun buildListView(theme: SmartphoneTheme, builder: HdBuilder) {
        // The header count uses every note, while the cards below use only the filtered subset.
        val allNotes = NotesClientState.notes
        val query = stateStore.getInputText(SEARCH_INPUT_ID)
        // The text query is applied first through NotesStorage.filterNotes, then the colour
        // filter. With selectedColorFilter at -1, every note that matches the query passes.
        val filtered = NotesStorage.filterNotes(allNotes, query).filter {
            selectedColorFilter < 0 || it.colorTag == selectedColorFilter
        }

        // The subtitle shows how many notes exist against NotesStorage.MAX_NOTES, for example 12 /
        // 50 when the cap is 50.
        builder.appHeader(
            title = tr("cobblemon_smartphone.screen.notes"),
            subtitle = "${allNotes.size} / ${NotesStorage.MAX_NOTES}",
            icon = HdIconAtlas.Icon.EDIT,
            accent = HdColorSpec.Token("primary"),
        ) { hb ->
            val canCreate = allNotes.size < NotesStorage.MAX_NOTES
            // At the cap the New button stays visible but disabled, and its tooltip switches to
            // the limit message to explain why.
            hb.button(
                label = tr("cobblemon_smartphone.notes.new"),
                icon = HdIconAtlas.Icon.PLUS,
                variant = ButtonNode.Variant.PRIMARY,
                enabled = canCreate,
                onClick = {
                    playClickSound()
                    openNewNote()
                },
            ).also { btn ->
                btn.iconSizeDp = 8.6f
                btn.minWidth = 8f
                btn.padding = HdPadding.symmetric(8.0f, 4.0f)
                btn.tooltip = if (canCreate) tr("cobblemon_smartphone.notes.new_tooltip") else tr("cobblemon_smartphone.notes.limit_reached")
            }
        }

        builder.column(
            gap = 4.0f,
            padding = HdPadding.symmetric(7.0f, 3.0f),
            width = HdSizeSpec.Fill,
        ) { bar ->
            bar.textInput(
                inputId = SEARCH_INPUT_ID,
                placeholder = tr("cobblemon_smartphone.notes.search"),
                maxLength = 64,
            ).also { input ->
                input.fontSizeDp = 8.8f
                input.padding = HdPadding.symmetric(8.0f, 4.5f)
            }
            // The filter row holds the All pill plus one round swatch for each tag colour.
            bar.row(gap = 4.0f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { filterRow ->
                filterRow.pill(
                    label = tr("cobblemon_smartphone.notes.filter_all"),
                    active = selectedColorFilter == -1,
                    onClick = {
                        playClickSound()
                        selectedColorFilter = -1
                    },
                ).also { pill ->
                    pill.fontSizeDp = 7.6f
                    pill.padding = HdPadding.symmetric(6.0f, 2.5f)
                }
                // The loop index is the colour tag value itself, so the swatch order must match
                // the meaning of stored colorTag values.
                for ((index, color) in TAG_COLORS.withIndex()) {
                    val active = selectedColorFilter == index
                    filterRow.stack(
                        hAlign = HdAlign.CENTER,
                        vAlign = HdAlign.CENTER,
                        width = HdSizeSpec.Fixed(15.0f),
                        height = HdSizeSpec.Fixed(15.0f),
                    ) { dotColumn ->
                        background = HdBackground(
                            color = HdColorSpec.Fixed(color),
                            radius = 7.5f,
                            borderWidth = if (active) 1.8f else 0.7f,
                            borderColor = if (active) HdColorSpec.Token("text_dark") else HdColorSpec.Token("primary_border"),
                        )
                        tooltip = tr("cobblemon_smartphone.notes.color.$index")
                        // Clicking the active swatch again clears the filter. For example, with
                        // filter 2, a click on swatch 2 sets it to -1, and a click on swatch 4
                        // sets it to 4.
                        onClick = {
                            playClickSound()
                            selectedColorFilter = if (selectedColorFilter == index) -1 else index
                        }
                        // A check mark marks the active swatch, in addition to its thicker border.
                        if (active) {
                            dotColumn.icon(HdIconAtlas.Icon.CHECK, size = 8f, color = HdColorSpec.Fixed(0xFFFFFFFF.toInt()))
                        }
                    }
                }
            }
        }

        builder.scroll(
            id = LIST_SCROLL_ID,
            gap = 6.0f,
            padding = HdPadding.symmetric(7.0f, 4.0f),
        ) { list ->
            if (filtered.isEmpty()) {
                // An empty result under a search or a colour filter shows a short no-results
                // title. An empty list with no filter shows the full empty state instead.
                val isFiltering = query.isNotBlank() || selectedColorFilter >= 0
                // The create action appears only when no filter is active and the note cap has not
                // been reached, matching the header button's rule.
                list.emptyState(
                    title = tr(if (isFiltering) "cobblemon_smartphone.notes.no_results" else "cobblemon_smartphone.notes.empty_title"),
                    description = if (isFiltering) null else tr("cobblemon_smartphone.notes.empty_desc"),
                    icon = HdIconAtlas.Icon.EDIT,
                    actionLabel = if (!isFiltering && allNotes.size < NotesStorage.MAX_NOTES) tr("cobblemon_smartphone.notes.new") else null,
                    actionIcon = HdIconAtlas.Icon.PLUS,
                    onAction = if (!isFiltering && allNotes.size < NotesStorage.MAX_NOTES) {
                        {
                            playClickSound()
                            openNewNote()
                        }
                    } else {
                        null
                    },
                )
            } else {
                // Cards follow the order that filterNotes returns; this screen does no sorting of
                // its own.
                for (note in filtered) {
                    buildNoteCard(theme, list, note)
                }
            }
        }
    }

    /**
     * Builds one clickable card: a colour dot, an optional pin star, the title, pin and delete
     * buttons, a short content preview and the last-edit time.
     */
    private fun buildNoteCard(theme: SmartphoneTheme, list: HdBuilder, note: SmartphoneNote) {
        val tag = note.colorTag
        // A colorTag outside TAG_COLORS falls back to the first colour, so a stored tag of 9 or -1
        // still draws without an index error.
        val accentColor = if (tag in TAG_COLORS.indices) TAG_COLORS[tag] else TAG_COLORS[0]
        list.card(
            gap = 3.0f,
            padding = HdPadding.symmetric(9.0f, 7.0f),
            radius = 9.0f,
            onClick = {
                playClickSound()
                openExistingNote(note)
            },
        ) { card ->
            background = background?.copy(borderWidth = 4.0f)
            card.row(gap = 5.0f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { top ->
                top.stack(width = HdSizeSpec.Fixed(7f), height = HdSizeSpec.Fixed(7f)) { _ ->
                    background = HdBackground(color = HdColorSpec.Fixed(accentColor), radius = 3.5f)
                }
                // This star only shows that the note is pinned; the clickable pin toggle is the
                // button further along the row.
                if (note.pinned) {
                    top.icon(HdIconAtlas.Icon.STAR_FILLED, size = 9.5f, color = HdColorSpec.Fixed(theme.colors.contentGold))
                }
                // A blank title is shown as the translated untitled label; the stored title stays
                // empty.
                val displayTitle = note.title.ifBlank { tr("cobblemon_smartphone.notes.untitled") }
                top.text(
                    text = displayTitle,
                    size = 9.4f,
                    weight = HdTextLayout.Weight.BOLD,
                    color = HdColorSpec.Token("text_dark"),
                ).also { it.width = HdSizeSpec.Weight(1.0f) }

                top.stack(
                    hAlign = HdAlign.CENTER,
                    vAlign = HdAlign.CENTER,
                    width = HdSizeSpec.Fixed(20f),
                    height = HdSizeSpec.Fixed(20f),
                ) { btn ->
                    background = HdBackground(
                        color = HdColorSpec.Token("surface_alt"),
                        radius = 6.0f,
                        borderWidth = 0.6f,
                        borderColor = HdColorSpec.Token("primary_border", 0.55f),
                    )
                    hoverBackground = HdBackground(
                        color = HdColorSpec.Token("surface_hover"),
                        radius = 6.0f,
                        borderWidth = 0.8f,
                        borderColor = HdColorSpec.Token("primary"),
                    )
                    tooltip = tr(if (note.pinned) "cobblemon_smartphone.notes.unpin" else "cobblemon_smartphone.notes.pin")
                    // Pinning from the list changes the stored note at once through
                    // NotesClientState, without opening the editor or changing its updatedAt here.
                    onClick = {
                        playClickSound()
                        NotesClientState.togglePin(note.id)
                    }
                    val pinIcon = if (note.pinned) HdIconAtlas.Icon.STAR_FILLED else HdIconAtlas.Icon.STAR
                    val pinColor = if (note.pinned) HdColorSpec.Fixed(theme.colors.contentGold) else HdColorSpec.Token("text_dark_muted")
                    btn.icon(pinIcon, size = 10.5f, color = pinColor)
                }
                top.stack(
                    hAlign = HdAlign.CENTER,
                    vAlign = HdAlign.CENTER,
                    width = HdSizeSpec.Fixed(20f),
                    height = HdSizeSpec.Fixed(20f),
                ) { btn ->
                    background = HdBackground(
                        color = HdColorSpec.Token("surface_alt"),
                        radius = 6.0f,
                        borderWidth = 0.6f,
                        borderColor = HdColorSpec.Token("primary_border", 0.55f),
                    )
                    hoverBackground = HdBackground(
                        color = HdColorSpec.Token("danger", 0.16f),
                        radius = 6.0f,
                        borderWidth = 0.8f,
                        borderColor = HdColorSpec.Token("danger"),
                    )
                    tooltip = tr("cobblemon_smartphone.notes.delete")
                    // Delete from a card only asks for confirmation; the note is removed in the
                    // modal's confirm action.
                    onClick = {
                        playClickSound()
                        confirmDeleteId = note.id
                    }
                    btn.icon(HdIconAtlas.Icon.TRASH, size = 10.5f, color = HdColorSpec.Token("danger"))
                }
            }
            if (note.content.isNotBlank()) {
                // The preview trims each line, drops empty lines, keeps the first two and joins
                // them with a bullet, then caps the result at 120 characters. For example, "  milk
                // \n\n eggs\nbread" becomes "milk • eggs".
                val preview = note.content.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.take(2).joinToString(" \u2022 ").take(120)
                // This second check is needed because blank lines are filtered out before the
                // join, so the preview can still come out empty.
                if (preview.isNotEmpty()) {
                    card.text(
                        text = preview,
                        size = 8.1f,
                        color = HdColorSpec.Token("text_dark_muted"),
                        wrap = true,
                    ).also { it.width = HdSizeSpec.Fill }
                }
            }
            // The last-edit time is right-aligned. For notes with no valid timestamp,
            // formatTimestamp returns an empty string.
            card.text(
                text = formatTimestamp(note.updatedAt),
                size = 7.2f,
                color = HdColorSpec.Token("text_dark_muted"),
                align = HdAlign.END,
            ).also { it.width = HdSizeSpec.Fill }
        }
    }

    private fun buildEditorView(builder: HdBuilder) {
        val title = tr(if (editingIsNew) "cobblemon_smartphone.notes.new_title" else "cobblemon_smartphone.notes.edit_title")
        // The chosen tag colour tints the editor header accent, and it updates as soon as a swatch
        // is clicked.
        val tagColor = if (editingColorTag in TAG_COLORS.indices) TAG_COLORS[editingColorTag] else TAG_COLORS[0]

        builder.appHeader(
            title = title,
            icon = HdIconAtlas.Icon.EDIT,
            accent = HdColorSpec.Fixed(tagColor),
        ) { hb ->
            hb.button(
                icon = HdIconAtlas.Icon.COMPASS,
                variant = ButtonNode.Variant.SURFACE,
                onClick = {
                    playClickSound()
                    insertCurrentCoordinates()
                },
            ).also { btn ->
                btn.minWidth = 7f
                btn.width = HdSizeSpec.Fixed(22f)
                btn.height = HdSizeSpec.Fixed(22f)
                btn.padding = HdPadding.ZERO
                btn.iconSizeDp = 11f
                btn.tooltip = tr("cobblemon_smartphone.notes.insert_coords")
            }
            // The button's variant and tooltip follow editingPinned, so the header shows the pin
            // state before the note is saved.
            hb.button(
                icon = if (editingPinned) HdIconAtlas.Icon.STAR_FILLED else HdIconAtlas.Icon.STAR,
                variant = if (editingPinned) ButtonNode.Variant.PRIMARY else ButtonNode.Variant.SURFACE,
                onClick = {
                    playClickSound()
                    editingPinned = !editingPinned
                },
            ).also { btn ->
                btn.minWidth = 7f
                btn.width = HdSizeSpec.Fixed(22f)
                btn.height = HdSizeSpec.Fixed(22f)
                btn.padding = HdPadding.ZERO
                btn.iconSizeDp = 11f
                btn.tooltip = tr(if (editingPinned) "cobblemon_smartphone.notes.unpin" else "cobblemon_smartphone.notes.pin")
            }
            // Delete is offered only for notes that already exist in storage; a new note is simply
            // discarded by leaving the editor.
            if (!editingIsNew && editingNoteId != null) {
                hb.button(
                    icon = HdIconAtlas.Icon.TRASH,
                    variant = ButtonNode.Variant.DANGER,
                    onClick = {
                        playClickSound()
                        confirmDeleteId = editingNoteId
                    },
                ).also { btn ->
                    btn.minWidth = 7f
                    btn.width = HdSizeSpec.Fixed(22f)
                    btn.height = HdSizeSpec.Fixed(22f)
                    btn.padding = HdPadding.ZERO
                    btn.iconSizeDp = 11f
                    btn.tooltip = tr("cobblemon_smartphone.notes.delete")
                }
            }
            // The editor closes only when the save succeeds, so a blank note, or one rejected by
            // upsert, stays open with its warning toast.
            hb.button(
                label = tr("cobblemon_smartphone.notes.save"),
                icon = HdIconAtlas.Icon.CHECK,
                variant = ButtonNode.Variant.PRIMARY,
                onClick = {
                    playClickSound()
                    if (saveCurrentNoteIfNonEmpty(showSavedToast = true)) {
                        closeEditor()
                    }
                },
            ).also { btn ->
                btn.minWidth = 7f
                btn.height = HdSizeSpec.Fixed(22f)
                btn.padding = HdPadding.symmetric(8f, 0f)
                btn.iconSizeDp = 10f
            }
        }

        // A weight of 1 lets this column take the height left below the header, and the body input
        // then fills the rest of it.
        builder.column(
            gap = 6.0f,
            padding = HdPadding.symmetric(7.0f, 5.0f),
            width = HdSizeSpec.Fill,
            height = HdSizeSpec.Weight(1.0f),
        ) { ed ->
            ed.row(
                gap = 6.0f,
                align = HdAlign.CENTER,
                padding = HdPadding.symmetric(8.0f, 4.5f),
                width = HdSizeSpec.Fill,
                background = HdBackground(
                    color = HdColorSpec.Token("surface"),
                    radius = 9.0f,
                    borderWidth = 0.8f,
                    borderColor = HdColorSpec.Token("primary_border"),
                ),
            ) { colorRow ->
                colorRow.text(
                    text = tr("cobblemon_smartphone.notes.color_label"),
                    size = 8.2f,
                    weight = HdTextLayout.Weight.BOLD,
                    color = HdColorSpec.Token("text_dark"),
                )
                // Picking a swatch here changes only editingColorTag; it does not touch the list's
                // colour filter.
                for ((index, color) in TAG_COLORS.withIndex()) {
                    val selected = editingColorTag == index
                    colorRow.stack(
                        hAlign = HdAlign.CENTER,
                        vAlign = HdAlign.CENTER,
                        width = HdSizeSpec.Fixed(16f),
                        height = HdSizeSpec.Fixed(16f),
                    ) { dotColumn ->
                        background = HdBackground(
                            color = HdColorSpec.Fixed(color),
                            radius = 8f,
                            borderWidth = if (selected) 1.8f else 0.7f,
                            borderColor = if (selected) HdColorSpec.Token("text_dark") else HdColorSpec.Token("primary_border"),
                        )
                        tooltip = tr("cobblemon_smartphone.notes.color.$index")
                        onClick = {
                            playClickSound()
                            editingColorTag = index
                        }
                        if (selected) {
                            dotColumn.icon(HdIconAtlas.Icon.CHECK, size = 8.5f, color = HdColorSpec.Fixed(0xFFFFFFFF.toInt()))
                        }
                    }
                }
            }

            // The title length is capped by NotesStorage.MAX_TITLE_LENGTH. Saving trims the title,
            // but the body is stored as typed.
            ed.textInput(
                inputId = TITLE_INPUT_ID,
                placeholder = tr("cobblemon_smartphone.notes.title_placeholder"),
                maxLength = NotesStorage.MAX_TITLE_LENGTH,
            ).also { input ->
                input.fontSizeDp = 9.8f
                input.padding = HdPadding.symmetric(9.0f, 6.0f)
            }

            // The body is multiline and capped at NotesStorage.MAX_CONTENT_LENGTH;
            // insertCurrentCoordinates truncates to the same cap.
            ed.textInput(
                inputId = BODY_INPUT_ID,
                placeholder = tr("cobblemon_smartphone.notes.content_placeholder"),
                maxLength = NotesStorage.MAX_CONTENT_LENGTH,
                multiline = true,
            ).also { input ->
                input.width = HdSizeSpec.Fill
                input.height = HdSizeSpec.Weight(1.0f)
                input.fontSizeDp = 9.0f
                input.padding = HdPadding.all(9.0f)
            }
        }
    }

    override fun buildModal(theme: SmartphoneTheme): ModalSpec? {
        // The modal exists only while confirmDeleteId is set. targetId captures that id, so the
        // confirm action still knows which note to delete after the field is cleared.
        val targetId = confirmDeleteId ?: return null
        return ModalSpec(
            title = tr("cobblemon_smartphone.notes.delete_confirm_title"),
            widthDp = 240f,
            onDismiss = { confirmDeleteId = null },
        ) { mb ->
            mb.text(tr("cobblemon_smartphone.notes.delete_confirm_body"), size = 8.8f, color = HdColorSpec.Token("text_dark"), wrap = true).also {
                it.width = HdSizeSpec.Fill
            }
            mb.row(gap = 8f, width = HdSizeSpec.Fill) { actions ->
                actions.button(tr("cobblemon_smartphone.social.cancel"), variant = ButtonNode.Variant.SURFACE, onClick = {
                    playClickSound()
                    confirmDeleteId = null
                }).also { it.minWidth = 8f; it.width = HdSizeSpec.Weight(1.0f) }
                // Confirming deletes the note and closes the modal. If the deleted note is the one
                // open in the editor, the editor closes too, so it cannot save the deleted id
                // again.
                actions.button(
                    label = tr("cobblemon_smartphone.notes.delete"),
                    icon = HdIconAtlas.Icon.TRASH,
                    variant = ButtonNode.Variant.DANGER,
                    onClick = {
                        playClickSound()
                        NotesClientState.delete(targetId)
                        confirmDeleteId = null
                        if (editingNoteId == targetId) closeEditor()
                        showToast(tr("cobblemon_smartphone.notes.deleted"), kind = HdStateStore.ToastKind.INFO, icon = HdIconAtlas.Icon.TRASH)
                    },
                ).also { it.minWidth = 8f; it.width = HdSizeSpec.Weight(1.0f) }
            }
        }
    }

    private fun openNewNote() {
        // A new note gets a fresh random UUID at once, so saving and deleting can key on
        // editingNoteId in the same way for new and existing notes.
        editingNoteId = UUID.randomUUID().toString()
        editingIsNew = true
        editingPinned = false
        // A new note starts with the active colour filter's tag, so after saving it still matches
        // the filtered list. With no filter it gets tag 0.
        editingColorTag = if (selectedColorFilter >= 0) selectedColorFilter else 0
        setInputContent(TITLE_INPUT_ID, "")
        setInputContent(BODY_INPUT_ID, "")
        // Focus is cleared so that no input is capturing keystrokes when the editor first appears.
        stateStore.clearFocus()
    }

    private fun openExistingNote(note: SmartphoneNote) {
        editingNoteId = note.id
        editingIsNew = false
        editingPinned = note.pinned
        // A stored colorTag is copied as is, even when it is out of range; the editor header then
        // falls back to the first colour for display.
        editingColorTag = note.colorTag
        setInputContent(TITLE_INPUT_ID, note.title)
        setInputContent(BODY_INPUT_ID, note.content)
        stateStore.clearFocus()
    }

    /**
     * Only the id and the new-note flag are reset here; pin and colour are overwritten by the next
     * openNewNote or openExistingNote.
     */
    private fun closeEditor() {
        editingNoteId = null
        editingIsNew = false
        stateStore.clearFocus()
    }

    /**
     * The whole input state is reset, not just its text: the cursor goes to the end, the selection
     * is dropped, the view scrolls to the top and the blink restarts.
     */
    private fun setInputContent(inputId: String, text: String) {
        // The text is assigned again after the lookup, so the field shows the given value no
        // matter what the state held before.
        val state = stateStore.input(inputId, text)
        state.text = text
        state.cursor = text.length
        state.selectionAnchor = null
        state.scrollOffset = 0f
        state.resetBlink()
    }

    private fun insertCurrentCoordinates() {
        // Without a client player there is no position to insert, so the method returns silently
        // with no toast.
        val player = Minecraft.getInstance().player ?: return
        val x = player.blockX
        val y = player.blockY
        val z = player.blockZ
        // The dimension name comes from the path of its resource location, with underscores turned
        // into spaces and the first letter capitalised. For example, "the_nether" becomes "The
        // nether".
        val dimension = player.level().dimension().location().path.replace('_', ' ').replaceFirstChar { ch -> ch.uppercaseChar() }
        val snippet = "XYZ: $x, $y, $z ($dimension)"
        val state = stateStore.input(BODY_INPUT_ID)
        val current = state.text
        // A newline is added only when the body is non-empty and does not already end in one. For
        // example, "abc" becomes "abc\nXYZ: 1, 64, -3 (Overworld)", while an empty body gets the
        // snippet alone.
        val separator = if (current.isNotEmpty() && !current.endsWith("\n")) "\n" else ""
        // The cap is applied to the combined text, so near the length limit the end of the snippet
        // is cut off rather than the existing text.
        val next = (current + separator + snippet).take(NotesStorage.MAX_CONTENT_LENGTH)
        state.text = next
        // The text is edited in place rather than through setInputContent, so the scroll offset is
        // kept and only the cursor and selection move to the end.
        state.cursor = next.length
        state.selectionAnchor = null
        state.resetBlink()
        showToast(tr("cobblemon_smartphone.notes.coords_inserted"), kind = HdStateStore.ToastKind.SUCCESS, icon = HdIconAtlas.Icon.COMPASS)
    }

    /**
     * Returns true only when the note was stored. It returns false when no editor is open, when
     * both fields are blank, or when upsert refuses the note.
     */
    private fun saveCurrentNoteIfNonEmpty(showSavedToast: Boolean): Boolean {
        val id = editingNoteId ?: return false
        val title = stateStore.getInputText(TITLE_INPUT_ID).trim()
        val content = stateStore.getInputText(BODY_INPUT_ID)
        // A note counts as empty only when both the trimmed title and the body are blank. A body
        // of spaces alone is therefore not saved, while a body with any text is saved untrimmed.
        if (title.isBlank() && content.isBlank()) {
            // The empty warning appears only on an explicit save; back navigation discards the
            // blank draft quietly.
            if (showSavedToast) {
                showToast(tr("cobblemon_smartphone.notes.empty_warning"), kind = HdStateStore.ToastKind.WARNING, icon = HdIconAtlas.Icon.WARNING)
            }
            return false
        }
        val note = SmartphoneNote(
            id = id,
            title = title,
            content = content,
            pinned = editingPinned,
            colorTag = editingColorTag,
            updatedAt = System.currentTimeMillis(),
        )
        val saved = NotesClientState.upsert(note)
        // The only failure this code reports for a rejected upsert is the note-limit message.
        if (!saved) {
            showToast(tr("cobblemon_smartphone.notes.limit_reached"), kind = HdStateStore.ToastKind.ERROR, icon = HdIconAtlas.Icon.WARNING)
            return false
        }
        if (showSavedToast) {
            showToast(tr("cobblemon_smartphone.notes.saved"), kind = HdStateStore.ToastKind.SUCCESS, icon = HdIconAtlas.Icon.CHECK)
        }
        return true
    }

    private fun formatTimestamp(epochMs: Long): String {
        // Zero or negative timestamps render as an empty string, and so does any exception thrown
        // while formatting.
        if (epochMs <= 0L) return ""
        return try {
            DATE_FORMAT.format(Date(epochMs))
        } catch (_: Exception) {
            ""
        }
    }

    /**
     * Resolves a translation key to text in the client's current language each time it is called.
     */
    private fun tr(key: String): String = Component.translatable(key).string

    companion object {
        /**
         * These ids key entries in stateStore. The search text is never reset here, so it survives
         * a trip into the editor and back.
         */
        private const val SEARCH_INPUT_ID = "notes_search"
        private const val LIST_SCROLL_ID = "notes_list"
        private const val TITLE_INPUT_ID = "notes_editor_title"
        private const val BODY_INPUT_ID = "notes_editor_body"

        /**
         * The formatter is created once with the default locale of that moment. Its pattern shows
         * day/month and 24-hour time, with no year.
         */
        private val DATE_FORMAT = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault())

        // Cores das 6 etiquetas, indexadas por SmartphoneNote.colorTag
        private val TAG_COLORS = intArrayOf(
            0xFF3A96B6.toInt(),
            0xFFEF4444.toInt(),
            0xFFF59E0B.toInt(),
            0xFF22C55E.toInt(),
            0xFF3B82F6.toInt(),
            0xFFA855F7.toInt(),
        )
    }
}
