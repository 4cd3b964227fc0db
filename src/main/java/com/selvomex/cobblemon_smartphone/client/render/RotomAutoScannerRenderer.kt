/*
 * Draws holographic scan overlays in the world for each active scan in RotomScannerClientState, on
 * top of a pose stack whose origin is the camera. For each scan, render moves the pose to the
 * target entity's interpolated feet and chooses by phase. Phase 0 draws pulsing corner brackets
 * and an approach label. Phase 1 adds two counter-rotating rings, a sweeping laser ring and a
 * three-line text panel with a progress bar. Line geometry goes into the lines buffer and is
 * flushed with endBatch before text is queued. The private helpers take box coordinates with y
 * measured up from the entity's feet, so they rely on render's translate.
 */
package com.selvomex.cobblemon_smartphone.client.render

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import com.selvomex.cobblemon_smartphone.client.RotomDroneClientManager
import com.selvomex.cobblemon_smartphone.client.RotomScannerClientState
import net.minecraft.client.Camera
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.util.Mth
import net.minecraft.world.entity.Entity

object RotomAutoScannerRenderer {

    @JvmStatic
    fun render(poseStack: PoseStack, bufferSource: MultiBufferSource, camera: Camera, partialTick: Float) {
        if (!RotomScannerClientState.clientConfig.enableRotom || !RotomScannerClientState.clientConfig.enableScanner) return
        val list = RotomScannerClientState.getActiveScans()
        if (list.isEmpty()) return

        val mc = Minecraft.getInstance()
        val level = mc.level ?: return
        val camPos = camera.position
        // Animation clock in ticks, with the partial tick added so motion stays smooth between
        // ticks: tickCount 100 and partialTick 0.5 give 100.5. With no player it is just
        // partialTick, so the animations barely move.
        val age = (mc.player?.tickCount ?: 0) + partialTick

        // Any Throwable is caught and dropped, so a failure ends drawing of the remaining scans
        // for this frame and does not propagate to the caller.
        try {
            for (scan in list) {
                if (RotomDroneClientManager.isPlayerInDrone(scan.scannerPlayerUuid)) continue
                // Only phases 0 and 1 draw anything. Any other value still passes through the push
                // and pop below but adds no geometry.
                if (scan.phase == 2 || scan.phase == -1) continue // Fase completa ou cancelada: não renderiza nada

                // The target is looked up by id in the client level every frame, and scans whose
                // entity is absent on this client are skipped.
                val targetEntity = level.getEntity(scan.targetEntityId) ?: continue
                if (!targetEntity.isAlive) continue

                // Interpolação de posição entre ticks
                val entX = Mth.lerp(partialTick.toDouble(), targetEntity.xOld, targetEntity.x)
                val entY = Mth.lerp(partialTick.toDouble(), targetEntity.yOld, targetEntity.y)
                val entZ = Mth.lerp(partialTick.toDouble(), targetEntity.zOld, targetEntity.z)

                // Subtracting the camera position puts the target in the camera-relative space
                // that this pose stack uses.
                val relX = (entX - camPos.x).toFloat()
                val relY = (entY - camPos.y).toFloat()
                val relZ = (entZ - camPos.z).toFloat()

                // Balanced by the popPose at the end of the loop body, which every phase branch
                // reaches.
                poseStack.pushPose()
                poseStack.translate(relX, relY, relZ)

                // The box is 55% of the entity width on each side of centre, with a floor of 0.35.
                // bbWidth 0.4 gives 0.22, raised to 0.35, while bbWidth 1.0 gives 0.55. Depth
                // reuses the width because the bounding width covers both X and Z.
                val halfW = (targetEntity.bbWidth * 0.55f).coerceAtLeast(0.35f)
                val halfD = (targetEntity.bbWidth * 0.55f).coerceAtLeast(0.35f)
                val height = targetEntity.bbHeight.coerceAtLeast(0.6f)

                // Cores holográficas em tons de ciano (mais claro quando prioritário)
                val colorR = if (scan.isPrioritized) 0.15f else 0.0f
                val colorG = if (scan.isPrioritized) 0.95f else 0.85f
                val colorB = 1.0f

                if (scan.phase == 0) {
                    // ==========================================
                    // FASE 1: FOCO TÁTICO (CANTOS TRACEJADOS)
                    // ==========================================
                    val lineAlpha = 0.40f + (Mth.sin(age * 0.25f) * 0.15f)
                    val buffer = bufferSource.getBuffer(RenderType.lines())
                    renderCornerBrackets(poseStack, buffer, -halfW, 0f, -halfD, halfW, height, halfD, colorR, colorG, colorB, lineAlpha)
                    // Descarrega o lote de linhas antes de desenhar o texto
                    val batchingSource = bufferSource as? net.minecraft.client.renderer.MultiBufferSource.BufferSource
                    batchingSource?.endBatch(RenderType.lines())
                    // Info básica de aproximação acima do Pokémon
                    renderApproachInfo(poseStack, bufferSource, camera, height, scan)

                } else if (scan.phase == 1) {
                    // ==========================================
                    // FASE 2: SCANNER HOLOGRÁFICO ATIVO
                    // ==========================================
                    val lineAlpha = 0.95f
                    val buffer = bufferSource.getBuffer(RenderType.lines())

                    // 1. Desenha os cantos da caixa holográfica
                    renderCornerBrackets(poseStack, buffer, -halfW, 0f, -halfD, halfW, height, halfD, colorR, colorG, colorB, lineAlpha)

                    // 2. Desenha as faixas rotativas em 20% e 80% da altura
                    val ringRadius1 = halfW * 1.35f
                    val ringRadius2 = halfW * 1.55f
                    val angle1 = age * 0.07f
                    val angle2 = -age * 0.05f

                    // The rings sit at 20% and 80% of the box height with 32 and 28 segments, and
                    // their alphas work out to 0.76 and 0.7125.
                    renderHoloRing(poseStack, buffer, 0f, height * 0.2f, 0f, ringRadius1, angle1, 32, colorR, colorG, colorB, lineAlpha * 0.8f)
                    renderHoloRing(poseStack, buffer, 0f, height * 0.8f, 0f, ringRadius2, angle2, 28, colorR, colorG, colorB, lineAlpha * 0.75f)

                    // 3. Desenha a Barra Laser Varredora descendo e subindo (Scanner Laser Bar)
                    val laserProgress = (Mth.sin(age * 0.18f) * 0.5f) + 0.5f
                    val laserY = height * laserProgress
                    val laserWidth = halfW * 1.25f
                    // Desenha um anel laser horizontal na altura laserY
                    renderHoloRing(poseStack, buffer, 0f, laserY, 0f, laserWidth, age * 0.15f, 32, 0.3f, 1.0f, 1.0f, 1.0f)

                    // Flushed again so the rings and laser are drawn before the text panel is
                    // queued.
                    val batchingSource = bufferSource as? net.minecraft.client.renderer.MultiBufferSource.BufferSource
                    batchingSource?.endBatch(RenderType.lines())

                    // Info de texto holográfico acima da cabeça do Pokémon
                    renderHoloInfo(poseStack, bufferSource, camera, targetEntity, height, scan, partialTick)
                }

                poseStack.popPose()
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * The label is placed 0.35 blocks above the box and turned to face the camera. The negative
     * X/Y scale flips the font's downward Y axis so the text reads upright, and one font pixel
     * becomes 0.014 blocks. Half the text width is subtracted so the label is centred.
     */
    private fun renderApproachInfo(
        poseStack: PoseStack,
        bufferSource: MultiBufferSource,
        camera: Camera,
        height: Float,
        scan: RotomScannerClientState.ActiveScan
    ) {
        val mc = Minecraft.getInstance()
        val font = mc.font

        poseStack.pushPose()
        poseStack.translate(0.0f, height + 0.35f, 0.0f)
        poseStack.mulPose(camera.rotation())
        poseStack.scale(-0.014f, -0.014f, 0.014f)

        val title = if (scan.isPrioritized) "§b[★ APROXIMANDO DO ALVO ★]" else "§b[ROTOM SE APROXIMANDO...]"
        // SEE_THROUGH draws the label through walls; LightTexture.FULL_BRIGHT is full brightness so the text
        // ignores world lighting.
        font.drawInBatch(title, -font.width(title) / 2.0f, -6.0f, -0x1, false, poseStack.last().pose(), bufferSource, Font.DisplayMode.SEE_THROUGH, 0x40001020, LightTexture.FULL_BRIGHT)

        poseStack.popPose()
    }

    /**
     * Each of the 8 corners gets three segments along X, Y and Z pointing into the box. That makes
     * 24 segments, written as vertex pairs as the lines render type expects.
     */
    private fun renderCornerBrackets(
        poseStack: PoseStack,
        buffer: VertexConsumer,
        minX: Float,
        minY: Float,
        minZ: Float,
        maxX: Float,
        maxY: Float,
        maxZ: Float,
        r: Float,
        g: Float,
        b: Float,
        a: Float
    ) {
        val pose = poseStack.last()
        
        // Tamanho proporcional das linhas nos cantos (25% do lado, entre 0.12 e 0.4 blocos)
        val segW = ((maxX - minX) * 0.25f).coerceIn(0.12f, 0.40f)
        val segH = ((maxY - minY) * 0.25f).coerceIn(0.12f, 0.40f)
        val segD = ((maxZ - minZ) * 0.25f).coerceIn(0.12f, 0.40f)

        val xCoords = floatArrayOf(minX, maxX)
        val yCoords = floatArrayOf(minY, maxY)
        val zCoords = floatArrayOf(minZ, maxZ)

        // Desenha um segmento com a normal na direção da linha
        fun drawLine(x1: Float, y1: Float, z1: Float, x2: Float, y2: Float, z2: Float) {
            val nx = x2 - x1
            val ny = y2 - y1
            val nz = z2 - z1
            val l = Mth.sqrt(nx * nx + ny * ny + nz * nz).coerceAtLeast(0.001f)
            buffer.addVertex(pose, x1, y1, z1).setColor(r, g, b, a).setNormal(pose, nx / l, ny / l, nz / l)
            buffer.addVertex(pose, x2, y2, z2).setColor(r, g, b, a).setNormal(pose, nx / l, ny / l, nz / l)
        }

        for (x in xCoords) {
            for (y in yCoords) {
                for (z in zCoords) {
                    // Corners on the min side step in the positive direction and corners on the
                    // max side step in the negative one, so every bracket points inward.
                    val dx = if (x == minX) segW else -segW
                    val dy = if (y == minY) segH else -segH
                    val dz = if (z == minZ) segD else -segD

                    // Linhas paralelas ao eixo X
                    drawLine(x, y, z, x + dx, y, z)

                    // Linhas paralelas ao eixo Y
                    drawLine(x, y, z, x, y + dy, z)

                    // Linhas paralelas ao eixo Z
                    drawLine(x, y, z, x, y, z + dz)
                }
            }
        }
    }

    /**
     * Approximates a horizontal circle in the XZ plane at height cy, with one vertex pair per
     * segment. The last segment ends at rotationAngle + 2π, which closes the loop. With zero
     * segments the loop body never runs.
     */
    private fun renderHoloRing(
        poseStack: PoseStack,
        buffer: VertexConsumer,
        cx: Float,
        cy: Float,
        cz: Float,
        radius: Float,
        rotationAngle: Float,
        segments: Int,
        r: Float,
        g: Float,
        b: Float,
        a: Float
    ) {
        val pose = poseStack.last()
        // The angle each segment covers: 32 segments give about 0.196 rad.
        val step = (Math.PI * 2.0 / segments).toFloat()

        for (i in 0 until segments) {
            val angle1 = rotationAngle + (i * step)
            val angle2 = rotationAngle + ((i + 1) * step)

            val x1 = cx + Mth.cos(angle1) * radius
            val z1 = cz + Mth.sin(angle1) * radius
            val x2 = cx + Mth.cos(angle2) * radius
            val z2 = cz + Mth.sin(angle2) * radius

            buffer.addVertex(pose, x1, cy, z1).setColor(r, g, b, a).setNormal(pose, 0.0f, 1.0f, 0.0f)
            buffer.addVertex(pose, x2, cy, z2).setColor(r, g, b, a).setNormal(pose, 0.0f, 1.0f, 0.0f)
        }
    }

    /**
     * Stacks three centred lines at font y -20, -8 and 4, on a billboard 0.45 blocks above the box
     * and scaled so one font pixel is 0.016 blocks.
     */
    private fun renderHoloInfo(
        poseStack: PoseStack,
        bufferSource: MultiBufferSource,
        camera: Camera,
        entity: Entity,
        height: Float,
        scan: RotomScannerClientState.ActiveScan,
        partialTick: Float
    ) {
        val mc = Minecraft.getInstance()
        val font = mc.font

        poseStack.pushPose()
        poseStack.translate(0.0f, height + 0.45f, 0.0f)
        poseStack.mulPose(camera.rotation())
        poseStack.scale(-0.016f, -0.016f, 0.016f)

        // Texto da Linha Superior: Título
        val title = if (scan.isPrioritized) "§b[★ ROTOM PRIORITÁRIO ★]" else "§b[ROTOM AUTO SCAN]"
        val titleWidth = font.width(title)
        font.drawInBatch(title, -titleWidth / 2.0f, -20.0f, -0x1, false, poseStack.last().pose(), bufferSource, Font.DisplayMode.SEE_THROUGH, 0x40001020, LightTexture.FULL_BRIGHT)

        // Linha de Barra de Progresso Neon
        val currentTicks = scan.progressTicks + partialTick
        val totalTicks = scan.totalTicks
        val progressPct = (currentTicks / totalTicks * 100.0f).toInt().coerceIn(0, 100)

        // Each step stands for 10%, so 45% fills 4 and leaves 6 empty, and 100% fills all 10.
        val filledSteps = (progressPct / 10).coerceIn(0, 10)
        val emptySteps = 10 - filledSteps
        // The § codes are Minecraft formatting colours: aqua brackets, green filled squares, grey
        // empty squares and white percentage text.
        val progressBar = "§b[§a" + "■".repeat(filledSteps) + "§7" + "□".repeat(emptySteps) + "§b] §f$progressPct%"
        val barWidth = font.width(progressBar)
        font.drawInBatch(progressBar, -barWidth / 2.0f, -8.0f, -0x1, false, poseStack.last().pose(), bufferSource, Font.DisplayMode.SEE_THROUGH, 0x40001020, LightTexture.FULL_BRIGHT)

        // Linha inferior: Status de Registro
        val statusText = if (scan.isAlreadyRegistered) "§7(Já Registrado)" else "§e⚡ NOVO POKÉMON ⚡"
        val statusWidth = font.width(statusText)
        font.drawInBatch(statusText, -statusWidth / 2.0f, 4.0f, -0x1, false, poseStack.last().pose(), bufferSource, Font.DisplayMode.SEE_THROUGH, 0x40001020, LightTexture.FULL_BRIGHT)

        poseStack.popPose()
    }
}
