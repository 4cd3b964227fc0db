/*
 * Shows a phone screen whose layout, viewport, bezel options, modal and actions all come from a
 * screen definition looked up by id in DatapackScreenClientState. On each build, an evaluation
 * context is assembled from client fallback placeholders, the server data snapshot, static lists,
 * the screen's local state map and current text input values, and DatapackUiCompiler turns the
 * definition's nodes into UI with it. Node actions come back through the callbacks object: inline
 * shortcuts and local effects change the state map, show toasts or switch screens. Any server-side
 * effect sends one packet carrying the collected inputs. init seeds default state and asks the
 * server for data.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.selvomex.cobblemon_smartphone.calendar.CalendarTimeUtils
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdAlign
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBuilder
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdColorSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdIconAtlas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPhoneScreen
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdSizeSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdStateStore
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdUiStyle
import com.selvomex.cobblemon_smartphone.client.ui.hd.datapack.DatapackUiCompiler
import com.selvomex.cobblemon_smartphone.energy.getEnergy
import com.selvomex.cobblemon_smartphone.energy.getMaxEnergy
import com.selvomex.cobblemon_smartphone.energy.isInfiniteEnergy
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.ExecuteDatapackScreenActionPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestDatapackScreenDataPacket
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackExpr
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackNodeDef
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackScreenClientState
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackScreenDefinition
import kotlin.math.roundToInt
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

/**
 * A smartphone screen driven by the datapack definition registered under screenId; screenId is
 * also the title, and it selects both the definition and the server data snapshot.
 */
