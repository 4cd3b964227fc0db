/*
 * Draws the structure compass HUD each frame from the shared StructureCompassClientState, and
 * draws nothing unless a player exists and tracking is on. The anchor point cx/cy is computed once
 * and used by both parts: a 3D GPS_ARROW item, drawn only when the status is FOUND with a target
 * position, and a dark box of text lines under it. The anchor moves up while
 * GpsClientState.tracking is set. displayName is also used by StructureCompassScreen, so the list
 * cards and the HUD show the same structure names.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.mojang.blaze3d.platform.Lighting
import com.selvomex.cobblemon_smartphone.client.GpsClientState
import com.selvomex.cobblemon_smartphone.client.StructureCompassClientState
import com.selvomex.cobblemon_smartphone.client.StructureCompassClientState.SearchStatus
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneGpsItems
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.network.chat.Component
import net.minecraft.util.Mth
import net.minecraft.world.item.ItemDisplayContext
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3
import org.joml.Quaternionf
import org.joml.Vector3f
import kotlin.math.atan2
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * The structure compass HUD, drawn as the GPS compass is: an arrow (GPS_ARROW) pointing at the
 * found structure, with its name, distance and coordinates under it in the bottom-right corner.
 * While the GPS compass is shown too, it sits above it.
 */
object StructureCompassOverlay {
    /**
     * Created lazily, so GPS_ARROW is first read when the overlay first draws an arrow.
     */
    private val arrowStack: ItemStack by lazy { ItemStack(CobblemonSmartphoneGpsItems.GPS_ARROW) }
    private const val RIGHT_MARGIN = 8
    private const val BOTTOM_OFFSET = 50
    /** How far up it moves while the GPS compass takes the corner. */
    private const val ABOVE_GPS_OFFSET = 80
    /**
     * Half the arrow's square: cx sits this far left of the right margin, and the text starts
     * BOUND_HALF + 6 below cy.
     */
    private const val BOUND_HALF = 18
    private const val ARROW_SCALE = 30f
    /**
     * ARGB colours: the box is translucent black and the text is opaque white.
     */
    private const val STATUS_BG: Int = 0xB0000000.toInt()
    private const val STATUS_TEXT: Int = 0xFFFFFFFF.toInt()

