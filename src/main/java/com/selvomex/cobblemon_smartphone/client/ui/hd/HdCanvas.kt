/*
 * Draws one frame of UI shapes, textures, icons and text given in DP, turning each into physical
 * pixels through the viewport and queuing it as a quad in HdBatch. Calls must run begin, then
 * draws, then end: begin stores the GuiGraphics, flushes vanilla drawing, clears clipping and
 * starts a batch frame sized to the window, while end flushes and turns scissor off. Clipping
 * keeps a stack of GL scissor rects, each intersected with the one beneath, and flushes the batch
 * before every change. Pixel style drops corner radii, widens thin borders, forces nearest
 * filtering and draws text with the vanilla font instead of the font atlas.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.mojang.blaze3d.platform.GlStateManager
import kotlin.collections.ArrayDeque
import kotlin.math.floor
import kotlin.math.max
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.texture.AbstractTexture
import net.minecraft.client.resources.PlayerSkin
import net.minecraft.resources.ResourceLocation
import org.lwjgl.opengl.GL11

/**
 * 自上而下 HD 渲染入口：一帧 begin → 绘制 → end。
 *
 * 约定：
 * - 所有公开方法的坐标/尺寸均为 **DP（逻辑 GUI 像素）**
 */
class HdCanvas(
    val viewport: HdViewport,
    val style: HdUiStyle = HdUiStyle.HD,
) {
    /**
     * KEEP leaves the texture's current GL filter untouched; LINEAR and NEAREST set both the min
     * and mag filter before the quad is queued.
     */
    enum class TextureFilter {
        KEEP,
        LINEAR,
        NEAREST,
    }

    /** DP 矩形裁剪栈 — 转换为 GL 裁剪矩形后 enableScissor。*/
    private val clipStack = ArrayDeque<HdViewport.GlScissorRect>()
    /**
     * Set only between begin and end; pixel-style text needs it and only measures when it is null.
     */
    private var guiGraphics: GuiGraphics? = null

    val isPixelStyle: Boolean
        get() = style == HdUiStyle.PIXEL

    /**
     * 一帧开始。传入当前帧的 [GuiGraphics]；先 flush vanilla，随后我们自接管绘制。
     */
    fun begin(guiGraphics: GuiGraphics) {
        this.guiGraphics = guiGraphics
        // Flushing vanilla first makes its pending draws land beneath the HD quads that follow.
        guiGraphics.flush()
        clipStack.clear()
        HdBatch.beginFrame(viewport.windowWidth, viewport.windowHeight)
    }

    fun flush() {
        HdBatch.flush()
    }

    /** 本帧结束：flush + 重置裁剪。 */
    fun end() {
        HdBatch.flush()
        // Emptying the stack lets an unbalanced push from this frame leave no clip behind.
        while (clipStack.isNotEmpty()) clipStack.removeLast()
        com.mojang.blaze3d.systems.RenderSystem.disableScissor()
        guiGraphics = null
    }

    // --- 裁剪 ---------------------------------------------------------

    fun pushClip(dpX: Float, dpY: Float, dpW: Float, dpH: Float): Boolean {
        // Flushing before the scissor changes makes quads already queued draw under the scissor
        // that was active when they were queued.
        HdBatch.flush()
        val rect = viewport.toGlScissor(dpX, dpY, dpW, dpH)
        // Nested clips only shrink: a child rect reaching outside its parent keeps just the
        // overlap.
        val combined = if (clipStack.isEmpty()) rect else clipStack.last().intersect(rect)
        clipStack.addLast(combined)
        com.mojang.blaze3d.systems.RenderSystem.enableScissor(
            combined.x, combined.y, combined.width, combined.height,
        )
        // An empty intersection is still pushed so every push pairs with one popClip; false lets
        // callers skip drawing.
        return !combined.isEmpty
    }

    fun popClip() {
        HdBatch.flush()
        // Popping an empty stack does nothing beyond disabling scissor.
        if (clipStack.isNotEmpty()) clipStack.removeLast()
        // With the stack now empty scissor is turned off; otherwise the previous combined rect is
        // restored.
        if (clipStack.isEmpty()) {
            com.mojang.blaze3d.systems.RenderSystem.disableScissor()
        } else {
            val top = clipStack.last()
            com.mojang.blaze3d.systems.RenderSystem.enableScissor(
                top.x, top.y, top.width, top.height,
            )
        }
    }

    inline fun clipped(dpX: Float, dpY: Float, dpW: Float, dpH: Float, block: () -> Unit) {
        val visible = pushClip(dpX, dpY, dpW, dpH)
        // The finally block pops even when the block throws or is skipped because the clip is
        // empty.
        try {
            if (visible) block()
        } finally {
            popClip()
        }
    }

    // --- 形状 ---------------------------------------------------------

    fun rect(x: Float, y: Float, w: Float, h: Float, color: Int, radius: Float = 0f, borderW: Float = 0f, borderColor: Int = 0) {
        // One radius for all corners and the same color top and bottom gives a flat rounded rect.
        rectCorners(x, y, w, h, radius, radius, radius, radius, color, color, borderW, borderColor)
    }

    fun gradientRect(
        x: Float, y: Float, w: Float, h: Float,
        colorTop: Int, colorBottom: Int,
        radius: Float = 0f, borderW: Float = 0f, borderColor: Int = 0,
    ) {
        // The fill runs as a vertical gradient from colorTop to colorBottom.
        rectCorners(x, y, w, h, radius, radius, radius, radius, colorTop, colorBottom, borderW, borderColor)
    }

    fun rectCorners(
        x: Float, y: Float, w: Float, h: Float,
        rTL: Float, rTR: Float, rBR: Float, rBL: Float,
        colorTop: Int, colorBottom: Int = colorTop,
        borderW: Float = 0f, borderColor: Int = 0,
    ) {
        // Radii and sizes are DP multiplied by scale; only the position goes through
        // toPhysX/toPhysY.
        val s = viewport.scale
        val effTL = if (isPixelStyle) 0f else rTL * s
        val effTR = if (isPixelStyle) 0f else rTR * s
        val effBR = if (isPixelStyle) 0f else rBR * s
        val effBL = if (isPixelStyle) 0f else rBL * s
        // In pixel style a border is at least 1.25 DP, so borderW 1 at scale 2 becomes 2.5
        // physical pixels; borderW 0 stays 0.
        val effBorder = if (isPixelStyle && borderW > 0f) max(1.25f, borderW) * s else borderW * s
        HdBatch.pushQuad(
            physX = viewport.toPhysX(x),
            physY = viewport.toPhysY(y),
            physW = w * s,
            physH = h * s,
            rTL = effTL, rTR = effTR, rBR = effBR, rBL = effBL,
            border = effBorder, mode = HdBatch.MODE_ROUNDED_RECT,
            colorTop = colorTop, colorBottom = colorBottom,
            borderColor = borderColor,
        )
    }

    fun shadow(x: Float, y: Float, w: Float, h: Float, radius: Float, blur: Float = 8f, offsetY: Float = 2f, color: Int = 0x3A000000) {
        // Pixel style draws a hard copy 2 DP right and at least 1.5 DP down at 70% of the color's
        // alpha.
        if (isPixelStyle) {
            val hardShadowColor = HdColors.multiplyAlpha(color, 0.7f)
            rect(x + 2f, y + max(1.5f, offsetY), w, h, hardShadowColor)
            return
        }
        val s = viewport.scale
        // 阴影盒子：四周外扩 blur DP。
        val pad = blur
        val r = radius * s
        // The box grows by blur on every side and moves down by offsetY: w 100 with blur 8 gives a
        // 116 DP wide box starting at x - 8.
        HdBatch.pushQuad(
            physX = viewport.toPhysX(x - pad),
            physY = viewport.toPhysY(y - pad + offsetY),
            physW = (w + pad * 2f) * s,
            physH = (h + pad * 2f) * s,
            rTL = r, rTR = r, rBR = r, rBL = r,
            shadowBlur = blur * s, mode = HdBatch.MODE_DROP_SHADOW,
            colorTop = color,
        )
    }

    fun circle(cx: Float, cy: Float, radius: Float, color: Int, borderW: Float = 0f, borderColor: Int = 0) {
        // The radius is half the side, so in pixel style, where radii become 0, this draws a
        // square.
        rect(cx - radius, cy - radius, radius * 2f, radius * 2f, color, radius, borderW, borderColor)
    }

    // --- 纹理 ---------------------------------------------------------

    fun texture(
        rl: ResourceLocation,
        x: Float,
        y: Float,
        w: Float,
        h: Float,
        u0: Float = 0f,
        v0: Float = 0f,
        u1: Float = 1f,
        v1: Float = 1f,
        radius: Float = 0f,
        borderW: Float = 0f,
        borderColor: Int = 0,
        color: Int = -1,
        smoothFilter: Boolean = false,
        filter: TextureFilter = if (smoothFilter) TextureFilter.LINEAR else TextureFilter.KEEP,
    ) {
        val tex: AbstractTexture = Minecraft.getInstance().textureManager.getTexture(rl)
        val texId = tex.id
        // Pixel style forces NEAREST whatever filter was asked for.
        val effectiveFilter = if (isPixelStyle) TextureFilter.NEAREST else filter

        if (
            effectiveFilter != TextureFilter.KEEP
        ) {
            // Filter is texture state, so queued quads using this texture are drawn first; the new
            // filter stays on the texture after the call, and a later KEEP draw uses it.
            HdBatch.flush()
            val glFilter = if (effectiveFilter == TextureFilter.LINEAR) GL11.GL_LINEAR else GL11.GL_NEAREST
            GlStateManager._bindTexture(texId)
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, glFilter)
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, glFilter)
        }
        val s = viewport.scale
        val r = if (isPixelStyle) 0f else radius * s
        val effBorder = if (isPixelStyle && borderW > 0f) max(1.25f, borderW) * s else borderW * s
        HdBatch.pushQuad(
            physX = viewport.toPhysX(x),
            physY = viewport.toPhysY(y),
            physW = w * s,
            physH = h * s,
            u0 = u0, v0 = v0, u1 = u1, v1 = v1,
            rTL = r, rTR = r, rBR = r, rBL = r,
            border = effBorder, mode = HdBatch.MODE_TEXTURED_ROUNDED,
            colorTop = color,
            borderColor = borderColor,
            textureId = texId,
        )
    }

    /** 玩家头像：先画皮肤 64x64 纹理中的 8x8 脸部，再叠加帽子层。 */
    fun playerAvatar(
        skin: PlayerSkin,
        x: Float, y: Float, size: Float,
        borderW: Float = 1f, borderColor: Int = 0x40FFFFFF,
    ) {
        // HD avatars are round, pixel avatars square.
        val radius = if (isPixelStyle) 0f else size * 0.5f
        val loc = skin.texture()
        texture(loc, x, y, size, size, 8f / 64f, 8f / 64f, 16f / 64f, 16f / 64f, radius)
        // The border goes only on the hat layer, the top draw, so it is drawn once.
        texture(loc, x, y, size, size, 40f / 64f, 8f / 64f, 48f / 64f, 16f / 64f, radius, borderW, borderColor)
    }

    // --- 图标 ---------------------------------------------------------

    fun icon(icon: HdIconAtlas.Icon, x: Float, y: Float, size: Float, color: Int) {
        // Position and size are converted to physical pixels; the pixel-style flag is handed to
        // the atlas.
        HdIconAtlas.drawIcon(icon, viewport.toPhysX(x), viewport.toPhysY(y), viewport.toPhysSize(size), color, isPixelStyle)
    }

    // --- 文本 ---------------------------------------------------------

    /**
     * 绘制文本，锚点为左上角，返回绘制宽度（DP）。
     *
     * HD 风格：atlas 渲染；像素风格：vanilla 像素字体，并按 DP 比例把字形
     * 缩放到像素风的目标字号。
     */
    fun text(
        text: String,
        x: Float,
        y: Float,
        sizeDp: Float,
        color: Int,
        weight: HdTextLayout.Weight = HdTextLayout.Weight.REGULAR,
        fontId: String = "default",
    ): Float {
        // Empty text returns 0 without flushing anything.
        if (text.isEmpty()) return 0f
        if (isPixelStyle) {
            val guiGraphics = guiGraphics
                ?: return measureText(text, sizeDp, weight, fontId)
            val font = Minecraft.getInstance().font
            val dpScale = HdTextLayout.pixelFontDpScale(sizeDp, viewport.scale)
            val mcScale = viewport.toMcGuiScale(dpScale)
            // vanilla 字体不走 quad 路径，先把已积累的 HD 批次画出。
            HdBatch.flush()
            val pose = guiGraphics.pose()
            pose.pushPose()
            // 按物理像素对齐再换算回 guiScale 空间：字形落到整数像素，位图字体不被半像素抖动抹糊。
            val snappedX = floor(viewport.toPhysX(x)) / viewport.guiScale.toFloat()
            // Text is nudged down 8% of its size before snapping: sizeDp 10 moves 0.8 DP; a
            // physical x of 101.6 floors to 101, and with guiScale 2 becomes 50.5.
            val snappedY = floor(viewport.toPhysY(y + sizeDp * 0.08f)) / viewport.guiScale.toFloat()
            pose.translate(snappedX, snappedY, 0f)
            pose.scale(mcScale, mcScale, 1f)
            guiGraphics.drawString(font, text, 0, 0, color, false)
            pose.popPose()
            // Flushing here puts the vanilla text under any HD quads drawn later.
            guiGraphics.flush()
            // The vanilla width is in font units; multiplying by dpScale returns DP.
            return font.width(text) * dpScale
        }
        val pxSize = HdTextLayout.resolvePixelSize(sizeDp, viewport.scale)
        val drawnPx = HdFontAtlas.drawText(text, viewport.toPhysX(x), viewport.toPhysY(y), weight, pxSize, color, fontId)
        // The atlas returns physical pixels, so 60 px at scale 2 returns 30 DP.
        return drawnPx / viewport.scale
    }

    fun textCentered(
        text: String,
        centerX: Float,
        y: Float,
        sizeDp: Float,
        color: Int,
        weight: HdTextLayout.Weight = HdTextLayout.Weight.REGULAR,
        fontId: String = "default",
    ) {
        // Measuring first lets the left edge sit half the width left of centerX.
        val w = measureText(text, sizeDp, weight, fontId)
        text(text, centerX - w * 0.5f, y, sizeDp, color, weight, fontId)
    }

    fun measureText(
        text: String,
        sizeDp: Float,
        weight: HdTextLayout.Weight = HdTextLayout.Weight.REGULAR,
        fontId: String = "default",
    ): Float = HdTextLayout.measureWidthDp(text, sizeDp, weight, viewport.scale, fontId)

    fun lineHeight(sizeDp: Float, weight: HdTextLayout.Weight = HdTextLayout.Weight.REGULAR, fontId: String = "default"): Float =
        HdTextLayout.lineHeightDp(sizeDp, weight, viewport.scale, fontId)

    fun truncate(text: String, maxWidthDp: Float, sizeDp: Float, weight: HdTextLayout.Weight = HdTextLayout.Weight.REGULAR, fontId: String = "default"): String =
        HdTextLayout.truncateDp(text, maxWidthDp, sizeDp, weight, viewport.scale, fontId = fontId)
}
