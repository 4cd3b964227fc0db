/*
 * Builds and caches the list of phone themes from the client's loaded resources, and answers
 * lookups by id. getThemes and getTheme first ask resolveClientResourceManager for the current
 * resource manager. If that manager differs from the one last used, or nothing is cached, reload
 * rebuilds everything. reload reads JSON theme files from themes/ and wallpapers/ and checks every
 * texture they name against the resource manager. It fills gaps from conventionally named files
 * under textures/gui/themes/<slug>/, then adds a plain theme for each bare wallpaper PNG that no
 * JSON theme already covers. The result is sorted by order and swapped into the shared themes list
 * in one step at the end.
 */
package com.selvomex.cobblemon_smartphone.theme

import com.google.gson.JsonParser
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManager
import kotlin.text.Charsets

/**
 * Singleton whose state is shared by all callers; the lookups below trigger reload lazily, so
 * callers need not load themes before asking for them.
 */
object SmartphoneThemeRegistry {
    /**
     * Sorted theme list from the last completed reload. It starts empty, and after any completed
     * reload it holds at least one theme, so the isEmpty checks below only matter before the first
     * load.
     */
    private val themes = mutableListOf<SmartphoneTheme>()
    /**
     * Manager the cache was built from. reload sets it before reading anything, and a manager that
     * is not equal to it triggers a rebuild on the next lookup.
     */
    private var lastResourceManager: ResourceManager? = null

    /**
     * Button names probed for each theme as textures/gui/themes/<slug>/buttons/<name>.png and
     * <name>_hover.png in the cobblemon_smartphone namespace.
     */
    val STANDARD_APP_BUTTONS = listOf(
        "ae2",
        "app_store",
        "calculator",
        "calendar",
        "cloud",
        "cobbledollars",
        "crafting",
        "fishnav",
        "gps",
        "heal",
        "notes",
        "patchouli",
        "pc",
        "pokedex",
        "pokeinfo",
        "pokenav",
        "refinedstorage",
        "rotom",
        "social",
        "structure_compass",
        "toms_storage",
        "trainer",
        "waystone",
        "wireless"
    )

    /**
     * Extra app-icon keys that a detected standard button image is also stored under, so an icon
     * can be found by action id as well as by button name. patchouli is in the list above but not
     * here, so its image gets only the name and name.png keys.
     */
    val STANDARD_BUTTON_ACTIONS = mapOf(
        "ae2" to listOf("cobblemon_smartphone:ae2_terminal", "cobblemon_smartphone:ae2_crafting_terminal"),
        "app_store" to listOf("cobblemon_smartphone:app_store"),
        "calculator" to listOf("cobblemon_smartphone:calculator"),
        "calendar" to listOf("cobblemon_smartphone:calendar"),
        "cloud" to listOf("cobblemon_smartphone:cloud"),
        "cobbledollars" to listOf("cobblemon_smartphone:cobbledollars_shop"),
        "crafting" to listOf("cobblemon_smartphone:crafting"),
        "fishnav" to listOf("cobblemon_smartphone:cobblenav_fishingnav"),
        "gps" to listOf("cobblemon_smartphone:gps"),
        "heal" to listOf("cobblemon_smartphone:heal"),
        "notes" to listOf("cobblemon_smartphone:notes"),
        "pc" to listOf("cobblemon_smartphone:pc"),
        "pokedex" to listOf("cobblemon_smartphone:pokedex"),
        "pokeinfo" to listOf("cobblemon_smartphone:pokeinfo"),
        "pokenav" to listOf("cobblemon_smartphone:cobblenav_pokenav"),
        "refinedstorage" to listOf("cobblemon_smartphone:refinedstorage_grid"),
        "rotom" to listOf("cobblemon_smartphone:rotom"),
        "social" to listOf("cobblemon_smartphone:social"),
        "structure_compass" to listOf("cobblemon_smartphone:structure_compass"),
        "toms_storage" to listOf("cobblemon_smartphone:toms_storage_terminal"),
        "trainer" to listOf("cobblemon_smartphone:rct_trainer_card"),
        "waystone" to listOf("cobblemon_smartphone:waystones_warp_stone"),
        "wireless" to listOf("cobblemon_smartphone:wireless")
    )

