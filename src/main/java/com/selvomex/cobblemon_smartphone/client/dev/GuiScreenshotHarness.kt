/*
 * Drives a development-only capture run. When a screenshot selector is set by system property or
 * environment variable, it opens a chosen list of smartphone GUI screens one after another, saves
 * a PNG of each, then shuts the client down. The caller must invoke tick once per client tick.
 * tick advances a small state machine (warmup, load, wait, capture) over a queue that
 * initializeQueue filters from the lazily built task list. Each task supplies a factory that
 * builds the screen and an optional hook that seeds client caches or mock state after the screen
 * is set. Tasks share global client state, so later tasks can see data left by earlier ones.
 */
package com.selvomex.cobblemon_smartphone.client.dev

import com.mojang.blaze3d.platform.NativeImage
import com.selvomex.cobblemon_smartphone.api.SmartphoneActionOrder
import com.selvomex.cobblemon_smartphone.client.GpsClientState
import com.selvomex.cobblemon_smartphone.client.PokeInfoClientState
import com.selvomex.cobblemon_smartphone.client.RotomRadarClientState
import com.selvomex.cobblemon_smartphone.client.StructureCompassClientState
import com.selvomex.cobblemon_smartphone.client.gui.DatapackScreen
import com.selvomex.cobblemon_smartphone.client.gui.DmNewScreen
import com.selvomex.cobblemon_smartphone.client.gui.DmThreadScreen
import com.selvomex.cobblemon_smartphone.client.gui.GpsScreen
import com.selvomex.cobblemon_smartphone.client.gui.PokeInfoDetailScreen
import com.selvomex.cobblemon_smartphone.client.gui.PokeInfoScreen
import com.selvomex.cobblemon_smartphone.client.gui.RotomAppScreen
import com.selvomex.cobblemon_smartphone.client.gui.SmartphoneScreen
import com.selvomex.cobblemon_smartphone.client.gui.SmartphoneSettingsScreen
import com.selvomex.cobblemon_smartphone.client.gui.SocialComposeScreen
import com.selvomex.cobblemon_smartphone.client.gui.SocialPostDetailScreen
import com.selvomex.cobblemon_smartphone.client.gui.SocialScreen
import com.selvomex.cobblemon_smartphone.client.gui.StructureCompassScreen
import com.selvomex.cobblemon_smartphone.client.social.SocialCommentCache
import com.selvomex.cobblemon_smartphone.client.social.SocialDmCache
import com.selvomex.cobblemon_smartphone.client.social.SocialFeedCache
import com.selvomex.cobblemon_smartphone.client.social.SocialNotificationCache
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdUiStyle
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import com.selvomex.cobblemon_smartphone.rotom.RotomTarget
import com.selvomex.cobblemon_smartphone.social.DmMessage
import com.selvomex.cobblemon_smartphone.social.DmThreadSummary
import com.selvomex.cobblemon_smartphone.social.PokemonAttachment
import com.selvomex.cobblemon_smartphone.social.SocialCommentView
import com.selvomex.cobblemon_smartphone.social.SocialNotificationType
import com.selvomex.cobblemon_smartphone.social.SocialNotificationView
import com.selvomex.cobblemon_smartphone.social.SocialPollView
import com.selvomex.cobblemon_smartphone.social.SocialPostView
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackScreenClientState
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackScreenLoader
import com.selvomex.cobblemon_smartphone.util.GpsDataProvider
import com.selvomex.cobblemon_smartphone.util.PokeInfoDataProvider
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import com.selvomex.cobblemon_smartphone.util.StructureDataProvider

import java.io.File
import java.util.UUID

import net.minecraft.client.Minecraft
import net.minecraft.client.Screenshot
import net.minecraft.client.gui.screens.Screen
import net.minecraft.world.item.ItemStack

/**
 * All run state lives in the private vars below and is read and written only from tick and the
 * methods it calls, so progress carries from one tick to the next.
 */
object GuiScreenshotHarness {

    /**
     * The system property wins over the environment variable. The value is read once, when the
     * object is first touched, so changing either later in the run has no effect.
     */
    private val rawTarget: String? = System.getProperty("smartphone.screenshot") ?: System.getenv("SMARTPHONE_SCREENSHOT")
    /**
     * A missing or blank selector turns tick into a no-op, e.g. SMARTPHONE_SCREENSHOT set to only
     * spaces disables the harness.
     */
    val isEnabled: Boolean = !rawTarget.isNullOrBlank()
    /**
     * Resolved and created with mkdirs on first use, which is the first capture. An explicit
     * directory is canonicalised, so a relative path is taken against the working directory.
     */
    private val outputDir: File by lazy {
        ((System.getProperty("smartphone.screenshot.dir") ?: System.getenv("SMARTPHONE_SCREENSHOT_DIR"))?.let { dirProp ->
            File(dirProp).canonicalFile
        } ?: run {
            // Without an explicit directory, the canonical working directory is the base.
            var baseDir = File(".").canonicalFile
            // If running in /fabric/run, act as /fabric
            if (baseDir.name == "run" && baseDir.parentFile?.name == "fabric") {
                // A working directory named run whose parent is named fabric is replaced by the
                // parent of fabric. E.g. /proj/fabric/run gives /proj, and output goes to
                // /proj/build/screenshots.
                baseDir = baseDir.parentFile.parentFile
            }
            // Any other working directory keeps output under its own build/screenshots folder.
            File(baseDir, "build/screenshots")
        }).also { it.mkdirs() }
    }

