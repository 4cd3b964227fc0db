package com.selvomex.cobblemon_smartphone.client.gui

import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.mojang.blaze3d.platform.Lighting
import com.selvomex.cobblemon_smartphone.client.GpsClientState
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneGpsItems
import com.selvomex.cobblemon_smartphone.util.GpsDataProvider
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.util.Mth
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemDisplayContext
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3
import org.joml.Quaternionf
import org.joml.Vector3f
import kotlin.math.atan2
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Nakładka HUD kompasu GPS w prawym dolnym rogu ekranu.
 * Strzałka (GPS_ARROW) wskazuje kierunek do znalezionego biomu względem widoku gracza,
 * pod nią box ze statusem wyszukiwania i koordynatami celu.
 * Nie rysuje nic gdy [GpsClientState.tracking] jest false.
 */
object GpsCompassOverlay {
    /**
     * Created lazily so the item registry is filled in before the stack is built.
     */
    private val arrowStack: ItemStack by lazy { ItemStack(CobblemonSmartphoneGpsItems.GPS_ARROW) }
    private const val RIGHT_MARGIN = 8
    private const val BOTTOM_OFFSET = 50
    private const val BOUND_HALF = 18
    /** Skala modelu strzałki w pikselach GUI. */
    private const val ARROW_SCALE = 30f

    /**
     * Dystanse (poziomo) rampy pochylenia strzałki w stronę celu:
     * powyżej START brak pochylenia, poniżej END pełne pochylenie,
     * pomiędzy liniowe przejście.
     */
    private const val PITCH_FADE_START_DISTANCE = 96.0
    private const val PITCH_FADE_END_DISTANCE = 24.0

    /** Domyślne tło + kolor tekstu boxa z informacjami (kolory ARGB). */
    private const val STATUS_BG: Int = 0xB0000000.toInt()
    private const val STATUS_TEXT: Int = 0xFFFFFFFF.toInt()

    private fun visible(): Boolean = GpsClientState.tracking && Minecraft.getInstance().player != null

    fun render(guiGraphics: GuiGraphics) {
        if (!visible()) return
        val minecraft = Minecraft.getInstance()
        val window = minecraft.window
        // Prawy dolny róg. cx = prawa krawędź minus margines i połowa bound,
        // żeby strzałka nie wychodziła poza ekran jak się obraci.
        val cx = window.guiScaledWidth - RIGHT_MARGIN - BOUND_HALF
        val cy = window.guiScaledHeight - BOTTOM_OFFSET
        drawArrow(guiGraphics, cx, cy)
        drawStatusText(guiGraphics, window.guiScaledWidth - RIGHT_MARGIN, cy)
    }

    private fun drawArrow(guiGraphics: GuiGraphics, cx: Int, cy: Int) {
        val minecraft = Minecraft.getInstance()
        val player = minecraft.player ?: return
        val level = minecraft.level ?: return
        // Strzałka rysowana jest tylko gdy cel jest znaleziony (FOUND + targetPos).
        val status = GpsClientState.searchStatus
        val pos = GpsClientState.targetPos
        if (status != GpsClientState.SearchStatus.FOUND || pos == null) return

        val direction = player.position().vectorTo(Vec3.atCenterOf(pos))
        // atan2(z, x) measures the angle from +X toward +Z; the quarter turn added in the rotation
        // below lines this up with the model's forward axis.
        val yaw = atan2(direction.z, direction.x).toFloat()
        // Pochylenie w stronę celu wyżej/niżej, wygaszane wraz z dystansem poziomym.
        val horizontalDistance = sqrt(direction.x * direction.x + direction.z * direction.z)
        // Worked example: at 96 or more blocks horizontally the factor is 0 (flat arrow), at 24 or
        // less it is 1 (full tilt), and at 60 blocks it is (96-60)/72 = 0.5.
        val pitchFactor = ((PITCH_FADE_START_DISTANCE - horizontalDistance) / (PITCH_FADE_START_DISTANCE - PITCH_FADE_END_DISTANCE)).coerceIn(0.0, 1.0)
        // The vertical angle comes from the horizontal distance, not the full 3D length, so
        // straight up or down gives ±90°, which is then scaled by the fade factor.
        val pitch = (atan2(direction.y, horizontalDistance) * pitchFactor).toFloat()

        val pose = guiGraphics.pose()
        pose.pushPose()
        pose.translate(cx.toFloat(), cy.toFloat(), 0f)
        // Obrót zgodny z kamerą gracza (pitch/yaw), następnie obrót w kierunku celu i pochylenie.
        val camCalculation = Quaternionf().rotateZ(Math.PI.toFloat())
        // Camera xRot/yRot are applied first so the arrow turns with the view; the target yaw and
        // pitch are applied after, relative to that frame.
        pose.mulPose(camCalculation.fromEulerXYZDegrees(Vector3f(player.xRot, -player.yRot, 0f)).rotateY((Math.PI / 2).toFloat() + yaw).rotateX(-pitch))
        // Ujemna skala Z odwraca głębię modelu w przestrzeni GUI.
        pose.scale(ARROW_SCALE, ARROW_SCALE, -ARROW_SCALE)
        // 3D item lighting is set up only for this draw and flat lighting is restored after the
        // flush; if flat lighting were set before the buffer is flushed, the arrow would be lit
        // the wrong way.
        Lighting.setupFor3DItems()
        minecraft.itemRenderer.renderStatic(arrowStack, ItemDisplayContext.GROUND, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, pose, guiGraphics.bufferSource(), level, 0)
        // The buffer is flushed here so the arrow is drawn while the 3D lighting and this pose are
        // still active.
        guiGraphics.flush()
        Lighting.setupForFlatItems()
        pose.popPose()
    }

