/*
 * Draws a Rotom tracker in the lower-right corner of the HUD while a target is tracked. It shows a
 * 3D arrow turned toward the target's world position, a spinning Pokémon model above the arrow,
 * and right-aligned lines of text to its left for the name, distance, height difference, IV
 * percentage and dismiss key. All the data comes from the tracker, scanner, GPS and
 * structure-compass client states. The overlay itself keeps only a FloatingState for the model
 * pose and a lazily built arrow stack. An eased animation progress scales the arrow and model and
 * slides the whole overlay up from below the screen edge.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.mojang.blaze3d.platform.Lighting
import com.mojang.blaze3d.systems.RenderSystem
import com.selvomex.cobblemon_smartphone.client.GpsClientState
import com.selvomex.cobblemon_smartphone.client.StructureCompassClientState
import com.selvomex.cobblemon_smartphone.client.RotomScannerClientState
import com.selvomex.cobblemon_smartphone.client.RotomTrackerClientState
import com.selvomex.cobblemon_smartphone.client.keybind.SmartphoneKeybinds
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneGpsItems
import java.util.Locale
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.world.item.ItemDisplayContext
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3
import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * HUD tracker voor [RotomTrackerClientState].
 *
 * Een 3D-pijl wijst naar het doel, het Pokémon-model draait erboven
 * en links daarvan staan naam, afstand/hoogte en de sluit-hint.
 */
object RotomTrackerOverlay {

    // Posestate voor het Pokémon-model
    private val posableState = FloatingState()

    /**
     * Built on first access and then reused for every frame.
     */
    private val arrowStack: ItemStack by lazy {
        ItemStack(CobblemonSmartphoneGpsItems.GPS_ARROW)
    }

    /**
     * Both overloads return false, so the overlay never consumes a click.
     */
    fun handleClick(): Boolean = false
    fun handleClick(mouseX: Double, mouseY: Double): Boolean = false