    /**
     * One capture job. id names the output files and is matched by substring in the selector,
     * while category is matched exactly. guiWidth and guiHeight are the GUI-scaled size of the
     * centred region to crop, and a value of zero or less in either skips cropping. createScreen
     * builds the screen before it is set, and postInit runs after it is set.
     */
    private data class ScreenshotTask(
        val id: String,
        val category: String,
        val guiWidth: Int = 131,  // Default to smartphone width
        val guiHeight: Int = 207, // Default to smartphone height
        val createScreen: () -> Screen,
        val postInit: () -> Unit = {}
    )

    /**
     * Set on the first tick that passes the guards, so the queue is filtered only once per run.
     */
    private var initialized = false
    /**
     * Filtered view of allTasks, kept in allTasks order. It stays empty until initialization.
     */
    private var activeQueue: List<ScreenshotTask> = emptyList()
    /**
     * Index of the task being loaded or captured. It advances only after a capture attempt, so a
     * failing task is passed over rather than retried.
     */
    private var currentIndex = 0
    /**
     * Counts ticks spent in WARMUP or RENDER_WAIT and is reset to zero on each stage change.
     */
    private var ticksInCurrentState = 0
    /**
     * Starts in WARMUP and ends in DONE, which is never left.
     */
    private var stage: Stage = Stage.WARMUP

    /**
     * Per task the cycle is LOAD_SCREEN for one tick, RENDER_WAIT for four ticks, then CAPTURE for
     * one tick. Each screen therefore costs six ticks after the one shared warmup.
     */
    private enum class Stage {
        WARMUP, LOAD_SCREEN, RENDER_WAIT, CAPTURE, DONE
    }

    /**
     * Ticks waited once, counted from the first tick with a screen open and no overlay, before any
     * task is opened.
     */
    private const val WARMUP_TICKS = 25
    /**
     * Ticks between setting a screen and reading the framebuffer, giving the new screen several
     * frames to lay out and draw.
     */
    private const val RENDER_WAIT_TICKS = 4

    /**
     * Each call performs at most one stage step. Both guards below apply at every stage, so they
     * pause the counters as well as the queue.
     */
    fun tick(client: Minecraft) {
        if (!isEnabled) return
        // A non-null overlay, such as the resource loading screen, blocks everything, including
        // warmup counting.
        if (client.overlay != null) return // Wait for loading overlay to finish

        // Nothing starts before some screen is showing, and the same check pauses an active run on
        // any tick where the current screen is null.
        if (client.screen == null) return

        // Filtering happens on the first tick that passes the guards, which is also when allTasks
        // is first built.
        if (!initialized) {
            initializeQueue()
            initialized = true
        }

        when (stage) {
            // Only ticks that passed the guards are counted, so 25 qualifying ticks are needed,
            // not 25 ticks of wall time.
            Stage.WARMUP -> {
                ticksInCurrentState++
                if (ticksInCurrentState >= WARMUP_TICKS) {
                    println("[ScreenshotHarness] Warmup complete. Starting screenshot queue (${activeQueue.size} tasks)...")
                    stage = Stage.LOAD_SCREEN
                    ticksInCurrentState = 0
                }
            }

            // The bounds check covers an empty queue, for which initializeQueue has already asked
            // the client to stop.
            Stage.LOAD_SCREEN -> {
                if (currentIndex >= activeQueue.size) {
                    stage = Stage.DONE
                    return
                }

                val task = activeQueue[currentIndex]
                // The position is shown 1-based, e.g. [3/40] for the third of all 40 tasks.
                println("[ScreenshotHarness] [${currentIndex + 1}/${activeQueue.size}] Opening screen '${task.id}'...")

                // createScreen runs before setScreen and postInit after it. Data seeded in
                // createScreen exists while the screen is built, but data seeded in postInit
                // arrives after the screen's own setup. A Throwable from any of the three is
                // logged, and the run moves on.
                try {
                    val screen = task.createScreen()
                    client.setScreen(screen)
                    task.postInit()
                } catch (e: Throwable) {
                    System.err.println("[ScreenshotHarness] Error opening screen for task ${task.id}: ${e.message}")
                    e.printStackTrace()
                }

                // Reached even after a failed open, so a capture still happens and saves whatever
                // screen is showing under this task's id.
                stage = Stage.RENDER_WAIT
                ticksInCurrentState = 0
            }

            // E.g. the counter goes 1, 2, 3, 4, and the switch to CAPTURE happens on the fourth
            // tick.
            Stage.RENDER_WAIT -> {
                ticksInCurrentState++
                if (ticksInCurrentState >= RENDER_WAIT_TICKS) {
                    stage = Stage.CAPTURE
                    ticksInCurrentState = 0
                }
            }

            // currentIndex is in range here, because only LOAD_SCREEN, which checked it, leads
            // through RENDER_WAIT to CAPTURE.
            Stage.CAPTURE -> {
                val task = activeQueue[currentIndex]
                try {
                    captureScreenshot(client, task)
                } catch (e: Throwable) {
                    System.err.println("[ScreenshotHarness] Error capturing screenshot for ${task.id}: ${e.message}")
                    e.printStackTrace()
                }

                // Moving on after a capture error keeps one bad task from stalling the rest of the
                // queue.
                currentIndex++
                if (currentIndex < activeQueue.size) {
                    stage = Stage.LOAD_SCREEN
                } else {
                    stage = Stage.DONE
                    println("[ScreenshotHarness] ===================================================")
                    println("[ScreenshotHarness] ALL SCREENSHOTS CAPTURED SUCCESSFULLY!")
                    println("[ScreenshotHarness] Saved to: ${outputDir.absolutePath}")
                    println("[ScreenshotHarness] ===================================================")
                    // Stopping the client is how a run with at least one task ends.
                    client.stop()
                }
            }

            // Nothing further happens until the client shuts down.
            Stage.DONE -> {
                // Idle
            }
        }
    }