class DatapackScreen(
    color: SmartphoneColor,
    smartphoneStack: ItemStack?,
    private val screenId: String,
    scaleOverride: Float? = null,
    styleOverride: HdUiStyle? = null
) : HdPhoneScreen(
    color = color,
    smartphoneStack = smartphoneStack,
    title = Component.literal(screenId),
    scaleOverride = scaleOverride,
    styleOverride = styleOverride
) {

    /**
     * String-only state for this screen instance; it is read by conditions and templates through
     * the eval context, written by actions, shortcuts and modal dismissal, and shared with
     * compiled nodes through the callbacks.
     */
    private val localState = mutableMapOf<String, String>()
    /**
     * Handed to the compiled nodes through the callbacks so they all share one FloatingState for
     * this screen.
     */
    private val floatingState = FloatingState()

    /**
     * Bridge from compiled UI nodes back to this screen: the nodes report actions and read or
     * write localState only through this object.
     */
    private val callbacks = object : DatapackUiCompiler.HostCallbacks {
        // Inline shortcuts are tried first; only when none matches is actionKey looked up in the
        // definition's actions, and an unknown key does nothing beyond the click sound.
        override fun onAction(actionKey: String, itemContext: Map<String, String>) {
            playClickSound()
            val def = definition() ?: return
            if (handleInlineShortcut(actionKey, def)) {
                return
            }

            val action = def.actions.orEmpty()[actionKey] ?: return
            // The item context of the clicked list row overrides the item part of the context, so
            // templates in the effects can refer to that row.
            val ctx = currentEvalContext(def).copy(item = itemContext)
            // Server-side effect types are not run here; they only set this flag, so any number of
            // them leads to at most one packet.
            var hasServerEffects = false

            action.effects.orEmpty().forEach { effect ->
                when (effect.type?.lowercase()) {
                    "open_modal" -> {
                        // Writes the same key that buildModal's default visibility condition
                        // checks, so the modal shows on the next build.
                        val key = def.modal?.closeStateKey ?: "modal_open"
                        localState[key] = "true"
                    }
                    "close_modal" -> {
                        val key = def.modal?.closeStateKey ?: "modal_open"
                        localState[key] = "false"
                    }
                    "set_state" -> {
                        // A missing key skips only this effect; the remaining effects still run.
                        val key = effect.key ?: return@forEach
                        // The value is resolved as a template, so it can copy placeholders, inputs
                        // or row values; a missing value stores an empty string.
                        localState[key] = effect.value?.let { DatapackExpr.resolveTemplate(it, ctx) } ?: ""
                    }
                    "toggle_state" -> {
                        val key = effect.key ?: return@forEach
                        // A missing key or any text other than "true" (case ignored) counts as
                        // false, so the first toggle always stores "true".
                        val current = localState[key].equals("true", ignoreCase = true)
                        localState[key] = (!current).toString()
                    }
                    "increment_state" -> {
                        val key = effect.key ?: return@forEach
                        // Non-numeric or missing values count as 0 and delta defaults to 1, e.g.
                        // "4" with delta 3 becomes "7", and "abc" with no delta becomes "1".
                        val current = localState[key]?.toIntOrNull() ?: 0
                        localState[key] = (current + (effect.delta ?: 1)).toString()
                    }
                    "open_screen" -> {
                        // Returning here skips later effects and also the server packet, even if
                        // an earlier effect had already set hasServerEffects.
                        val target = DatapackExpr.resolveTemplate(effect.screen ?: return@forEach, ctx)
                        openTargetScreen(color = color, smartphoneStack = smartphoneStack, targetId = target)
                        return
                    }
                    "close_screen" -> {
                        Minecraft.getInstance().setScreen(null)
                        return
                    }
                    "give_item",
                    "consume_item",
                    "refresh_data",
                    "sound",
                    "command",
                    "function",
                    "message" -> hasServerEffects = true
                    "toast" -> {
                        // Text that resolves to blank shows no toast.
                        val text = DatapackExpr.resolveTemplate(effect.text ?: return@forEach, ctx)
                        if (text.isBlank()) return@forEach
                        // Unrecognised or missing kinds fall back to INFO.
                        val kind = when (effect.kind?.trim()?.lowercase()) {
                            "success" -> HdStateStore.ToastKind.SUCCESS
                            "warn", "warning" -> HdStateStore.ToastKind.WARNING
                            "error", "danger" -> HdStateStore.ToastKind.ERROR
                            else -> HdStateStore.ToastKind.INFO
                        }
                        // The icon is matched against the enum names with case ignored; a name
                        // that does not match gives no icon rather than an error.
                        val icon = effect.icon?.let { raw ->
                            HdIconAtlas.Icon.entries.firstOrNull { it.name.equals(raw.trim(), ignoreCase = true) }
                        }
                        // Without durationMs the toast lasts 2600 ms.
                        showToast(
                            message = text,
                            kind = kind,
                            icon = icon,
                            durationMs = effect.durationMs ?: 2600L
                        )
                    }
                }
            }

            // Inputs come from every text_input node in the body and the modal body, then any
            // value in the state store replaces or extends them, matching what currentEvalContext
            // builds.
            if (hasServerEffects) {
                val inputValues = mutableMapOf<String, String>()
                def.body.orEmpty().forEach { collectInputIds(it, inputValues) }
                def.modal?.body.orEmpty().forEach { collectInputIds(it, inputValues) }
                inputValues.putAll(stateStore.allInputValues())
                ExecuteDatapackScreenActionPacket(
                    screenId = def.id,
                    actionId = actionKey,
                    inputs = inputValues,
                    itemContext = itemContext
                ).sendToServer()
            }
        }

        // Left empty on purpose; collectInputIds and allInputValues read the text when an action
        // or a build needs it.
        override fun onInputChanged(inputId: String, value: String) {
            // Input text is read from the state store when it is needed.
        }

        // Unset keys read as an empty string, never null.
        override fun getState(key: String): String = localState[key] ?: ""

        override fun setState(key: String, value: String) {
            localState[key] = value
        }

        // Same rule as the toggle_state effect: only "true" (case ignored) counts as true.
        override fun toggleState(key: String) {
            val current = localState[key].equals("true", ignoreCase = true)
            localState[key] = (!current).toString()
        }

        override val floatingState: FloatingState = this@DatapackScreen.floatingState
    }

    /**
     * Fetched on every call rather than cached, so the properties below follow the definition the
     * client state holds at that moment.
     */
    private fun definition(): DatapackScreenDefinition? = DatapackScreenClientState.getScreen(screenId)

    /**
     * A missing definition or an unknown viewport gives Large; for free, size is clamped, e.g.
     * widthDp 600 becomes 520 and a missing heightDp becomes 260.
     */
    override val viewportMode: ViewportMode get() {
        val def = definition() ?: return ViewportMode.Large
        return when (def.viewport?.lowercase() ?: "large") {
            "compact" -> ViewportMode.Compact
            "free" -> {
                ViewportMode.Free(
                    widthDp = (def.widthDp ?: 300f).coerceIn(140f, 520f),
                    heightDp = (def.heightDp ?: 260f).coerceIn(120f, 460f),
                    cornerRadius = def.cornerRadius ?: 16f,
                    backdropColor = def.backdrop?.let { HdColorSpec.parse(it) } ?: HdColorSpec.Token("surface")
                )
            }
            else -> ViewportMode.Large
        }
    }

    /**
     * These bezel flags default to shown when the definition or the field is missing.
     */
    override val showBezelBackButton: Boolean get() = definition()?.showBezelBackButton ?: true

    override val showBezelBattery: Boolean get() = definition()?.showBezelBattery ?: true

    override val showBezelHdBadge: Boolean get() = definition()?.showBezelHdBadge ?: true

    /**
     * Null when the definition has no backdrop, which leaves the base screen's own backdrop.
     */
    override val screenBackdropOverride: HdColorSpec? get() = definition()?.backdrop?.let { HdColorSpec.parse(it) }

    /**
     * tryParse yields null for an invalid id, so a malformed texture string falls back like a
     * missing one.
     */
    override val frameOverride: net.minecraft.resources.ResourceLocation? get() =
        definition()?.frameTexture?.let(net.minecraft.resources.ResourceLocation::tryParse)

    override val wallpaperOverride: net.minecraft.resources.ResourceLocation? get() =
        definition()?.wallpaperTexture?.let(net.minecraft.resources.ResourceLocation::tryParse)

    /**
     * Defaults are seeded only while localState is empty, so a later init on the same instance
     * keeps the state the user has built up.
     */
    override fun init() {
        super.init()
        definition()?.let { def ->
            if (localState.isEmpty()) {
                // JSON primitives are stored unquoted (the string "a" becomes a), while objects
                // and arrays are stored as their JSON text.
                def.defaultState.orEmpty().forEach { (key, value) ->
                    localState[key] = if (value.isJsonPrimitive) value.asString else value.toString()
                }
            }
        }
        // The data request is sent only when a server connection exists; without it the screen
        // uses client fallbacks only.
        if (Minecraft.getInstance().connection != null) {
            RequestDatapackScreenDataPacket(screenId).sendToServer()
        }
    }

    /**
     * Returns null, meaning no modal, when there is no definition, no modal, or the visibility
     * condition is false.
     */
    override fun buildModal(theme: SmartphoneTheme): ModalSpec? {
        val def = definition() ?: return null
        val modal = def.modal ?: return null
        val ctx = currentEvalContext(def)
        val closeKey = modal.closeStateKey ?: "modal_open"
        // Without visibleIf the modal shows while state at the close key equals true, which
        // open_modal and modal:open set.
        if (!DatapackExpr.evaluateCondition(modal.visibleIf ?: "state.$closeKey == true", ctx)) return null
        // Dismissing writes "false" to the same key, so the default condition hides the modal on
        // the next build.
        return ModalSpec(
            title = DatapackExpr.resolveTemplate(modal.title.orEmpty(), ctx),
            widthDp = modal.widthDp ?: 250f,
            onDismiss = { localState[closeKey] = "false" },
            buildBody = { builder ->
                DatapackUiCompiler.buildNodes(builder, modal.body.orEmpty(), ctx, callbacks)
            }
        )
    }

    override fun buildContent(theme: SmartphoneTheme, builder: HdBuilder) {
        val def = definition()
        // With no definition loaded, a centred message is shown instead of content.
        if (def == null) {
            builder.column(
                align = HdAlign.CENTER,
                mainAlign = HdAlign.CENTER,
                width = HdSizeSpec.Fill,
                height = HdSizeSpec.Weight(1f)
            ) { empty ->
                empty.text(
                    text = "Unknown screen: $screenId",
                    size = 10.5f,
                    color = HdColorSpec.Token("text_secondary"),
                    wrap = true,
                    align = HdAlign.CENTER
                ) { width = HdSizeSpec.Fill }
            }
            return
        }

        val ctx = currentEvalContext(def)
        DatapackUiCompiler.buildNodes(builder, def.body.orEmpty(), ctx, callbacks)
    }

    /**
     * Later puts overwrite earlier ones: snapshot placeholders replace client fallbacks with the
     * same key, and snapshot lists replace static definition lists.
     */
    private fun currentEvalContext(def: DatapackScreenDefinition): DatapackExpr.EvalContext {
        val snapshot = DatapackScreenClientState.getData(def.id)
        val placeholders = buildMap {
            populateClientFallbackPlaceholders(this)
            snapshot?.placeholders?.forEach { (key, value) -> put(key, value) }
        }
        val lists = buildMap {
            // Only lists of type static supply items from the definition; other list types get
            // their items only from the server snapshot.
            def.lists.orEmpty().forEach { (key, node) ->
                if (node.type.equals("static", ignoreCase = true)) {
                    put(key, node.items.orEmpty())
                }
            }
            snapshot?.lists?.forEach { (key, value) -> put(key, value) }
        }
        // Each text input gets an entry even if it is empty, then the store's values override
        // them.
        val inputValues = buildMap {
            def.body.orEmpty().forEach { node -> collectInputIds(node, this) }
            def.modal?.body.orEmpty().forEach { node -> collectInputIds(node, this) }
            putAll(stateStore.allInputValues())
        }
        return DatapackExpr.EvalContext(
            placeholders = placeholders,
            lists = lists,
            state = localState,
            inputs = inputValues
        )
    }

    /**
     * Walks the node tree depth-first; an input id falls back from inputId to id to "input", so
     * two unnamed inputs share one entry.
     */
    private fun collectInputIds(node: DatapackNodeDef, out: MutableMap<String, String>) {
        if (node.type.equals("text_input", ignoreCase = true)) {
            val id = node.inputId ?: node.id ?: "input"
            out[id] = stateStore.getInputText(id)
        }
        node.children.orEmpty().forEach { collectInputIds(it, out) }
    }

    private fun populateClientFallbackPlaceholders(out: MutableMap<String, String>) {
        val mc = Minecraft.getInstance()
        val player = mc.player
        // Falls back from the in-world profile name to the session user name, then to "Player".
        out["player.name"] = player?.gameProfile?.name ?: mc.user?.name ?: "Player"
        out["player.uuid"] = player?.uuid?.toString() ?: "00000000-0000-0000-0000-000000000001"
        out["player.level"] = (player?.experienceLevel ?: 0).toString()

        val dayTime = mc.level?.dayTime ?: 6000L
        // floorMod keeps negative day times inside one day before converting.
        val dayTicks = Math.floorMod(dayTime, CalendarTimeUtils.TICKS_PER_DAY)
        // Scales ticks to 1440 minutes and adds 360 so that tick 0 reads 06:00; a quarter of the
        // way through the day gives 360 + 360 = 720, i.e. "12:00".
        val totalMinutes = ((dayTicks * 1440L / CalendarTimeUtils.TICKS_PER_DAY) + 360L) % 1440L
        out["world.time"] = String.format("%02d:%02d", totalMinutes / 60L, totalMinutes % 60L)
        out["world.dimension"] = mc.level?.dimension()?.location()?.toString() ?: "minecraft:overworld"

        // Battery placeholders are set only when the phone stack resolves; otherwise they stay
        // unset unless the server sends them.
        SmartphoneBatteryRenderer.resolveSmartphone(smartphoneStack)?.let { phone ->
            val current = getEnergy(phone)
            val max = getMaxEnergy(phone)
            val infinite = isInfiniteEnergy(phone)
            out["phone.battery"] = if (infinite) "∞" else current.toString()
            out["phone.battery_max"] = max.toString()
            // Infinite energy reports 100 and a non-positive max reports 0; otherwise e.g. 37 of
            // 120 gives 30.83, rounded to 31.
            out["phone.battery_pct"] = when {
                infinite -> "100"
                max <= 0 -> "0"
                else -> ((current.toFloat() / max.toFloat()) * 100f).roundToInt().coerceIn(0, 100).toString()
            }
        }
    }

    /**
     * Returns true when the raw key was consumed as a shortcut, so onAction does not look it up as
     * a named action.
     */
    private fun handleInlineShortcut(raw: String, def: DatapackScreenDefinition): Boolean {
        val actionKey = raw.trim()
        return when {
            actionKey.startsWith("state:") -> {
                val payload = actionKey.removePrefix("state:")
                val idx = payload.indexOf('=')
                // With no '=' (index -1) or an empty key (index 0) this is not a shortcut, and the
                // key falls through to the action lookup; "state:tab=2" stores "2" under tab.
                if (idx <= 0) return false
                val key = payload.substring(0, idx).trim()
                val value = payload.substring(idx + 1).trim()
                localState[key] = value
                true
            }
            actionKey == "modal:open" -> {
                localState[def.modal?.closeStateKey ?: "modal_open"] = "true"
                true
            }
            actionKey == "modal:close" -> {
                localState[def.modal?.closeStateKey ?: "modal_open"] = "false"
                true
            }
            actionKey == "close" -> {
                Minecraft.getInstance().setScreen(null)
                true
            }
            // The target text after the prefix goes to openTargetScreen, so built-in names and
            // other datapack ids both work.
            actionKey.startsWith("screen:") -> {
                val target = actionKey.removePrefix("screen:").trim()
                openTargetScreen(color = color, smartphoneStack = smartphoneStack, targetId = target)
                true
            }
            // An empty toast payload shows nothing but still counts as handled.
            actionKey.startsWith("toast:") -> {
                val payload = actionKey.removePrefix("toast:").trim()
                if (payload.isNotEmpty()) {
                    showToast(payload)
                }
                true
            }
            else -> false
        }
    }

    companion object {
        /**
         * Built-in screens match on a trimmed, lower-cased id; any other id opens a DatapackScreen
         * with targetId as given, which starts with fresh local state.
         */
        fun openTargetScreen(color: SmartphoneColor, smartphoneStack: ItemStack?, targetId: String) {
            val mc = Minecraft.getInstance()
            val normalized = targetId.trim().lowercase()
            val next = when (normalized) {
                "smartphone", "home" -> SmartphoneScreen(color, smartphoneStack)
                "compass", "structure_compass" -> StructureCompassScreen(color, smartphoneStack)
                "social" -> SocialScreen(color, smartphoneStack)
                "gps" -> GpsScreen(color, smartphoneStack)
                "rotom" -> RotomAppScreen(color, smartphoneStack)
                "pokeinfo" -> PokeInfoScreen(color, smartphoneStack)
                "settings" -> SmartphoneSettingsScreen(color, smartphoneStack)
                else -> DatapackScreen(color, smartphoneStack, targetId)
            }
            mc.setScreen(next)
        }
    }
}
