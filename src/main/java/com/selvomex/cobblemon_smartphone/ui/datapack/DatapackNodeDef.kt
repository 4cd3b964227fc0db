package com.selvomex.cobblemon_smartphone.ui.datapack

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * One node of the component tree. Every field is optional and falls back to its default when omitted,
 * so a minimal node is just `{ "type": "text", "text": "hi" }`. The long field list is one flat struct
 * covering every node type rather than a class hierarchy.
 */
data class DatapackNodeDef(
    /** Node `type` discriminator (`node.type`). */
    val type: String? = "column",
    /** Stable id. */
    val id: String? = null,
    /** Width token. */
    val width: String? = null,
    /** Height token. */
    val height: String? = null,
    /** Minimum width. */
    @SerializedName(value = "min_width", alternate = ["minWidth"]) val minWidth: Float? = null,
    /** Minimum height. */
    @SerializedName(value = "min_height", alternate = ["minHeight"]) val minHeight: Float? = null,
    /** Maximum width. */
    @SerializedName(value = "max_width", alternate = ["maxWidth"]) val maxWidth: Float? = null,
    /** Maximum height. */
    @SerializedName(value = "max_height", alternate = ["maxHeight"]) val maxHeight: Float? = null,
    /** Padding, kept as raw JSON. */
    val padding: JsonElement? = null,
    /** Gap between children (column/row/grid). */
    val gap: Float = 0f,
    /** grid `columns`; default 2. */
    val columns: Int? = 2,
    /** grid `col_gap`. */
    @SerializedName(value = "col_gap", alternate = ["colGap"]) val colGap: Float? = 8f,
    /** grid `row_gap`. */
    @SerializedName(value = "row_gap", alternate = ["rowGap"]) val rowGap: Float? = 8f,
    /** column/row `cross_align`. */
    @SerializedName(value = "cross_align", alternate = ["crossAlign"]) val crossAlign: String? = null,
    /** column/row/grid `main_align`. */
    @SerializedName(value = "main_align", alternate = ["mainAlign"]) val mainAlign: String? = null,
    /** container `h_align`. */
    @SerializedName(value = "h_align", alternate = ["hAlign"]) val hAlign: String? = null,
    /** container `v_align`. */
    @SerializedName(value = "v_align", alternate = ["vAlign"]) val vAlign: String? = null,
    /** Background. */
    val background: String? = null,
    /** Background when hovered. */
    @SerializedName(value = "hover_background", alternate = ["hoverBackground"]) val hoverBackground: String? = null,
    /** Background corner radius. */
    val radius: Float? = null,
    /** Border width. */
    @SerializedName(value = "border_width", alternate = ["borderWidth"]) val borderWidth: Float? = null,
    /** Border colour. */
    @SerializedName(value = "border_color", alternate = ["borderColor"]) val borderColor: String? = null,
    /** Shadow blur radius. */
    @SerializedName(value = "shadow_blur", alternate = ["shadowBlur"]) val shadowBlur: Float? = null,
    /** Highlight on hover. */
    @SerializedName(value = "hover_highlight", alternate = ["hoverHighlight"]) val hoverHighlight: Boolean = false,
    /** Clip children. */
    @SerializedName(value = "clip_children", alternate = ["clipChildren"]) val clipChildren: Boolean = false,
    /** Visibility expression. */
    @SerializedName(value = "visible_if", alternate = ["visibleIf"]) val visibleIf: String? = null,
    /** `for_each` expression. */
    @SerializedName(value = "for_each", alternate = ["forEach", "items_source"]) val forEach: String? = null,
    /** Loop-variable name in the iteration scope (default `item`). */
    @SerializedName(value = "for_each_as", alternate = ["forEachAs", "as"]) val forEachAs: String? = "item",
    /** Empty-state text when `for_each` resolves empty. */
    @SerializedName(value = "empty_text", alternate = ["emptyText"]) val emptyText: String? = null,
    /** Tooltip text. */
    val tooltip: String? = null,
    /** on_click — dispatcher kind. */
    @SerializedName(value = "on_click", alternate = ["onClick", "action"]) val onClick: String? = null,
    /** on_change — dispatcher kind. */
    @SerializedName(value = "on_change", alternate = ["onChange"]) val onChange: String? = null,
    /** on_submit — dispatcher kind. */
    @SerializedName(value = "on_submit", alternate = ["onSubmit"]) val onSubmit: String? = null,

    /** Text content. */
    val text: String? = null,
    /** Text font size. */
    val size: Float? = null,
    /** Text font weight. */
    val weight: String? = null,
    /** Text colour. */
    val color: String? = null,
    /** Let text wrap. */
    val wrap: Boolean = false,
    /** Text alignment. */
    val align: String? = null,
    /** Max visible lines. */
    @SerializedName(value = "max_lines", alternate = ["maxLines"]) val maxLines: Int? = null,

    /** `icon` — keyword. */
    val icon: String? = null,
    /** `texture` — texture reference. */
    val texture: String? = null,
    /** UV crop start u/v; UV crop end u/v. */
    val u0: Float = 0f, val v0: Float = 0f, val u1: Float? = 1f, val v1: Float? = 1f,
    /** Image width. */
    @SerializedName(value = "image_width", alternate = ["imageWidth"]) val imageWidth: Float? = null,
    /** Image height. */
    @SerializedName(value = "image_height", alternate = ["imageHeight"]) val imageHeight: Float? = null,
    /** Texture sampling filter. */
    val filter: String? = null,

    /** `player_head` — player UUID. */
    val uuid: String? = null,
    /** `player_head` — player name. */
    @SerializedName(value = "player_name", alternate = ["playerName"]) val playerName: String? = null,
    /** `player_head` — direct skin URL. */
    @SerializedName(value = "skin_url", alternate = ["skinUrl"]) val skinUrl: String? = null,

    /** `item_stack` — item id. */
    val item: String? = null,
    /** `item_stack` — stack count. */
    val count: Int? = 1,
    /** `item_stack` — show the count label. */
    @SerializedName(value = "show_count", alternate = ["showCount"]) val showCount: Boolean? = true,

    /** `pokemon_sprite` — species. */
    val species: String? = null,
    /** `pokemon_sprite` — aspects. */
    val aspects: String? = null,
    /** `pokemon_sprite` — show the shiny badge. */
    @SerializedName(value = "show_shiny_badge", alternate = ["showShinyBadge"]) val showShinyBadge: Boolean? = true,

    /** `progress` — progress expression. */
    val progress: String? = null,
    /** `progress` — track colour. */
    @SerializedName(value = "track_color", alternate = ["trackColor"]) val trackColor: String? = null,
    /** `progress` — fill colour. */
    @SerializedName(value = "fill_color", alternate = ["fillColor"]) val fillColor: String? = null,

    /** Maximum value. */
    @SerializedName(value = "max_value", alternate = ["maxValue"]) val maxValue: Float? = null,
    /** Display override. */
    @SerializedName(value = "value_text", alternate = ["valueText"]) val valueText: String? = null,
    /** Description text. */
    val description: String? = null,
    /** Trailing action button caption. */
    @SerializedName(value = "action_label", alternate = ["actionLabel"]) val actionLabel: String? = null,
    /** Trailing action button icon keyword. */
    @SerializedName(value = "action_icon", alternate = ["actionIcon"]) val actionIcon: String? = null,

    /** Button label. */
    val label: String? = null,
    /** Button style variant. */
    val variant: String? = null,
    /** Button enabled flag (expression). */
    val enabled: String? = null,
    /** `active` for toggle (expression). */
    val active: String? = null,

    /** checkbox `checked` — state expression. */
    val checked: String? = null,
    /** State key. */
    @SerializedName(value = "state_key", alternate = ["stateKey"]) val stateKey: String? = null,
    /** slider/select current value. */
    val value: String? = null,
    /** slider `min`. */
    val min: Float? = null,
    /** slider `max`. */
    val max: Float? = null,
    /** slider `step`. */
    val step: Float? = null,
    /** slider `show_value`. */
    @SerializedName(value = "show_value", alternate = ["showValue"]) val showValue: Boolean? = true,
    /** select `selected_id` (expression). */
    @SerializedName(value = "selected_id", alternate = ["selectedId"]) val selectedId: String? = null,
    /** select/radio_group `options`. */
    val options: List<DatapackTabItemDef>? = emptyList(),
    /** tab bar `tabs`. */
    val tabs: List<DatapackTabItemDef>? = emptyList(),
    /** tab bar `active_id` (expression). */
    @SerializedName(value = "active_id", alternate = ["activeId"]) val activeId: String? = null,
    /** radio_group `style`. */
    val style: String? = null,
    /** input `input_id` — local-state slot name. */
    @SerializedName(value = "input_id", alternate = ["inputId"]) val inputId: String? = null,
    /** input placeholder. */
    val placeholder: String? = null,
    /** input initial text. */
    @SerializedName(value = "initial_text", alternate = ["initialText"]) val initialText: String? = null,
    /** input max length. */
    @SerializedName(value = "max_length", alternate = ["maxLength"]) val maxLength: Int? = 280,
    /** input multiline. */
    val multiline: Boolean = false,
    /** input show counter. */
    @SerializedName(value = "show_counter", alternate = ["showCounter"]) val showCounter: Boolean = false,

    /** scroll_view `scroll_id`. */
    @SerializedName(value = "scroll_id", alternate = ["scrollId"]) val scrollId: String? = null,
    /** scroll_view `anchor_bottom`. */
    @SerializedName(value = "anchor_bottom", alternate = ["anchorBottom"]) val anchorBottom: Boolean = false,

    /** spacer width. */
    val w: Float = 0f,
    /** spacer height. */
    val h: Float = 0f,

    /** divider `thickness` (default `0.8`). */
    val thickness: Float? = 0.8f,
    /** divider `vertical`. */
    val vertical: Boolean = false,

    /** wrap_row `h_gap`. */
    @SerializedName(value = "h_gap", alternate = ["hGap"]) val hGap: Float? = null,
    /** wrap_row `v_gap`. */
    @SerializedName(value = "v_gap", alternate = ["vGap"]) val vGap: Float? = null,
    /** wrap_row `line_align`. */
    @SerializedName(value = "line_align", alternate = ["lineAlign"]) val lineAlign: String? = null,

    /** accordion `title` — header label. */
    val title: String? = null,
    /** accordion `subtitle` — secondary text. */
    val subtitle: String? = null,
    /** accordion `expanded` — boolean expression. */
    val expanded: String? = null,
    /** accordion `trailing_text`. */
    @SerializedName(value = "trailing_text", alternate = ["trailingText"]) val trailingText: String? = null,
    /** accordion `show_chevron`. */
    @SerializedName(value = "show_chevron", alternate = ["showChevron"]) val showChevron: Boolean = false,
    /** accordion `show_background`. */
    @SerializedName(value = "show_background", alternate = ["showBackground"]) val showBackground: Boolean? = true,

    /** Declarative children. */
    val children: List<DatapackNodeDef>? = emptyList(),
)