    /**
     * Builds activeQueue from the comma-separated selector. It keeps allTasks order, so tasks that
     * rely on state left by earlier tasks still run after them.
     */
    private fun initializeQueue() {
        val target = rawTarget?.trim() ?: "all"
        // Entries are trimmed and lowercased, and empty ones are dropped. E.g. " GPS, rotom ,"
        // gives gps and rotom.
        val targets = target.split(",").map { it.trim().lowercase() }.filter { it.isNotEmpty() }

        // An entry equal to all selects every task, whatever the other entries are.
        activeQueue = if (targets.contains("all")) {
            allTasks
        } else {
            // A task matches when any entry is a substring of its lowercased id or equals its
            // category. E.g. rotom selects the four rotom-category tasks plus smartphone_rotom_red
            // by id, and hd selects the four ids containing it.
            allTasks.filter { task ->
                targets.any { query ->
                    task.id.lowercase().contains(query) || task.category.lowercase() == query
                }
            }
        }

        println("[ScreenshotHarness] Target selector: '$target'")
        println("[ScreenshotHarness] Matched ${activeQueue.size} screens:")
        activeQueue.forEach { task ->
            println(" - ${task.id} (${task.category})")
        }

        // An empty selection ends the run at once instead of idling. It goes through the global
        // client instance, because none is passed in here.
        if (activeQueue.isEmpty()) {
            System.err.println("[ScreenshotHarness] No matching screens found for: $target")
            Minecraft.getInstance().stop()
        }
    }

    /**
     * Reads the main render target after the wait, so the file reflects the last frame drawn
     * there. The full image is written first, and the crop is cut from the same image in memory
     * before it is closed.
     */
    private fun captureScreenshot(client: Minecraft, task: ScreenshotTask) {
        val mainTarget = client.mainRenderTarget

        // Take full screenshot
        val image: NativeImage = Screenshot.takeScreenshot(mainTarget)

        // Write full screenshot
        val fullFile = File(outputDir, "${task.id}.png")
        // The file is named after the task id alone, so repeated runs write to the same paths.
        image.writeToFile(fullFile)
        println("[ScreenshotHarness] Saved full: ${fullFile.name} (${image.width}x${image.height})")

        // Write cropped screenshot if dimensions are specified
        if (task.guiWidth > 0 && task.guiHeight > 0) {
            // The crop gets its own _cropped suffix next to the full image.
            val croppedFile = File(outputDir, "${task.id}_cropped.png")
            saveCropped(image, croppedFile, client, task.guiWidth, task.guiHeight)
        }

        // Free native memory
        image.close()
    }

    /**
     * Cuts out the region that a centred GUI of guiWidth by guiHeight scaled units occupies and
     * writes it as a separate image. Failures are reported as a warning and never reach the
     * caller's error handling.
     */
    private fun saveCropped(
        image: NativeImage,
        file: File,
        client: Minecraft,
        guiWidth: Int,
        guiHeight: Int
    ) {
        try {
            // guiScale converts GUI units to framebuffer pixels. The scaled width and height give
            // the window size in GUI units.
            val scale = client.window.guiScale
            val scaledGuiW = client.window.guiScaledWidth
            val scaledGuiH = client.window.guiScaledHeight

            // Default smartphone GUI layout centering calculation
            val screenX = (scaledGuiW - guiWidth) / 2
            // Integer division floors the offset. E.g. a 480 by 270 GUI-scaled window with a 131
            // by 207 GUI gives screenX 174 and screenY 31.
            val screenY = (scaledGuiH - guiHeight) / 2

            // Offsets are converted to pixels and clamped at zero. E.g. scale 2 turns 174 and 31
            // into cropX 348 and cropY 62. A GUI larger than the window gives a negative offset,
            // which becomes 0.
            val cropX = (screenX * scale).toInt().coerceAtLeast(0)
            val cropY = (screenY * scale).toInt().coerceAtLeast(0)
            // Width and height are cut so the region stops at the image edge. E.g. 131 times 2
            // gives 262, which is kept unless the image is narrower than cropX plus 262.
            val cropW = (guiWidth * scale).toInt().coerceAtMost(image.width - cropX)
            val cropH = (guiHeight * scale).toInt().coerceAtMost(image.height - cropY)

            // Nothing is written when the clamped region is empty, as when the offset lies at or
            // past the image edge.
            if (cropW <= 0 || cropH <= 0) return

            // Create a new cropped native image
            val croppedImage = NativeImage(cropW, cropH, false)
            // Copies pixel by pixel in the RGBA form read from the source, so colours carry over
            // unchanged. The cost grows with cropW times cropH.
            for (y in 0 until cropH) {
                for (x in 0 until cropW) {
                    val px = image.getPixelRGBA(cropX + x, cropY + y)
                    croppedImage.setPixelRGBA(x, y, px)
                }
            }

            croppedImage.writeToFile(file)
            croppedImage.close()
            println("[ScreenshotHarness] Saved cropped: ${file.name} (${cropW}x${cropH})")
        } catch (e: Exception) {
            // Catching here means a failed crop leaves the full screenshot in place, and the task
            // still moves on as captured.
            System.err.println("[ScreenshotHarness] Warning: Could not save cropped image: ${e.message}")
        }
    }

