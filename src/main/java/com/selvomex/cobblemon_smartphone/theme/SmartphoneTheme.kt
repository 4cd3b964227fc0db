package com.selvomex.cobblemon_smartphone.theme

import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation

/**
 * Represents a complete theme for the smartphone interface.
 *
 * A theme combines all the visual resources needed for the home screen:
 * - A fullscreen wallpaper texture
 * - Optional custom element textures (buttons, handles, etc.)
 * - Optional color overrides
 *
 * @param id Unique identifier for the theme
 * @param name Display name shown in theme selector
 * @param wallpaper Fullscreen home screen texture
 * @param elements Custom element textures, null values fall back to defaults
 * @param colors Color overrides for UI text elements
 * @param order Sort order in theme selector (lower = first)
 */
data class SmartphoneTheme(
    /** Unique identifier for this theme */
    val id: String,

    /** Display name of the theme */
    val name: Component,

    /** Fullscreen wallpaper texture */
    val wallpaper: ResourceLocation,

    /** Custom element textures */
    val elements: SmartphoneThemeElements = SmartphoneThemeElements(),

    /** Color overrides for UI text */
    val colors: SmartphoneThemeColors = SmartphoneThemeColors.DEFAULT,

    /** Sort order in theme selector (lower values appear first) */
    val order: Int = 100,

    /** Whether this is the Cobblemon PC theme */
    val isCobblemonPc: Boolean = false,

    /** Large wallpaper for social view background. Falls back to default if null. */
    val largeWallpaper: ResourceLocation? = null,

    /** Optional small frame texture - if null, the caller's default frame is used */
    val frame: ResourceLocation? = null,

    /** Optional large frame texture - if null, the caller's default frame is used */
    val largeFrame: ResourceLocation? = null,

    /** Custom app icons by action ID or texture file name */
    val appIcons: Map<String, ResourceLocation> = emptyMap(),

    /** Custom app hover icons by action ID or texture file name */
    val appHoverIcons: Map<String, ResourceLocation> = emptyMap()
) {
    /**
     * Creates a theme whose colors only override the time color.
     */
    constructor(
        id: String,
        name: Component,
        wallpaper: ResourceLocation,
        elements: SmartphoneThemeElements = SmartphoneThemeElements(),
        timeColor: Int,
        order: Int = 100,
        isCobblemonPc: Boolean = false,
        largeWallpaper: ResourceLocation? = null
    ) : this(
        id,
        name,
        wallpaper,
        elements,
        SmartphoneThemeColors(time = timeColor),
        order,
        isCobblemonPc,
        largeWallpaper
    )

    /** Time display color */
    val timeColor: Int get() = colors.timeColor

    /**
     * Gets the home button texture, falling back to default if null.
     */
    fun getHomeButtonTexture(): ResourceLocation = elements.homeButton ?: DEFAULT_HOME_BUTTON

    /**
     * Gets the previous arrow texture, falling back to default if null.
     */
    fun getPrevButtonTexture(): ResourceLocation = elements.prevButton ?: DEFAULT_PREV_BUTTON

    /**
     * Gets the next arrow texture, falling back to default if null.
     */
    fun getNextButtonTexture(): ResourceLocation = elements.nextButton ?: DEFAULT_NEXT_BUTTON

    /**
     * Gets the settings button texture, falling back to default if null.
     */
    fun getSettingsButtonTexture(): ResourceLocation = elements.settingsButton ?: DEFAULT_SETTINGS_BUTTON

    /**
     * Gets the drag handle texture, falling back to default if null.
     */
    fun getDragHandleTexture(): ResourceLocation = elements.dragHandle ?: DEFAULT_DRAG_HANDLE

    /**
     * Gets the view select texture, falling back to default if null.
     */
    fun getViewSelectTexture(): ResourceLocation = elements.viewSelect ?: DEFAULT_VIEW_SELECT

    /**
     * Gets the large wallpaper texture for social view, falling back to default if null.
     */
    fun getLargeWallpaperTexture(): ResourceLocation = largeWallpaper ?: DEFAULT_LARGE_WALLPAPER

    /**
     * Gets the frame texture, falling back to the provided default if null.
     * Used when theme doesn't have a custom frame.
     */
    fun getFrameTexture(defaultColorTexture: ResourceLocation): ResourceLocation =
        frame ?: defaultColorTexture

    /**
     * Gets the large frame texture, falling back to the provided default if null.
     * Used when theme doesn't have a custom large frame.
     */
    fun getLargeFrameTexture(defaultColorTexture: ResourceLocation): ResourceLocation =
        largeFrame ?: defaultColorTexture

    /**
     * Checks if this theme has a custom icon for the given app, matched by action ID,
     * texture file name or file name without extension.
     */
    fun hasCustomAppIcon(actionId: String, defaultTexture: ResourceLocation): Boolean {
        // Checks run in the same order as getAppIcon (action ID, file name, base name). A true
        // result here means getAppIcon will return a custom texture rather than defaultTexture.
        if (appIcons.containsKey(actionId)) return true

        // Keys may be the bare file name of the default texture. For "textures/gui/apps/pc.png"
        // this gives "pc.png". A path with no '/' returns the whole path.
        val fileName = defaultTexture.path.substringAfterLast('/')
        if (appIcons.containsKey(fileName)) return true

        // The third key form drops a trailing ".png", so "pc.png" becomes "pc". Other extensions
        // stay unchanged and must be matched by the full file name.
        val baseName = fileName.removeSuffix(".png")
        return appIcons.containsKey(baseName)
    }

    /**
     * Checks if this theme has a custom hover icon (or fallback icon) for the given app.
     */
    fun hasCustomAppHoverIcon(actionId: String, defaultHoverTexture: ResourceLocation): Boolean {
        // Both maps are consulted because getAppHoverIcon falls back to appIcons. A theme with
        // only a regular icon for this app still counts as customised here.
        if (appHoverIcons.containsKey(actionId)) return true
        if (appIcons.containsKey(actionId)) return true

        // The file name is taken from the hover texture, not the regular one. So file-name keys
        // for hover lookups must name the hover image, even when they resolve through appIcons.
        val fileName = defaultHoverTexture.path.substringAfterLast('/')
        if (appHoverIcons.containsKey(fileName)) return true
        if (appIcons.containsKey(fileName)) return true

        val baseName = fileName.removeSuffix(".png")
        return appHoverIcons.containsKey(baseName) || appIcons.containsKey(baseName)
    }

    /**
     * Gets the custom app icon for the small home screen view.
     * Returns default if no custom icon is defined.
     *
     * @param actionId The app action identifier
     * @param defaultTexture The default texture to use if no custom icon exists
     */
    fun getAppIcon(actionId: String, defaultTexture: ResourceLocation): ResourceLocation {
        // The action ID has the highest priority. If two keys in the map match the same app, the
        // action-ID entry shadows any file-name entry.
        appIcons[actionId]?.let { return it }
        val fileName = defaultTexture.path.substringAfterLast('/')
        appIcons[fileName]?.let { return it }
        val baseName = fileName.removeSuffix(".png")
        appIcons[baseName]?.let { return it }
        // With no match, the caller's texture is returned unchanged. An empty appIcons map always
        // yields defaultTexture.
        return defaultTexture
    }

    /**
     * Gets the custom app icon for the large view (hover/selected state).
     * Falls back to the regular app icons if no custom hover icon is defined.
     *
     * @param actionId The app action identifier
     * @param defaultHoverTexture The default hover texture to use if no custom icon exists
     */
    fun getAppHoverIcon(actionId: String, defaultHoverTexture: ResourceLocation): ResourceLocation {
        // Hover lookup order differs from hasCustomAppHoverIcon: the action ID is tried in the
        // hover map and then the regular icon map before any file-name key. A regular icon keyed
        // by action ID therefore wins over a hover icon keyed by file name.
        appHoverIcons[actionId]?.let { return it }
        appIcons[actionId]?.let { return it }
        val fileName = defaultHoverTexture.path.substringAfterLast('/')
        appHoverIcons[fileName]?.let { return it }
        val baseName = fileName.removeSuffix(".png")
        appHoverIcons[baseName]?.let { return it }
        // Regular icons are checked only after both hover-map file-name keys miss. So a theme that
        // defines just appIcons still gets its custom icon in the large view.
        appIcons[fileName]?.let { return it }
        appIcons[baseName]?.let { return it }
        return defaultHoverTexture
    }

    /**
     * Gets the social pokeball background texture, falling back to default if null.
     */
    fun getSocialPokeballTexture(): ResourceLocation =
        elements.socialPokeball ?: DEFAULT_POKEBALL_BACKGROUND

    /**
     * The default texture locations are fixed under the "cobblemon_smartphone" namespace. Moving
     * or renaming those asset files breaks every theme that leaves the matching field null.
     */
    companion object {
        /** Default theme ID */
        const val DEFAULT_ID = "cobblemon_smartphone:default"

        /** Default small wallpaper texture */
        val DEFAULT_WALLPAPER = ResourceLocation.fromNamespaceAndPath(
            "cobblemon_smartphone",
            "textures/gui/home_screen.png"
        )

        /** Default large wallpaper texture for social view */
        val DEFAULT_LARGE_WALLPAPER = ResourceLocation.fromNamespaceAndPath(
            "cobblemon_smartphone",
            "textures/gui/large_screen.png"
        )

        /** Default home button texture */
        val DEFAULT_HOME_BUTTON = ResourceLocation.fromNamespaceAndPath(
            "cobblemon_smartphone",
            "textures/gui/elements/home_button.png"
        )

        /** Default previous arrow texture */
        val DEFAULT_PREV_BUTTON = ResourceLocation.fromNamespaceAndPath(
            "cobblemon_smartphone",
            "textures/gui/elements/prev_button.png"
        )

        /** Default next arrow texture */
        val DEFAULT_NEXT_BUTTON = ResourceLocation.fromNamespaceAndPath(
            "cobblemon_smartphone",
            "textures/gui/elements/next_button.png"
        )

        /** Default settings button texture */
        val DEFAULT_SETTINGS_BUTTON = ResourceLocation.fromNamespaceAndPath(
            "cobblemon_smartphone",
            "textures/gui/elements/settings_button.png"
        )

        /** Default drag handle texture */
        val DEFAULT_DRAG_HANDLE = ResourceLocation.fromNamespaceAndPath(
            "cobblemon_smartphone",
            "textures/gui/elements/drag_handle.png"
        )

        /** Default view select texture */
        val DEFAULT_VIEW_SELECT = ResourceLocation.fromNamespaceAndPath(
            "cobblemon_smartphone",
            "textures/gui/elements/view_select.png"
        )

        /** Default pokeball background texture for the social view */
        val DEFAULT_POKEBALL_BACKGROUND = ResourceLocation.fromNamespaceAndPath(
            "cobblemon_smartphone",
            "textures/gui/social/background_poke_ball.png"
        )

        /**
         * The default theme using the standard home_screen.png wallpaper.
         */
        val DEFAULT = SmartphoneTheme(
            id = DEFAULT_ID,
            name = Component.translatable("theme.cobblemon_smartphone.default"),
            wallpaper = DEFAULT_WALLPAPER,
            largeWallpaper = DEFAULT_LARGE_WALLPAPER,
            order = 0
        )
    }
}