    fun render(guiGraphics: GuiGraphics) {
        val minecraft = Minecraft.getInstance()
        val player = minecraft.player ?: return
        // With no player or no tracked target, neither the arrow nor the text box is drawn.
        if (!StructureCompassClientState.tracking) return
        val window = minecraft.window
        val cx = window.guiScaledWidth - RIGHT_MARGIN - BOUND_HALF
        // Example on a 480x270 scaled window: cx = 480 - 8 - 18 = 454 and cy = 270 - 50 = 220, or
        // 140 while the GPS compass is also tracking.
        val cy = window.guiScaledHeight - BOTTOM_OFFSET - if (GpsClientState.tracking) ABOVE_GPS_OFFSET else 0
        val pos = StructureCompassClientState.targetPos
        val found = StructureCompassClientState.searchStatus == SearchStatus.FOUND && pos != null

        // renderStatic takes the level, so the arrow is skipped without one.
        if (found && pos != null && minecraft.level != null) {
            val direction = player.position().vectorTo(Vec3.atCenterOf(pos))
            // This is the target's angle in the horizontal XZ plane in radians, measured from +X
            // towards +Z; height difference is ignored.
            val yaw = atan2(direction.z, direction.x).toFloat()
            val pose = guiGraphics.pose()
            pose.pushPose()
            pose.translate(cx.toFloat(), cy.toFloat(), 0f)
            // The rotation turns by pi about Z, applies the camera pitch and the negated yaw so
            // the arrow turns with the view, then turns about Y by pi/2 plus the target angle. For
            // a target due +X, yaw is 0 and only the pi/2 turn is added.
            pose.mulPose(
                Quaternionf().rotateZ(Math.PI.toFloat())
                    .fromEulerXYZDegrees(Vector3f(player.xRot, -player.yRot, 0f))
                    .rotateY((Math.PI / 2).toFloat() + yaw)
            )
            // One model unit spans 30 GUI pixels, and the depth axis is flipped.
            pose.scale(ARROW_SCALE, ARROW_SCALE, -ARROW_SCALE)
            // 3D item lighting is set only around this draw. The flush at the next step draws the
            // arrow while that lighting and the pose are still active, and flat lighting is
            // restored before the text.
            Lighting.setupFor3DItems()
            minecraft.itemRenderer.renderStatic(
                arrowStack, ItemDisplayContext.GROUND, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                pose, guiGraphics.bufferSource(), minecraft.level, 0,
            )
            guiGraphics.flush()
            Lighting.setupForFlatItems()
            pose.popPose()
        }

        // With no target the name is empty, so the line can read " — 120 m".
        val name = StructureCompassClientState.target?.let(::displayName) ?: ""
        // SEARCHING and NOT_FOUND give one translated line each. FOUND and IDLE give just the name
        // when there is no position. Otherwise they give the name with the distance, plus a
        // coordinates line only when found, so IDLE with a position shows the distance without
        // coordinates.
        val lines = when (StructureCompassClientState.searchStatus) {
            SearchStatus.SEARCHING -> listOf(gpsLang("searching"))
            SearchStatus.NOT_FOUND -> listOf(gpsLang("not_found"))
            SearchStatus.FOUND, SearchStatus.IDLE -> if (pos == null) listOf(name) else {
                val dx = (pos.x - player.blockPosition().x).toDouble()
                val dz = (pos.z - player.blockPosition().z).toDouble()
                // Horizontal block distance from the player's block to the target; Y is ignored.
                val meters = sqrt(dx * dx + dz * dz)
                // Kilometres are truncated to one decimal: 1550 gives floor(15.5) = 15, which
                // reads "1.5 km"; 12345 gives "12.3 km".
                val distance = if (meters.roundToInt() < 1000) "${meters.roundToInt()} m" else "${Mth.floor(meters / 100.0) / 10.0} km"
                listOfNotNull("$name — $distance", if (found) "X: ${pos.x} Y: ${pos.y} Z: ${pos.z}" else null)
            }
        }
        val font = minecraft.font
        val rightEdge = window.guiScaledWidth - RIGHT_MARGIN
        val stride = font.lineHeight + 1
        val textY = cy + BOUND_HALF + 6
        // The box spans the widest line plus 4 px padding on each side, and its height is lines
        // times stride plus margins. Every status gives at least one line, so maxOf has input.
        guiGraphics.fill(rightEdge - lines.maxOf { font.width(it) } - 4, textY - 2, rightEdge + 4, textY + lines.size * stride + 1, STATUS_BG)
        lines.forEachIndexed { i, line ->
            guiGraphics.drawString(font, line, rightEdge - font.width(line), textY + i * stride, STATUS_TEXT, false)
        }
    }

    /** "minecraft:village_plains" reads "Village Plains" unless a translation names it. */
    fun displayName(structure: com.selvomex.cobblemon_smartphone.util.StructureDataProvider.StructureInfo): String {
        // Example "mymod:ruins/big_tower": the fallback is "Ruins Big Tower" and the key is
        // "structure.mymod.ruins/big_tower", since only the colon is replaced.
        val path = structure.id.substringAfter(':')
        val fallback = path.split('_', '/').joinToString(" ") { part -> part.replaceFirstChar { it.uppercase() } }
        return Component.translatableWithFallback("structure.${structure.id.replace(':', '.')}", fallback).string
    }

    /**
     * These lines reuse the GPS app's translation keys rather than keys of the structure compass.
     */
    private fun gpsLang(key: String): String = Component.translatable("cobblemon_smartphone.gps.$key").string
}