    fun render(guiGraphics: GuiGraphics) {
    if (!RotomScannerClientState.clientConfig.enableRotom) return
        if (!RotomTrackerClientState.isVisible()) return
        val target = RotomTrackerClientState.currentTracked ?: return
        val minecraft = Minecraft.getInstance()
        val player = minecraft.player ?: return
        val clientLevel = minecraft.level ?: return
        val window = minecraft.window
        val sw = window.guiScaledWidth
        val sh = window.guiScaledHeight
        val font = minecraft.font

        val rawProg = RotomTrackerClientState.animProgress
        // Smoothstep easing 3t²−2t³: a raw value of 0.5 stays 0.5, and 0.25 becomes 0.0625 × 2.5 ≈
        // 0.156, so the motion starts and ends gently at 0 and 1.
        val prog = rawProg * rawProg * (3f - 2f * rawProg)
        // Near zero progress the overlay would be effectively invisible, so nothing is drawn.
        if (prog <= 0.01f) return

        val hasGps = GpsClientState.tracking || StructureCompassClientState.tracking
        // With a compass HUD (GPS or structure) in the corner the tracker sits further left so both
        // overlays fit beside each other.
        val centerX = if (hasGps) sw - 100.0 else sw - 44.0
        // At full progress the bottom sits at sh − 24; at zero it is 35 px lower (sh + 11), below
        // the screen, so opening slides the overlay upward.
        val baseBottomY = sh - 24.0 + (1f - prog) * 35.0

        val poseStack = guiGraphics.pose()

        // When the live position cannot be resolved, the coordinates stored on the tracked target
        // are used instead.
        val realWorldPos = RotomTrackerClientState.getTargetWorldPos(minecraft)
            ?: Vec3(target.targetX, target.targetY, target.targetZ)

        val playerPos = player.position()
        val dirVecWorld = playerPos.vectorTo(realWorldPos)
        val horizontalDistVal = sqrt(dirVecWorld.x * dirVecWorld.x + dirVecWorld.z * dirVecWorld.z)
        
        // Pitch neemt lineair af tussen 5m en 50m horizontale afstand
        val arrowLimit = 50.0
        // Example: 5 m or closer gives (50 − 5) / 45 = 1 for full pitch, 27.5 m gives 0.5, and 50
        // m or more gives 0, so a distant arrow lies flat.
        val pitchScale = ((arrowLimit - horizontalDistVal) / 45.0).coerceIn(0.0, 1.0)
        val actualPitch = (atan2(dirVecWorld.y, horizontalDistVal) * pitchScale).toFloat()
        // Heading of the target in the world XZ plane, measured from +X toward +Z.
        val actualYaw = atan2(dirVecWorld.z, dirVecWorld.x).toFloat()

        // ── Pijl ─────────────────────────────────────────────────────────────
        val arrowY = baseBottomY - 14.0
        poseStack.pushPose()
        poseStack.translate(centerX, arrowY, 60.0)

        // Volgt de camera-oriëntatie en draait daarna naar het doel
        val arrowRotation = Quaternionf().rotateZ(Math.PI.toFloat())
            .fromEulerXYZDegrees(Vector3f(player.xRot, -player.yRot, 0f))
        // The camera rotation is applied first so the arrow turns with the view, then the target
        // yaw plus a quarter turn is added on top; swapping these rotate calls changes the result
        // because quaternion products do not commute.
        arrowRotation.rotateY(Math.PI.toFloat() / 2f + actualYaw)
        
        // Kantelt de pijl naar het hoogteverschil
        arrowRotation.rotateX(-actualPitch)
        
        poseStack.mulPose(arrowRotation)
        
        val s = 22f * prog
        // The size follows the eased progress, so the arrow grows to 22 units as the overlay
        // opens.
        poseStack.scale(s, s, -s)

        Lighting.setupFor3DItems()
        minecraft.itemRenderer.renderStatic(
            arrowStack,
            ItemDisplayContext.GROUND,
            LightTexture.FULL_BRIGHT,
            OverlayTexture.NO_OVERLAY,
            poseStack,
            guiGraphics.bufferSource(),
            clientLevel,
            0
        )
        // Flushing here draws the buffered arrow while its pose and 3D lighting are still active,
        // before popPose and before the text lighting is set.
        guiGraphics.flush()
        poseStack.popPose()

        // ── 3D Pokémon-model boven de pijl ────────────────────────────────────
        val pokemonModel = RotomTrackerClientState.resolvePokemonModel(target)
        val modelOffsetY = baseBottomY - 58.0
        if (pokemonModel != null) {
            // A failure while drawing the model is caught so the text below is still drawn.
            try {
                poseStack.pushPose()
                poseStack.translate(centerX, modelOffsetY, 90.0)

                // Continue rotatie sinds de melding
                val elapsed = System.currentTimeMillis() - target.alertTimeMs
                // 0.08° per ms is 80° per second, about one full turn every 4.5 s; the modulo
                // keeps the angle within 0–360.
                val rotDegrees = (elapsed * 0.08f) % 360f
                val rotation = Quaternionf().rotateY(Math.toRadians(rotDegrees.toDouble()).toFloat())

                // Depth testing is switched on only around the model draw and switched off again
                // afterwards.
                RenderSystem.enableDepthTest()
                drawProfilePokemon(
                    pokemonModel,
                    poseStack,
                    rotation,
                    PoseType.PROFILE,
                    posableState,
                    0F,
                    17f * prog
                )
                guiGraphics.flush()
                RenderSystem.disableDepthTest()
                poseStack.popPose()
            } catch (_: Throwable) { }
        }

        // ── Tekst ────────────────────────────────────────────────────────────────
        Lighting.setupForFlatItems()

        val shiny = target.isShiny
        val shinyPrefix = if (shiny) "§e§l★ " else ""
        val shinySuffix = if (shiny) " ★" else ""
        val targetMatchPrefix = if (target.isTargetMatch) "§b§l🎯 " else ""

        // A reached target shows a green check instead of the shiny and target-match markers.
        val nameStr = if (target.reached) "§a§l✓ ${target.speciesName}"
                      else "${shinyPrefix}${targetMatchPrefix}§f§l${target.speciesName}${shinySuffix}"

        val dyMeters = (realWorldPos.y - player.y).toInt()
        val dyAbs = abs(dyMeters)
        // Within ±2 m no indicator is shown: dy = 5 gives "↑5m" and dy = −3 gives "↓3m". toInt
        // truncates toward zero, so −2.9 becomes −2 and shows nothing.
        val yIndicator = when {
            dyMeters > 2  -> " §b↑${dyAbs}m"
            dyMeters < -2 -> " §c↓${dyAbs}m"
            else          -> ""
        }

        // Distances up to 15 m are green, up to 45 m yellow, and anything farther gold.
        val distColor = when {
            target.distance <= 15 -> "§a"
            target.distance <= 45 -> "§e"
            else                  -> "§6"
        }
        val inRangeLabel = net.minecraft.network.chat.Component.translatable("cobblemon_smartphone.rotom.tracker_in_range").string
        val distStr = if (target.reached) "§a§l${inRangeLabel} §7• §f${target.ivPercent}% IV"
                      else "${distColor}${target.distance}m${yIndicator} §7• §f${target.ivPercent}% IV"

        val dismissKey = SmartphoneKeybinds.DISMISS_DIALOGUE.translatedKeyMessage.string
            .uppercase(Locale.ROOT)
            .ifBlank { "Y" }
        val hintStr = "§7" + net.minecraft.network.chat.Component.translatable("cobblemon_smartphone.rotom.tracker_close_hint", dismissKey).string + "§r"

        // Each line is right-aligned to 20 px left of the arrow centre by subtracting its own
        // width, and the rows are spaced 13 px apart.
        val textX = (centerX - 20.0).toInt()
        val nameW = font.width(nameStr)
        val distW = font.width(distStr)
        val hintW = font.width(hintStr)
        val textY = (baseBottomY - 52.0).toInt()

        guiGraphics.drawString(font, nameStr, textX - nameW, textY, 0xFFFFFFFF.toInt(), true)
        guiGraphics.drawString(font, distStr, textX - distW, textY + 13, 0xFFFFFFFF.toInt(), true)
        guiGraphics.drawString(font, hintStr, textX - hintW, textY + 26, 0xFFAAAAAA.toInt(), true)
    }
}