    /**
     * Builds every task in a fixed order. The order matters because many tasks change shared
     * client caches or configuration that later tasks read without resetting.
     */
    private fun buildTasks(): List<ScreenshotTask> {
        // Two fixed ids let the posts, comments, notifications and DM threads below refer to the
        // same two authors across tasks.
        val sampleAshUUID = UUID.fromString("00000000-0000-0000-0000-000000000001")
        val sampleGaryUUID = UUID.fromString("00000000-0000-0000-0000-000000000002")

        // Populate common sample data for preview screens
        val sampleSpeciesList = listOf(
            PokeInfoDataProvider.SpeciesInfo("pikachu", "Pikachu", 25, "electric", null),
            PokeInfoDataProvider.SpeciesInfo("charizard", "Charizard", 6, "fire", "flying"),
            PokeInfoDataProvider.SpeciesInfo("bulbasaur", "Bulbasaur", 1, "grass", "poison"),
            PokeInfoDataProvider.SpeciesInfo("blastoise", "Blastoise", 9, "water", null),
            PokeInfoDataProvider.SpeciesInfo("gengar", "Gengar", 94, "ghost", "poison")
        )

        // The sample biomes and structures are used only by the mock injection hooks of the gps
        // and structure_compass tasks.
        val sampleBiomes = listOf(
            GpsDataProvider.BiomeInfo("minecraft:plains", listOf("minecraft:is_overworld"), listOf("minecraft:overworld"), "Minecraft"),
            GpsDataProvider.BiomeInfo("minecraft:forest", listOf("minecraft:is_overworld"), listOf("minecraft:overworld"), "Minecraft"),
            GpsDataProvider.BiomeInfo("minecraft:desert", listOf("minecraft:is_overworld"), listOf("minecraft:overworld"), "Minecraft"),
            GpsDataProvider.BiomeInfo("minecraft:mountains", listOf("minecraft:is_overworld"), listOf("minecraft:overworld"), "Minecraft"),
            GpsDataProvider.BiomeInfo("minecraft:snowy_tundra", listOf("minecraft:is_overworld"), listOf("minecraft:overworld"), "Minecraft")
        )

        val sampleStructures = listOf(
            StructureDataProvider.StructureInfo("minecraft:village_plains", listOf("minecraft:overworld"), "Minecraft"),
            StructureDataProvider.StructureInfo("minecraft:desert_pyramid", listOf("minecraft:overworld"), "Minecraft"),
            StructureDataProvider.StructureInfo("minecraft:ancient_city", listOf("minecraft:overworld"), "Minecraft"),
            StructureDataProvider.StructureInfo("minecraft:monument", listOf("minecraft:overworld"), "Minecraft")
        )

        // Shared base post, used as-is by social_post_detail and through copy by the feed tasks.
        // Its id 101 is the key that the comment cache and the notifications refer to. Its
        // timestamp is taken when allTasks is built, while the per-task samples take theirs when
        // their hooks run.
        val samplePost = SocialPostView(
            id = 101,
            authorUuid = sampleAshUUID,
            authorName = "Red",
            text = "Just caught a wild Pikachu in Viridian Forest! #Pokemon #Cobblemon",
            timestamp = System.currentTimeMillis() - 1800000, // 30 mins ago
            attachment = PokemonAttachment(
                species = "pikachu",
                aspects = emptySet(),
                level = 25,
                nickname = "Sparky"
            ),
            null,
            likeCount = 42,
            likedByMe = true,
            commentCount = 2
        )

        // Tasks in the smartphone category pass 131 by 207, so each also saves a cropped image.
        // Every other task passes 0, 0 and produces only the full screenshot.
        return listOf(
            // Core Smartphone assets
            ScreenshotTask("smartphone_red", "smartphone", 131, 207, { SmartphoneScreen(SmartphoneColor.RED) }),
            ScreenshotTask("smartphone_blue", "smartphone", 131, 207, { SmartphoneScreen(SmartphoneColor.BLUE) }),
            ScreenshotTask("smartphone_green", "smartphone", 131, 207, { SmartphoneScreen(SmartphoneColor.GREEN) }),
            ScreenshotTask("smartphone_yellow", "smartphone", 131, 207, { SmartphoneScreen(SmartphoneColor.YELLOW) }),
            ScreenshotTask("smartphone_black", "smartphone", 131, 207, { SmartphoneScreen(SmartphoneColor.BLACK) }),
            ScreenshotTask("smartphone_white", "smartphone", 131, 207, { SmartphoneScreen(SmartphoneColor.WHITE) }),
            ScreenshotTask("smartphone_pink", "smartphone", 131, 207, { SmartphoneScreen(SmartphoneColor.PINK) }),
            ScreenshotTask("smartphone_cyan", "smartphone", 131, 207, { SmartphoneScreen(SmartphoneColor.CYAN) }),
            ScreenshotTask("smartphone_rotom_red", "smartphone", 131, 207, {
                // Sets the app order on a shared object before the phone is built. The harness
                // never restores it, so later tasks see the same order.
                SmartphoneActionOrder.setOrder(listOf("cobblemon_smartphone:rotom", "cobblemon_smartphone:pokeinfo", "cobblemon_smartphone:social", "cobblemon_smartphone:gps"))
                val rotomStack = ItemStack(CobblemonSmartphoneItems.RED_SMARTPHONE)
                // The Rotom flag is written onto this freshly created stack, which is then handed
                // to the screen along with the colour.
                SmartphoneHelper.setRotomPhone(rotomStack, true)
                SmartphoneScreen(SmartphoneColor.RED, rotomStack)
            }),

            // Smartphone Settings
            ScreenshotTask("smartphone_settings", "settings", 0, 0, { SmartphoneSettingsScreen(SmartphoneColor.RED) }),
            ScreenshotTask("smartphone_settings_hd", "settings", 0, 0, {
                // Apps tab captured in HD style at scale 1.0, unlike the default-style
                // smartphone_settings task before it.
                SmartphoneSettingsScreen(
                    SmartphoneColor.RED,
                    null,
                    initialTab = SmartphoneSettingsScreen.SettingsTab.APPS,
                    guiScale = 1.0f,
                    uiStyle = HdUiStyle.HD
                )
            }),
            ScreenshotTask("smartphone_settings_themes", "settings", 0, 0, {
                SmartphoneSettingsScreen(
                    SmartphoneColor.RED,
                    null,
                    initialTab = SmartphoneSettingsScreen.SettingsTab.THEMES
                )
            }),
            ScreenshotTask("smartphone_settings_skins", "settings", 0, 0, {
                SmartphoneSettingsScreen(
                    SmartphoneColor.RED,
                    null,
                    initialTab = SmartphoneSettingsScreen.SettingsTab.SKINS
                )
            }),
            ScreenshotTask("smartphone_settings_display", "settings", 0, 0, {
                // The display tab is captured in HD style at scale 1.0, while the themes and skins
                // tabs keep the screen's defaults.
                SmartphoneSettingsScreen(
                    SmartphoneColor.RED,
                    null,
                    initialTab = SmartphoneSettingsScreen.SettingsTab.DISPLAY,
                    guiScale = 1.0f,
                    uiStyle = HdUiStyle.HD
                )
            }),

            // PokeInfo Apps
            ScreenshotTask("pokeinfo", "pokeinfo", 0, 0, {
                PokeInfoScreen(SmartphoneColor.RED)
            }) {
                // Prefers real species data. When the provider returns an empty list, the five
                // sample species are injected instead, so the injected list is never empty.
                val list = PokeInfoDataProvider.all()
                val filteredList = if (list.isEmpty()) sampleSpeciesList else list
                PokeInfoClientState.injectMockList(filteredList)
            },
            ScreenshotTask("pokeinfo_detail", "pokeinfo", 0, 0, {
                // Opened for pikachu with dex 25, matching the fallback detail injected below.
                PokeInfoDetailScreen(SmartphoneColor.RED, null, speciesId = "pikachu", dex = 25)
            }) {
                val allDetails = PokeInfoDataProvider.getAllDetails("pikachu")
                // Same fallback rule as the list: real details for pikachu when present, otherwise
                // one hand-built entry.
                val filteredDetails = if (allDetails.isEmpty()) {
                    listOf(
                        PokeInfoDataProvider.SpeciesDetail(
                            "pikachu",
                            "Pikachu",
                            25,
                            "electric",
                            null,
                            0.4f,
                            6.0f,
                            PokeInfoDataProvider.StatsInfo(35, 55, 40, 50, 50, 90),
                            PokeInfoDataProvider.StatsInfo(0, 0, 0, 0, 0, 2),
                            listOf(
                                PokeInfoDataProvider.AbilityInfo("Static", false, "cobblemon.ability.static.desc")
                            ),
                            "pichu",
                            listOf(
                                PokeInfoDataProvider.EvoInfo("Raichu", listOf(PokeInfoDataProvider.LocalizedText("item:thunder_stone")))
                            ),
                            listOf(
                                PokeInfoDataProvider.MoveInfo(1, "Thunder Shock", "level_up", "electric", "special", 40, 100)
                            ),
                            190,
                            112,
                            "medium_fast",
                            50,
                            listOf("field", "fairy"),
                            10,
                            0.5f,
                            emptyList(),
                            listOf("minecraft:plains", "minecraft:forest"),
                            emptyList(),
                            "normal"
                        )
                    )
                } else allDetails
                // Injection happens after setScreen has already run the screen's setup.
                PokeInfoClientState.injectMockDetail(filteredDetails)
            },

            // Social Preview HD/Pixel diff
            ScreenshotTask("social_feed_hd", "social_preview", 0, 0, {
                // The HD and pixel variants share colour, tab and scale, and differ only in
                // styleOverride, so their captures can be compared side by side.
                SocialScreen(SmartphoneColor.RED, null, false, initialTab = SocialScreen.Tab.FEED, scaleOverride = 1.0f, styleOverride = HdUiStyle.HD)
            }) {
                // copy keeps id 101, the author and the counts, but swaps in an attachment
                // carrying a shiny aspect, IVs, gender and types.
                val customPost = samplePost.copy(
                    attachment = PokemonAttachment(
                        species = "cobblemon:pikachu",
                        aspects = setOf("shiny"),
                        level = 25,
                        nickname = "Sparky",
                        ivs = listOf(31, 28, 25, 31, 30, 31),
                        gender = "MALE",
                        types = listOf("electric")
                    )
                )

                // The poll figures are consistent: 12 + 27 + 19 = 58, which equals totalVotes.
                val pollPost = SocialPostView(
                    id = 102,
                    authorUuid = sampleGaryUUID,
                    authorName = "Blue",
                    text = "Hey @Red, who takes the Cerulean Gym challenge today? #GymBattle",
                    timestamp = System.currentTimeMillis() - 2700000,
                    attachment = null,
                    null,
                    likeCount = 18,
                    likedByMe = false,
                    commentCount = 4,
                    poll = SocialPollView(
                        question = "Best starter for Kanto?",
                        options = listOf("Bulbasaur", "Charmander", "Squirtle"),
                        voteCounts = listOf(12, 27, 19),
                        totalVotes = 58,
                        userVotedOption = 1
                    )
                )
                val posts = listOf(customPost, pollPost)
                // Clearing first and passing append = false replaces whatever earlier tasks left,
                // so the feed holds exactly these two posts.
                SocialFeedCache.clear()
                SocialFeedCache.accept(posts, hasMore = false, append = false)

                // This feed task also seeds one DM thread. social_feed_pixel has no hook and
                // captures the feed and DM data left here.
                SocialDmCache.clear()
                SocialDmCache.acceptThreadList(
                    listOf(DmThreadSummary(
                        otherUuid = sampleAshUUID,
                        otherName = "Red",
                        preview = "Let's trade later today!",
                        lastTimestamp = System.currentTimeMillis() - 900000,
                        unreadCount = 2
                    )),
                    hasMore = false, append = false
                )
            },
            ScreenshotTask("social_feed_pixel", "social_preview", 0, 0, {
                // No postInit, so it shows the caches as social_feed_hd left them when run after
                // it. Selected alone, it shows whatever the caches hold.
                SocialScreen(SmartphoneColor.RED, null, false, initialTab = SocialScreen.Tab.FEED, scaleOverride = 1.0f, styleOverride = HdUiStyle.PIXEL)
            }),
            ScreenshotTask("social_dms_hd", "social_preview", 0, 0, {
                SocialScreen(SmartphoneColor.BLUE, null, true, initialTab = SocialScreen.Tab.DMS, scaleOverride = 1.0f, styleOverride = HdUiStyle.HD)
            }) {
                // Pre-populate cache for DMs
                val dmThreads = listOf(
                    DmThreadSummary(
                        otherUuid = sampleAshUUID,
                        otherName = "Red",
                        preview = "Let's trade later today!",
                        lastTimestamp = System.currentTimeMillis() - 900000,
                        unreadCount = 2
                    ),
                    DmThreadSummary(
                        otherUuid = sampleGaryUUID,
                        otherName = "Blue",
                        preview = "You won't beat my Blastoise!",
                        lastTimestamp = System.currentTimeMillis() - 3600000,
                        unreadCount = 0
                    )
                )
                // Replaces the single thread seeded by social_feed_hd with two threads.
                SocialDmCache.clear()
                SocialDmCache.acceptThreadList(dmThreads, hasMore = false, append = false)
            },
            ScreenshotTask("social_dms_pixel", "social_preview", 0, 0, {
                // Also hookless, so it shows the two threads from social_dms_hd when run after it.
                SocialScreen(SmartphoneColor.BLUE, null, true, initialTab = SocialScreen.Tab.DMS, scaleOverride = 1.0f, styleOverride = HdUiStyle.PIXEL)
            }),

            // Social Apps
            ScreenshotTask("social_feed", "social", 0, 0, {
                // Same setup as social_feed_hd but without a style override, so the screen's
                // default style is captured.
                SocialScreen(SmartphoneColor.RED, null, false, initialTab = SocialScreen.Tab.FEED, scaleOverride = 1.0f)
            }) {
                val customPost = samplePost.copy(
                    attachment = PokemonAttachment(
                        species = "cobblemon:pikachu",
                        aspects = setOf("shiny"),
                        level = 25,
                        nickname = "Sparky",
                        ivs = listOf(31, 28, 25, 31, 30, 31),
                        gender = "MALE",
                        types = listOf("electric")
                    )
                )
                val pollPost = SocialPostView(
                    id = 102,
                    authorUuid = sampleGaryUUID,
                    authorName = "Blue",
                    text = "Hey @Red, who takes the Cerulean Gym challenge today? #GymBattle",
                    timestamp = System.currentTimeMillis() - 2700000,
                    attachment = null,
                    null,
                    likeCount = 18,
                    likedByMe = false,
                    commentCount = 4,
                    poll = SocialPollView(
                        question = "Best starter for Kanto?",
                        options = listOf("Bulbasaur", "Charmander", "Squirtle"),
                        voteCounts = listOf(12, 27, 19),
                        totalVotes = 58,
                        userVotedOption = 1
                    )
                )
                val posts = listOf(customPost, pollPost)
                SocialFeedCache.clear()
                // Unlike the HD preview hook, this one leaves the DM cache untouched.
                SocialFeedCache.accept(posts, hasMore = false, append = false)
            },
            ScreenshotTask("social_dms", "social", 0, 0, {
                SocialScreen(SmartphoneColor.BLUE, null, true, initialTab = SocialScreen.Tab.DMS, scaleOverride = 1.0f)
            }) {
                // Pre-populate cache for DMs
                val dmThreads = listOf(
                    DmThreadSummary(
                        otherUuid = sampleAshUUID,
                        otherName = "Red",
                        preview = "Let's trade later today!",
                        lastTimestamp = System.currentTimeMillis() - 900000,
                        unreadCount = 2
                    ),
                    DmThreadSummary(
                        otherUuid = sampleGaryUUID,
                        otherName = "Blue",
                        preview = "You won't beat my Blastoise!",
                        lastTimestamp = System.currentTimeMillis() - 3600000,
                        unreadCount = 0
                    )
                )
                // The same two threads are seeded again, so this task does not depend on the
                // preview tasks having run.
                SocialDmCache.clear()
                SocialDmCache.acceptThreadList(dmThreads, hasMore = false, append = false)
            },
            ScreenshotTask("social_notifications", "social", 0, 0, {
                // Black phone at scale 1.15, the only social task here captured at a non-unit
                // scale.
                SocialScreen(
                    SmartphoneColor.BLACK,
                    null,
                    false,
                    initialTab = SocialScreen.Tab.NOTIFICATIONS,
                    scaleOverride = 1.15f
                )
            }) {
                // Both notifications point at referenceId 101, the shared sample post; one is
                // unread and one is read.
                val notifs = listOf(
                    SocialNotificationView(
                        id = 1,
                        actorUuid = sampleAshUUID,
                        actorName = "Red",
                        type = SocialNotificationType.LIKE,
                        referenceId = 101,
                        message = "liked your post",
                        timestamp = System.currentTimeMillis() - 300000,
                        read = false
                    ),
                    SocialNotificationView(
                        id = 2,
                        actorUuid = sampleGaryUUID,
                        actorName = "Blue",
                        type = SocialNotificationType.COMMENT,
                        referenceId = 101,
                        message = "Great shiny catch!",
                        timestamp = System.currentTimeMillis() - 1800000,
                        read = true
                    )
                )
                // Cleared before loading, so only these two entries appear.
                SocialNotificationCache.clear()
                SocialNotificationCache.acceptList(notifs)
            },
            ScreenshotTask("social_notif_settings", "social", 0, 0, {
                // No hook: the settings sub-tab is captured with whatever notification data is
                // already cached.
                SocialScreen(
                    SmartphoneColor.RED,
                    null,
                    false,
                    initialTab = SocialScreen.Tab.NOTIFICATIONS,
                    initialNotifSubTab = SocialScreen.NotificationSubTab.SETTINGS
                )
            }),
            ScreenshotTask("social_compose", "social", 0, 0, {
                // The draft text goes straight into the constructor, so no cache setup is needed.
                SocialComposeScreen(SmartphoneColor.RED, null, draft = "Working on some exciting Cobblemon updates! #hype")
            }),
            ScreenshotTask("social_post_detail", "social", 0, 0, {
                // Comments are seeded inside createScreen, before the detail screen exists, and
                // keyed by 101 to match samplePost.id.
                val comments = listOf(
                    SocialCommentView(
                        id = 1,
                        postId = 101,
                        authorUuid = sampleGaryUUID,
                        authorName = "Blue",
                        text = "Pikachu is overrated, check my Eevee!",
                        timestamp = System.currentTimeMillis() - 1200000
                    ),
                    SocialCommentView(
                        id = 2,
                        postId = 101,
                        authorUuid = sampleAshUUID,
                        authorName = "Red",
                        text = "Volt Tackle incoming!",
                        timestamp = System.currentTimeMillis() - 600000
                    )
                )
                SocialCommentCache.accept(101, comments)
                SocialPostDetailScreen(SmartphoneColor.RED, null, samplePost)
            }),
            ScreenshotTask("dm_thread", "social", 0, 0, {
                // Opened with sampleAshUUID so it lines up with the page seeded below.
                DmThreadScreen(SmartphoneColor.RED, null, otherUuid = sampleAshUUID, otherName = "Red")
            }) {
                // Populate the thread cache with sample messages
                val msgs = listOf(
                    DmMessage(
                        id = 1,
                        senderUuid = sampleAshUUID,
                        text = "Hey, ready for a Cobblemon battle?",
                        timestamp = System.currentTimeMillis() - 1200000
                    ),
                    DmMessage(
                        id = 2,
                        senderUuid = UUID.randomUUID(),
                        text = "I'm ready! Heading to the arena now.",
                        timestamp = System.currentTimeMillis() - 600000
                    )
                )
                // The page is keyed by the same UUID the screen was opened with. Message 2 uses a
                // random sender, so it is not from sampleAshUUID.
                SocialDmCache.acceptThreadPage(sampleAshUUID, "Red", msgs, hasMore = false, append = false)
            },
            ScreenshotTask("dm_new", "social", 0, 0, {
                // No hook: the new-DM screen is captured with its defaults.
                DmNewScreen(SmartphoneColor.RED, null)
            }),

            // GPS, Compass, Rotom
            ScreenshotTask("gps", "gps", 0, 0, {
                GpsScreen(SmartphoneColor.RED, null)
            }) {
                // Mock biomes are pushed after the screen is set.
                GpsClientState.injectMockBiomes(sampleBiomes)
            },
            ScreenshotTask("structure_compass", "gps", 0, 0, {
                StructureCompassScreen(SmartphoneColor.RED, null)
            }) {
                // Mock structures are pushed after the screen is set, as for gps.
                StructureCompassClientState.injectMockStructures(sampleStructures)
            },
            ScreenshotTask("rotom_settings", "rotom", 0, 0, {
                RotomAppScreen(SmartphoneColor.RED, null, initialTab = RotomAppScreen.Tab.SETTINGS)
            }),
            ScreenshotTask("rotom_targets", "rotom", 0, 0, {
                // Edits the live radar config in place: existing targets are cleared and two
                // samples are added. The harness never restores the previous list.
                val config = RotomRadarClientState.config
                config.targets.clear()
                config.targets.add(RotomTarget(speciesId = "pikachu", huntRate = 80, level = 2, nature = "timid", isShiny = true, isLegendary = true))
                config.targets.add(RotomTarget(speciesId = "charizard", huntRate = 90, level = 3, nature = "jolly", isShiny = false, isLegendary = false))
                RotomAppScreen(SmartphoneColor.RED, null, initialTab = RotomAppScreen.Tab.TARGETS, addTargetMode = false)
            }),
            ScreenshotTask("rotom_targets_empty", "rotom", 0, 0, {
                // Clears the same shared list, so the empty state holds for this task and for
                // rotom_add_target after it.
                RotomRadarClientState.config.targets.clear()
                RotomAppScreen(SmartphoneColor.RED, null, initialTab = RotomAppScreen.Tab.TARGETS, addTargetMode = false)
            }),
            ScreenshotTask("rotom_add_target", "rotom", 0, 0, {
                // Opened with addTargetMode set, over the target list emptied by the previous
                // task.
                RotomAppScreen(SmartphoneColor.RED, null, initialTab = RotomAppScreen.Tab.TARGETS, addTargetMode = true)
            }),
            ScreenshotTask("datapack_demo", "datapack", 0, 0, {
                // Sample datapack screen scenario
                val demoJson = """{
  "id": "demo:trainer_hub",
  "viewport": "large",
  "default_state": { "tab": "party" },
  "actions": {
    "heal": { "effects": [ { "type": "close_modal" } ] }
  },
  "body": [
    {
      "type": "column",
      "padding": { "horizontal": 8, "vertical": 5.5 },
      "width": "fill",
      "background": "header",
      "gap": 5,
      "children": [
        {
          "type": "row",
          "gap": 6,
          "cross_align": "center",
          "width": "fill",
          "children": [
            { "type": "icon", "icon": "SPARKLES", "size": 13, "color": "gold" },
            { "type": "text", "text": "Trainer Hub - {player.name}", "size": 11.2, "weight": "bold", "color": "text_primary", "width": "weight(1)" },
            { "type": "text", "text": "{coins} G", "size": 9.4, "weight": "bold", "color": "gold" }
          ]
        },
        {
          "type": "tabs",
          "state_key": "tab",
          "tabs": [
            { "id": "party", "label": "Party ({lists.party.size})" },
            { "id": "rewards", "label": "Rewards" }
          ]
        }
      ]
    },
    {
      "type": "scroll",
      "scroll_id": "demo_party",
      "visible_if": "state.tab == 'party'",
      "padding": 8,
      "gap": 6,
      "for_each": "lists.party",
      "children": [
        {
          "type": "card",
          "padding": 7,
          "gap": 4,
          "children": [
            {
              "type": "row",
              "gap": 8,
              "cross_align": "center",
              "width": "fill",
              "children": [
                {
                  "type": "column",
                  "gap": 3,
                  "width": "weight(1)",
                  "children": [
                    { "type": "text", "text": "#{item.index} {item.name}  Lv.{item.level}", "size": 10.0, "weight": "bold", "color": "text_dark" },
                    { "type": "progress_bar", "progress": "{item.hp_ratio}", "h": 6.5, "fill_color": "success" },
                    { "type": "text", "text": "HP {item.hp}/{item.max_hp} - {item.nature}", "size": 8.2, "color": "text_dark_muted" }
                  ]
                },
                { "type": "button", "label": "Heal", "variant": "primary", "size": 8.8, "on_click": "heal" }
              ]
            }
          ]
        }
      ]
    }
  ]
}"""
                // The !! throws when parsing yields null. That throw is caught in LOAD_SCREEN, and
                // the task is captured with whatever screen is showing.
                val def = DatapackScreenLoader.parseScreen(demoJson)!!
                // Registering locally makes the definition available under demo:trainer_hub, which
                // datapack_demo_hd later opens without registering it again.
                DatapackScreenClientState.registerLocal(def)
                // The placeholder keys match the {player.name} and {coins} tokens in the JSON. The
                // party list feeds the for_each over lists.party, and each map's keys are read as
                // {item.*} tokens.
                DatapackScreenClientState.acceptData(
                    def.id,
                    placeholders = mapOf(
                        "player.name" to "Red",
                        "coins" to "1250"
                    ),
                    lists = mapOf(
                        "party" to listOf(
                            mapOf("index" to "1", "name" to "Pikachu", "level" to "25", "hp" to "48", "max_hp" to "52", "hp_ratio" to "0.92", "nature" to "Timid"),
                            mapOf("index" to "2", "name" to "Charizard", "level" to "36", "hp" to "80", "max_hp" to "120", "hp_ratio" to "0.67", "nature" to "Jolly"),
                            mapOf("index" to "3", "name" to "Lapras", "level" to "30", "hp" to "115", "max_hp" to "115", "hp_ratio" to "1.0", "nature" to "Modest")
                        )
                    )
                )
                DatapackScreen(SmartphoneColor.RED, null, screenId = def.id)
            }),
            ScreenshotTask("datapack_demo_hd", "datapack", 0, 0, {
                // Relies on datapack_demo having registered and filled demo:trainer_hub earlier in
                // the same queue; selecting datapack covers both.
                DatapackScreen(SmartphoneColor.RED, null, screenId = "demo:trainer_hub", styleOverride = HdUiStyle.HD)
            })
        )
    }

    /**
     * Built on first access, which happens in initializeQueue, and reused for the rest of the run.
     */
    private val allTasks: List<ScreenshotTask> by lazy { buildTasks() }
}