    /**
     * Returns null when no client player provider is set, and also when reaching the client
     * instance throws anything. Callers then skip loading and serve whatever is already cached,
     * which may be an empty list.
     */
    private fun resolveClientResourceManager(): ResourceManager? {
        if (SmartphoneThemeHelper.clientPlayerProvider == null) return null
        return try {
            Minecraft.getInstance()?.resourceManager
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Reloads on demand, then returns a copy, so callers cannot change the cache, and later
     * reloads do not alter a list already handed out.
     */
    fun getThemes(): List<SmartphoneTheme> {
        val rm = resolveClientResourceManager()
        if (rm != null && (lastResourceManager != rm || themes.isEmpty())) {
            ensureLoaded(rm)
        }
        return themes.toList()
    }

    /**
     * Falls back twice. An unknown or null id gets the loaded theme whose id is
     * cobblemon_smartphone:default; if no loaded theme has that id, it gets the built-in
     * SmartphoneTheme.DEFAULT. For example, getTheme("mymod:missing") with no such theme returns
     * that default rather than null.
     */
    fun getTheme(id: String?): SmartphoneTheme {
        val rm = resolveClientResourceManager()
        if (rm != null && (lastResourceManager != rm || themes.isEmpty())) {
            ensureLoaded(rm)
        }
        val defaultTheme = themes.firstOrNull { it.id == "cobblemon_smartphone:default" } ?: SmartphoneTheme.DEFAULT
        if (id == null) return defaultTheme
        return themes.firstOrNull { it.id == id } ?: defaultTheme
    }

    /**
     * Public entry for code that already holds a resource manager. It applies the same staleness
     * test as the lookups, so repeated calls with the same manager do nothing once themes are
     * loaded.
     */
    fun ensureLoaded(resourceManager: ResourceManager) {
        if (lastResourceManager != resourceManager || themes.isEmpty()) {
            reload(resourceManager)
        }
    }

    /**
     * A null location, an absent resource or any exception during the lookup all count as missing,
     * which sends the caller to its fallback.
     */
    private fun isTexturePresent(resourceManager: ResourceManager, loc: ResourceLocation?): Boolean {
        if (loc == null) return false
        return try {
            resourceManager.getResource(loc).isPresent
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Rebuilds everything from scratch in a local list seeded with the built-in default. themes is
     * cleared and refilled only at the very end, so the cache keeps its previous contents while
     * the two scan passes run.
     */
    fun reload(resourceManager: ResourceManager) {
        lastResourceManager = resourceManager
        val list = mutableListOf<SmartphoneTheme>(SmartphoneTheme.DEFAULT)

        // 1. Load JSON definitions in themes/ and wallpapers/
        val jsonDirs = listOf("themes", "wallpapers")
        // Each JSON file is handled inside its own try. A malformed file, or a field of the wrong
        // JSON type such as an order given as a word, is logged and skipped without stopping the
        // others.
        for (dir in jsonDirs) {
            val jsonResources = resourceManager.listResources(dir) { it.path.endsWith(".json") }
            for ((location, resource) in jsonResources) {
                try {
                    // use closes the stream even when parsing fails. A root that is not a JSON
                    // object throws here and lands in the catch below.
                    resource.open().use { stream ->
                        val obj = JsonParser.parseReader(stream.bufferedReader(Charsets.UTF_8)).asJsonObject
                        val rawId = obj.get("id")?.asString
                        // A non-blank id in the file wins; otherwise the id comes from the file
                        // path. For example, mymod:themes/sunset.json read from themes gives
                        // mymod:sunset, and mymod:themes/dark/blue.json gives mymod:dark/blue.
                        val id = if (!rawId.isNullOrBlank()) {
                            rawId
                        } else {
                            "${location.namespace}:${location.path.removePrefix("$dir/").removeSuffix(".json")}"
                        }
                        // A name containing a dot is treated as a translation key; otherwise it is
                        // shown as typed. The fallback theme.<id> always contains a dot, so an
                        // unnamed theme gets a translatable key such as theme.mymod:sunset.
                        val nameStr = obj.get("name")?.asString ?: "theme.$id"
                        val name = if (nameStr.contains('.')) {
                            Component.translatable(nameStr)
                        } else {
                            Component.literal(nameStr)
                        }

                        // Resolve wallpaper
                        val wallpaperStr = obj.get("wallpaper")?.asString
                            ?: obj.get("texture")?.asString ?: return@use
                        // This return and the one above both leave the use block before the theme
                        // is added. A file with neither wallpaper nor texture, or with an
                        // unparseable value, is therefore dropped with no warning.
                        val parsedWallpaperLoc = ResourceLocation.tryParse(wallpaperStr) ?: return@use
                        // A wallpaper that parses but is not present does not drop the theme; the
                        // theme is kept with the default wallpaper and a warning.
                        val wallpaperLoc = if (isTexturePresent(resourceManager, parsedWallpaperLoc)) {
                            parsedWallpaperLoc
                        } else {
                            CobblemonSmartphone.LOGGER.warn("Theme '{}' specifies missing wallpaper texture '{}'. Falling back to default wallpaper.", id, parsedWallpaperLoc)
                            SmartphoneTheme.DEFAULT_WALLPAPER
                        }

                        // Resolve large wallpaper
                        val largeWallpaperStr = obj.get("large_wallpaper")?.asString
                            ?: obj.get("large_texture")?.asString
                        // An explicit large wallpaper must parse and exist. A missing one is
                        // warned about, an unparseable one is ignored silently, and either way the
                        // automatic lookup below is still tried.
                        var largeWallpaperLoc: ResourceLocation? = null
                        if (largeWallpaperStr != null) {
                            val parsedLarge = ResourceLocation.tryParse(largeWallpaperStr)
                            if (parsedLarge != null && isTexturePresent(resourceManager, parsedLarge)) {
                                largeWallpaperLoc = parsedLarge
                            } else if (parsedLarge != null) {
                                CobblemonSmartphone.LOGGER.warn("Theme '{}' specifies missing large wallpaper texture '{}'. Falling back to default.", id, parsedLarge)
                            }
                        }
                        if (largeWallpaperLoc == null) {
                            // Derives the large variant from the resolved wallpaper, so
                            // mymod:textures/gui/wallpapers/sunset.png becomes
                            // mymod:textures/gui/wallpapers/sunset_large.png. wallpaperLoc may
                            // already be the default wallpaper, so a theme whose own wallpaper was
                            // missing probes the default's large variant instead.
                            val autoLarge = ResourceLocation.fromNamespaceAndPath(wallpaperLoc.namespace, wallpaperLoc.path.removeSuffix(".png") + "_large.png")
                            if (isTexturePresent(resourceManager, autoLarge)) {
                                largeWallpaperLoc = autoLarge
                            }
                        }

                        // Resolve frame
                        val frameStr = obj.get("frame")?.asString
                        // Frame and large frame have no automatic lookup. They stay null unless
                        // named and present, with the same warning rule as the large wallpaper.
                        var frameLoc: ResourceLocation? = null
                        if (frameStr != null) {
                            val parsedFrame = ResourceLocation.tryParse(frameStr)
                            if (parsedFrame != null && isTexturePresent(resourceManager, parsedFrame)) {
                                frameLoc = parsedFrame
                            } else if (parsedFrame != null) {
                                CobblemonSmartphone.LOGGER.warn("Theme '{}' specifies missing frame texture '{}'. Falling back to default.", id, parsedFrame)
                            }
                        }

                        // Resolve large frame
                        val largeFrameStr = obj.get("large_frame")?.asString
                        var largeFrameLoc: ResourceLocation? = null
                        if (largeFrameStr != null) {
                            val parsedLarge = ResourceLocation.tryParse(largeFrameStr)
                            if (parsedLarge != null && isTexturePresent(resourceManager, parsedLarge)) {
                                largeFrameLoc = parsedLarge
                            } else if (parsedLarge != null) {
                                CobblemonSmartphone.LOGGER.warn("Theme '{}' specifies missing large frame texture '{}'. Falling back to default.", id, parsedLarge)
                            }
                        }

                        // Themes without an order sort at 50, ahead of the image-only themes added
                        // later at 100.
                        val order = obj.get("order")?.asInt ?: 50
                        val isPc = obj.get("is_cobblemon_pc")?.asBoolean ?: false

                        var homeBtn: ResourceLocation? = null
                        var prevBtn: ResourceLocation? = null
                        var nextBtn: ResourceLocation? = null
                        var settingsBtn: ResourceLocation? = null
                        var dragHandle: ResourceLocation? = null
                        var viewSelect: ResourceLocation? = null
                        var socialPokeball: ResourceLocation? = null

                        // Only an object is accepted for elements; any other value is ignored
                        // rather than failing the file.
                        if (obj.has("elements") && obj.get("elements").isJsonObject) {
                            val elObj = obj.getAsJsonObject("elements")

                            // Shared check for one named element. An absent key or an unparseable
                            // value gives null silently; a parseable but missing texture gives
                            // null with a warning.
                            fun parseElement(elementName: String): ResourceLocation? {
                                val elStr = elObj.get(elementName)?.asString ?: return null
                                val loc = ResourceLocation.tryParse(elStr) ?: return null
                                return if (isTexturePresent(resourceManager, loc)) {
                                    loc
                                } else {
                                    CobblemonSmartphone.LOGGER.warn("Theme '{}' element '{}' specifies missing texture '{}'. Falling back to default.", id, elementName, loc)
                                    null
                                }
                            }

                            homeBtn = parseElement("home_button")
                            prevBtn = parseElement("prev_button")
                            nextBtn = parseElement("next_button")
                            settingsBtn = parseElement("settings_button")
                            dragHandle = parseElement("drag_handle")
                            viewSelect = parseElement("view_select")
                            socialPokeball = parseElement("social_pokeball")
                        }

                        // Icons are keyed by whatever the JSON uses. For a string value whose key
                        // ends in _hover, the icon goes to the hover map under the stripped key,
                        // so "pc_hover" sets appHoverIcons["pc"]. An object value may give texture
                        // and hover together. Other value types and missing textures are skipped
                        // without a warning.
                        val appIcons = mutableMapOf<String, ResourceLocation>()
                        val appHoverIcons = mutableMapOf<String, ResourceLocation>()
                        if (obj.has("app_icons") && obj.get("app_icons").isJsonObject) {
                            val iconsObj = obj.getAsJsonObject("app_icons")
                            for ((key, elem) in iconsObj.entrySet()) {
                                when {
                                    elem.isJsonPrimitive && elem.asJsonPrimitive.isString -> {
                                        val loc = ResourceLocation.tryParse(elem.asString)
                                        if (loc != null && isTexturePresent(resourceManager, loc)) {
                                            if (key.endsWith("_hover")) {
                                                appHoverIcons[key.removeSuffix("_hover")] = loc
                                            } else {
                                                appIcons[key] = loc
                                            }
                                        }
                                    }
                                    elem.isJsonObject -> {
                                        val nested = elem.asJsonObject
                                        val texStr = nested.get("texture")?.asString
                                        val hovStr = nested.get("hover")?.asString
                                        if (texStr != null) {
                                            val loc = ResourceLocation.tryParse(texStr)
                                            if (loc != null && isTexturePresent(resourceManager, loc)) appIcons[key] = loc
                                        }
                                        if (hovStr != null) {
                                            val hovLoc = ResourceLocation.tryParse(hovStr)
                                            if (hovLoc != null && isTexturePresent(resourceManager, hovLoc)) appHoverIcons[key] = hovLoc
                                        }
                                    }
                                }
                            }
                        }
                        // Runs after app_icons and assigns unconditionally, so an entry here
                        // replaces any hover icon with the same key set above.
                        if (obj.has("app_hover_icons") && obj.get("app_hover_icons").isJsonObject) {
                            val hoverObj = obj.getAsJsonObject("app_hover_icons")
                            for ((key, elem) in hoverObj.entrySet()) {
                                if (elem.isJsonPrimitive && elem.asJsonPrimitive.isString) {
                                    val loc = ResourceLocation.tryParse(elem.asString)
                                    if (loc != null && isTexturePresent(resourceManager, loc)) {
                                        appHoverIcons[key] = loc
                                    }
                                }
                            }
                        }

                        // substringAfter returns the whole id when it has no colon. The slug is
                        // always looked up under the cobblemon_smartphone namespace, whatever the
                        // theme's own namespace, so mymod:sunset looks in
                        // cobblemon_smartphone:textures/gui/themes/sunset/.
                        val themeSlug = id.substringAfter(':')
                        // Fills icon gaps from conventionally named files. Every put is guarded by
                        // containsKey, so icons set in JSON win. If sunset has buttons/ae2.png, it
                        // is stored under ae2, ae2.png, cobblemon_smartphone:ae2_terminal and
                        // cobblemon_smartphone:ae2_crafting_terminal.
                        for (btn in STANDARD_APP_BUTTONS) {
                            val btnLoc = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/themes/$themeSlug/buttons/$btn.png")
                            if (isTexturePresent(resourceManager, btnLoc)) {
                                if (!appIcons.containsKey(btn)) appIcons[btn] = btnLoc
                                if (!appIcons.containsKey("$btn.png")) appIcons["$btn.png"] = btnLoc
                                val actionIds = STANDARD_BUTTON_ACTIONS[btn]
                                actionIds?.forEach { actId ->
                                    if (!appIcons.containsKey(actId)) {
                                        appIcons[actId] = btnLoc
                                    }
                                }
                            }
                            // Hover images follow the same rule, but their file-name key keeps the
                            // suffix, for example ae2_hover.png.
                            val hoverLoc = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/themes/$themeSlug/buttons/${btn}_hover.png")
                            if (isTexturePresent(resourceManager, hoverLoc)) {
                                if (!appHoverIcons.containsKey(btn)) appHoverIcons[btn] = hoverLoc
                                if (!appHoverIcons.containsKey("${btn}_hover.png")) appHoverIcons["${btn}_hover.png"] = hoverLoc
                                val actionIds = STANDARD_BUTTON_ACTIONS[btn]
                                actionIds?.forEach { actId ->
                                    if (!appHoverIcons.containsKey(actId)) {
                                        appHoverIcons[actId] = hoverLoc
                                    }
                                }
                            }
                        }

                        // Auto-detect elements if not specified
                        if (homeBtn == null) {
                            // Only these four elements are auto-detected; drag handle, view select
                            // and social pokeball come only from the elements object. A JSON
                            // element that was missing or unparseable is null at this point, so
                            // the conventional file can still supply it.
                            val loc = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/themes/$themeSlug/elements/home_button.png")
                            if (isTexturePresent(resourceManager, loc)) homeBtn = loc
                        }
                        if (prevBtn == null) {
                            val loc = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/themes/$themeSlug/elements/prev_button.png")
                            if (isTexturePresent(resourceManager, loc)) prevBtn = loc
                        }
                        if (nextBtn == null) {
                            val loc = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/themes/$themeSlug/elements/next_button.png")
                            if (isTexturePresent(resourceManager, loc)) nextBtn = loc
                        }
                        if (settingsBtn == null) {
                            val loc = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/themes/$themeSlug/elements/settings_button.png")
                            if (isTexturePresent(resourceManager, loc)) settingsBtn = loc
                        }

                        // Colours fall back one field at a time to the defaults, so a theme may
                        // override just one of them. A colors value that is not an object keeps
                        // all the defaults.
                        val baseColors = SmartphoneThemeColors.DEFAULT
                        val themeColors = if (obj.has("colors") && obj.get("colors").isJsonObject) {
                            val colObj = obj.getAsJsonObject("colors")
                            // Any key whose parseHex result is null keeps the default.
                            // battery_high also accepts battery_fill, which is read only when
                            // battery_high is absent.
                            SmartphoneThemeColors(
                                primary = SmartphoneThemeColors.parseHex(colObj.get("primary")?.asString) ?: baseColors.primary,
                                primaryHover = SmartphoneThemeColors.parseHex(colObj.get("primary_hover")?.asString) ?: baseColors.primaryHover,
                                primaryBorder = SmartphoneThemeColors.parseHex(colObj.get("primary_border")?.asString) ?: baseColors.primaryBorder,
                                surface = SmartphoneThemeColors.parseHex(colObj.get("surface")?.asString) ?: baseColors.surface,
                                surfaceAlt = SmartphoneThemeColors.parseHex(colObj.get("surface_alt")?.asString) ?: baseColors.surfaceAlt,
                                surfaceHover = SmartphoneThemeColors.parseHex(colObj.get("surface_hover")?.asString) ?: baseColors.surfaceHover,
                                shadow = SmartphoneThemeColors.parseHex(colObj.get("shadow")?.asString) ?: baseColors.shadow,
                                headerNavy = SmartphoneThemeColors.parseHex(colObj.get("header_navy")?.asString) ?: baseColors.headerNavy,
                                headerNavyLight = SmartphoneThemeColors.parseHex(colObj.get("header_navy_light")?.asString) ?: baseColors.headerNavyLight,
                                textPrimary = SmartphoneThemeColors.parseHex(colObj.get("text_primary")?.asString) ?: baseColors.textPrimary,
                                textSecondary = SmartphoneThemeColors.parseHex(colObj.get("text_secondary")?.asString) ?: baseColors.textSecondary,
                                textMuted = SmartphoneThemeColors.parseHex(colObj.get("text_muted")?.asString) ?: baseColors.textMuted,
                                textDark = SmartphoneThemeColors.parseHex(colObj.get("text_dark")?.asString) ?: baseColors.textDark,
                                textDarkMuted = SmartphoneThemeColors.parseHex(colObj.get("text_dark_muted")?.asString) ?: baseColors.textDarkMuted,
                                gold = SmartphoneThemeColors.parseHex(colObj.get("gold")?.asString) ?: baseColors.gold,
                                danger = SmartphoneThemeColors.parseHex(colObj.get("danger")?.asString) ?: baseColors.danger,
                                success = SmartphoneThemeColors.parseHex(colObj.get("success")?.asString) ?: baseColors.success,
                                time = SmartphoneThemeColors.parseHex(colObj.get("time")?.asString) ?: baseColors.time,
                                batteryBorder = SmartphoneThemeColors.parseHex(colObj.get("battery_border")?.asString) ?: baseColors.batteryBorder,
                                batteryEmpty = SmartphoneThemeColors.parseHex(colObj.get("battery_empty")?.asString) ?: baseColors.batteryEmpty,
                                batteryHigh = SmartphoneThemeColors.parseHex(colObj.get("battery_high")?.asString ?: colObj.get("battery_fill")?.asString) ?: baseColors.batteryHigh,
                                batteryMed = SmartphoneThemeColors.parseHex(colObj.get("battery_med")?.asString) ?: baseColors.batteryMed,
                                batteryLow = SmartphoneThemeColors.parseHex(colObj.get("battery_low")?.asString) ?: baseColors.batteryLow
                            )
                        } else {
                            baseColors
                        }

                        // A null field here means the theme supplies no texture for that element.
                        val themeElements = SmartphoneThemeElements(
                            homeButton = homeBtn,
                            prevButton = prevBtn,
                            nextButton = nextBtn,
                            settingsButton = settingsBtn,
                            dragHandle = dragHandle,
                            viewSelect = viewSelect,
                            socialPokeball = socialPokeball
                        )

                        // A later definition replaces any theme already registered under the same id
                        list.removeAll { it.id == id }
                        list.removeAll { it.id == id }
                        list.add(
                            SmartphoneTheme(
                                id = id,
                                name = name,
                                wallpaper = wallpaperLoc,
                                elements = themeElements,
                                colors = themeColors,
                                order = order,
                                isCobblemonPc = isPc,
                                largeWallpaper = largeWallpaperLoc,
                                frame = frameLoc,
                                largeFrame = largeFrameLoc,
                                appIcons = appIcons,
                                appHoverIcons = appHoverIcons
                            )
                        )
                    }
                } catch (e: Exception) {
                    // Only the message is logged, not the stack trace, and this file contributes
                    // no theme to the reload.
                    CobblemonSmartphone.LOGGER.warn("Failed to load theme definition {}: {}", location, e.message)
                }
            }
        }

        // 2. Scan themes/ and wallpapers/ folders for direct .png wallpapers lacking JSON sidecars
        val pngDirs = listOf("textures/gui/themes", "textures/gui/wallpapers")
        // Second pass. It runs after every JSON file, so an image-only theme never replaces a JSON
        // theme. Any png under these folders counts except files inside buttons/ or elements/
        // directories.
        for (dir in pngDirs) {
            val pngResources = resourceManager.listResources(dir) {
                it.path.endsWith(".png") && !it.path.contains("/buttons/") && !it.path.contains("/elements/")
            }
            // Large variants are set aside so they never become themes of their own. They are only
            // paired with a regular image from the same folder scan.
            val (largePngs, regularPngs) = pngResources.entries.partition {
                it.key.path.endsWith("_large.png") || it.key.path.endsWith("-large.png")
            }
            for ((location, _) in regularPngs) {
                // The id uses only the file name, so mymod:textures/gui/wallpapers/ocean_blue.png
                // becomes mymod:ocean_blue. Two images with the same file name in different
                // subfolders share an id, and only the first one scanned is added.
                val baseName = location.path.substringAfterLast('/').removeSuffix(".png")
                val id = "${location.namespace}:$baseName"
                // Skipped if a theme already has this id or already uses this exact file as its
                // wallpaper.
                if (list.none { it.id == id || it.wallpaper == location }) {
                    val translationKey = "theme.${location.namespace}.$baseName"
                    // Only the first character is capitalised, so ocean_blue becomes Ocean blue.
                    val prettyName = baseName.replace('_', ' ').replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
                    // If the key theme.mymod.ocean_blue has no translation, the component's string
                    // equals the key itself, and the pretty name is used instead.
                    val name = Component.translatable(translationKey).let {
                        if (it.string == translationKey) Component.literal(prettyName) else it
                    }
                    // Matches either suffix, so ocean_blue_large.png or ocean_blue-large.png pairs
                    // with ocean_blue.png in the same namespace.
                    val largeLoc = largePngs.find { large ->
                        val largeBase = large.key.path.substringAfterLast('/').removeSuffix("_large.png").removeSuffix("-large.png")
                        large.key.namespace == location.namespace && largeBase == baseName
                    }?.key
                    // Only id, name, wallpaper, order and large wallpaper are passed; every other
                    // property is left to SmartphoneTheme's defaults.
                    list.add(SmartphoneTheme(id = id, name = name, wallpaper = location, order = 100, largeWallpaper = largeLoc))
                }
            }
        }

        // sortBy is stable, so themes with equal order keep their load order, with JSON themes
        // ahead of image-only ones.
        list.sortBy { it.order }

        // The cache is refilled in place, so the themes list object itself never changes;
        // getThemes hands out copies of it.
        themes.clear()
        themes.addAll(list)
    }
}