    /**
     * Box ze statusem (1 lub 2 linie) pod strzałką, rozciąga się w **lewo**
     * od prawej krawędzi (krawędź ekranu minus margines), tekst wyrównany do prawej.
     */
    private fun drawStatusText(guiGraphics: GuiGraphics, rightEdge: Int, cy: Int) {
        val font = Minecraft.getInstance().font
        val lines = listOfNotNull(statusText(), coordsText())
        val fontStride = font.lineHeight+1

        // lines is never empty, because statusText always returns a string, so maxOf cannot throw.
        val boxWidth = lines.maxOf { font.width(it) }
        val boxHeight = lines.size * fontStride
        val textY = cy + BOUND_HALF + 6

        // 4 px of padding on each side; the right edge goes past rightEdge by the margin, into the
        // RIGHT_MARGIN gap.
        guiGraphics.fill(rightEdge - boxWidth-4, textY-2, rightEdge+4, textY+boxHeight+1, STATUS_BG)

        lines.forEachIndexed { i, line ->
            val y = textY + i * fontStride
            // Wyrównanie tekstu do prawej krawędzi.
            guiGraphics.drawString(font, line, rightEdge - font.width(line), y, STATUS_TEXT, false)
        }
    }

    private fun statusText(): String {
        val biome = GpsClientState.target
        val biomeName = if (biome == null) "" else localizedBiomeName(biome) ?: ""
        return when (GpsClientState.searchStatus) {
            GpsClientState.SearchStatus.SEARCHING -> {
                val cur = GpsClientState.searchProgressCurrent
                val max = GpsClientState.searchProgressMax
                // The counter is shown only once both values are positive, so a search that has
                // not started shows just the label.
                if (cur > 0 && max > 0) "${lang("searching")} $cur/$max" else lang("searching")
            }

            GpsClientState.SearchStatus.NOT_FOUND -> lang("not_found")

            // IDLE shares the FOUND branch, so after the search ends the name and distance stay
            // shown as long as targetPos is kept.
            GpsClientState.SearchStatus.FOUND, GpsClientState.SearchStatus.IDLE -> {
                val pos = GpsClientState.targetPos
                val player = Minecraft.getInstance().player
                if (pos != null && player != null) {
                    val distance = formatDistance(player, pos)
                    "$biomeName — $distance"
                } else {
                    biomeName
                }
            }
        }
    }

    /** Druga linia boxa: dokładne koordynaty celu (tylko gdy FOUND), inaczej null. */
    private fun coordsText(): String? {
        if (GpsClientState.searchStatus != GpsClientState.SearchStatus.FOUND) return null
        val pos = GpsClientState.targetPos ?: return null
        return "X: ${pos.x} Y: ${pos.y} Z: ${pos.z}"
    }

    private fun localizedBiomeName(biome: GpsDataProvider.BiomeInfo): String? {
        val id = biome.id
        val parts = id.split(':', limit = 2)
        // An id without a namespace separator is shown as it is.
        if (parts.size != 2) return biome.id
        val key = "biome.${parts[0]}.${parts[1]}"
        val component = Component.translatable(key)
        // A translatable component whose string equals its key means no translation exists, so the
        // raw id is shown instead.
        return if (component.string == key) biome.id else component.string
    }

    private fun formatDistance(player: Player, pos: BlockPos): String {
        // Only the horizontal distance counts and block positions are used, so this can differ
        // from the arrow's eye-to-block-centre vector.
        val dx = (pos.x - player.blockPosition().x).toDouble()
        val dz = (pos.z - player.blockPosition().z).toDouble()
        val meters = sqrt(dx * dx + dz * dz)
        val rounded = meters.roundToInt()

        // The choice between metres and kilometres uses the rounded metres, so 999.6 m rounds to
        // 1000 and already shows as "1.0 km".
        return if (rounded < 1000) {
            "$rounded m"
        } else {
            // Floors to one decimal place instead of rounding: 1567.9 m gives floor(15.679)/10 =
            // 1.5 km, so the shown value never goes above the real distance.
            val km = Mth.floor(meters / 100.0) / 10.0
            "$km km"
        }
    }

    private fun lang(key: String): String = Component.translatable("cobblemon_smartphone.gps.$key").string
}
