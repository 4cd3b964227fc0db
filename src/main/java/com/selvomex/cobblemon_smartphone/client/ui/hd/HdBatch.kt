/*
 * Collects screen-space quads into one interleaved vertex buffer and draws them with a built-in
 * shader that renders anti-aliased rounded rectangles with gradients and borders, soft drop
 * shadows, textured rounded images and alpha-mask glyphs. Callers reset the batch with beginFrame,
 * add quads with pushQuad, then call flush to issue the draw. pushQuad itself flushes when the
 * texture changes or the 2048-quad capacity is reached. GL objects and native buffers are created
 * lazily on the first accepted quad; if that fails the error is logged and every later quad is
 * dropped. All batch state lives in this object and is shared by every caller.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.mojang.blaze3d.platform.GlStateManager
import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.BufferUploader
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import java.nio.FloatBuffer
import org.joml.Matrix4f
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL13
import org.lwjgl.opengl.GL15
import org.lwjgl.opengl.GL20
import org.lwjgl.opengl.GL30
import org.lwjgl.system.MemoryUtil

/**
 * Batched HD 2D shader renderer.
 *
 * NOTE: this object is NOT thread-safe — `beginFrame()`, `pushQuad()` and
 * `flush()` must all be called on the Minecraft render thread.
 */
object HdBatch {
    /**
     * Shader mode selectors; the fragment shader compares against the midpoints 0.5, 1.5 and 2.5
     * rather than exact values, so each constant must stay inside its band.
     */
    const val MODE_ROUNDED_RECT = 0f
    const val MODE_DROP_SHADOW = 1f
    const val MODE_TEXTURED_ROUNDED = 2f
    const val MODE_ALPHA_ATLAS = 3f

    /**
     * Per-draw capacity: 2048 quads means 8192 vertices and 12288 indices, and the vertex buffer
     * holds 2048 * 4 * 28 * 4 = 917,504 bytes.
     */
    private const val MAX_QUADS = 2048
    /**
     * Must equal the floats written by putVertex and the last attribute offset plus its size (24 +
     * 4 = 28); times 4 bytes this gives a stride of 112 bytes.
     */
    private const val FLOATS_PER_VERTEX = 28
    private const val VERTICES_PER_QUAD = 4
    private const val INDICES_PER_QUAD = 6
    private const val STRIDE_BYTES = FLOATS_PER_VERTEX * 4

    /**
     * initFailed latches after one failed setup, so the shader is not rebuilt on every quad.
     */
    private var initialized = false
    private var initFailed = false

    private var programId = 0
    private var vaoId = 0
    private var vboId = 0
    private var eboId = 0
    private var uProjectionLoc = -1
    private var uTextureLoc = -1

    /**
     * Native buffers from MemoryUtil, allocated at the end of ensureInit; they stay null until
     * setup succeeds.
     */
    private var vertexBuffer: FloatBuffer? = null
    private var projBuffer: FloatBuffer? = null

    /**
     * Quads written since the last flush, and the single texture they all share, since each draw
     * binds exactly one texture.
     */
    private var quadCount = 0
    private var currentTextureId = 0

    /**
     * Window size in physical pixels used for the projection at flush time; starts at 1 so the
     * ortho matrix is never degenerate.
     */
    private var activeWindowW = 1
    private var activeWindowH = 1

    /**
     * Resets the batch for a new frame: quads pushed but not flushed are discarded, and sizes
     * below 1 are clamped to 1 so the ortho projection never divides by zero.
     */
    fun beginFrame(windowWidth: Int, windowHeight: Int) {
        activeWindowW = windowWidth.coerceAtLeast(1)
        activeWindowH = windowHeight.coerceAtLeast(1)
        quadCount = 0
        currentTextureId = 0
        vertexBuffer?.clear()
    }

    /**
     * Appends one axis-aligned quad in physical pixel coordinates with y growing downward. Colors
     * are packed ARGB ints; radii and border width are in pixels and are clamped by the shader.
     * For MODE_TEXTURED_ROUNDED and MODE_ALPHA_ATLAS the shader reads colorTop only as a tint.
     */
    fun pushQuad(
        physX: Float, physY: Float, physW: Float, physH: Float,
        u0: Float = 0f, v0: Float = 0f,
        u1: Float = 1f, v1: Float = 1f,
        rTL: Float = 0f, rTR: Float = 0f, rBR: Float = 0f, rBL: Float = 0f,
        border: Float = 0f, shadowBlur: Float = 0f, mode: Float = MODE_ROUNDED_RECT,
        colorTop: Int, colorBottom: Int = colorTop, borderColor: Int = 0,
        textureId: Int = 0
    ) {
        // Zero or negative sizes are dropped before any GL setup, so an empty rectangle never
        // triggers initialization.
        if (physW <= 0f || physH <= 0f) return
        if (!ensureInit()) return

        // A texture switch first draws the pending quads with the old texture; the capacity check
        // then makes room, so the quad below always fits.
        if (textureId != currentTextureId && quadCount > 0) flush()
        if (quadCount >= MAX_QUADS) flush()
        currentTextureId = textureId

        val buf = vertexBuffer ?: return

        // Unpacks ARGB channels to 0..1; for example 0x80FF0000 gives r = 1, g = 0, b = 0 and a =
        // 128 / 255, about 0.502.
        val topR = ((colorTop ushr 16) and 0xFF) / 255f
        val topG = ((colorTop ushr 8)  and 0xFF) / 255f
        val topB = ( colorTop          and 0xFF) / 255f
        val topA = ((colorTop ushr 24) and 0xFF) / 255f
        val botR = ((colorBottom ushr 16) and 0xFF) / 255f
        val botG = ((colorBottom ushr 8)  and 0xFF) / 255f
        val botB = ( colorBottom           and 0xFF) / 255f
        val botA = ((colorBottom ushr 24) and 0xFF) / 255f
        val brdR = ((borderColor ushr 16) and 0xFF) / 255f
        val brdG = ((borderColor ushr 8)  and 0xFF) / 255f
        val brdB = ( borderColor           and 0xFF) / 255f
        val brdA = ((borderColor ushr 24) and 0xFF) / 255f

        // Writes one vertex: position, normalized local coords, texture UV, then shared quad attributes.
        fun putVertex(vx: Float, vy: Float, lx: Float, ly: Float, u: Float, v: Float) {
            buf.put(vx);     buf.put(vy)
            buf.put(lx);     buf.put(ly)
            buf.put(u);      buf.put(v)
            buf.put(physW);  buf.put(physH)
            buf.put(rTL);    buf.put(rTR); buf.put(rBR); buf.put(rBL)
            // aParams holds border width, shadow softness, mode and a trailing 0 that the shader
            // never reads.
            buf.put(border); buf.put(shadowBlur); buf.put(mode); buf.put(0f)
            buf.put(topR); buf.put(topG); buf.put(topB); buf.put(topA)
            buf.put(botR); buf.put(botG); buf.put(botB); buf.put(botA)
            buf.put(brdR); buf.put(brdG); buf.put(brdB); buf.put(brdA)
        }

        // Corners go TL, TR, BR, BL with local coordinates (0,0) to (1,1); the pre-built index
        // pattern 0-1-2, 2-3-0 depends on this order to form two triangles.
        putVertex(physX, physY, 0f, 0f, u0, v0)
        putVertex(physX + physW, physY, 1f, 0f, u1, v0)
        putVertex(physX + physW, physY + physH, 1f, 1f, u1, v1)
        putVertex(physX, physY + physH, 0f, 1f, u0, v1)
        quadCount++
    }

    /**
     * Uploads the pending vertices, draws them in one glDrawElements call, then unbinds the
     * program, VAO, buffer and texture. Does nothing when the batch is empty or setup has not
     * succeeded.
     */
    fun flush() {
        if (quadCount == 0 || !initialized) return
        val vBuf = vertexBuffer ?: return
        val pBuf = projBuffer ?: return
        // flip sets the limit to the floats actually written, so glBufferSubData uploads only
        // those; for example 3 quads upload 3 * 4 * 28 = 336 floats.
        vBuf.flip()

        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        // Depth test and culling are off so overlapping UI quads draw in push order regardless of
        // winding.
        RenderSystem.disableDepthTest()
        RenderSystem.disableCull()

        GlStateManager._glUseProgram(programId)
        // Maps x 0..W and y 0..H to clip space with y flipped, so (0,0) is the window's top-left;
        // with W = 800, x = 400 lands at clip x 0.
        val proj = Matrix4f().setOrtho(0f, activeWindowW.toFloat(), activeWindowH.toFloat(), 0f, -1f, 1f)
        pBuf.clear()
        proj.get(pBuf)
        GL20.glUniformMatrix4fv(uProjectionLoc, false, pBuf)
        // The sampler reads texture unit 0, matching the unit activated below.
        GL20.glUniform1i(uTextureLoc, 0)

        GlStateManager._activeTexture(GL13.GL_TEXTURE0)
        GlStateManager._bindTexture(currentTextureId)

        GlStateManager._glBindVertexArray(vaoId)
        // Orphan-buffer pattern: re-specify storage before upload.
        GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, vboId)
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, (MAX_QUADS * VERTICES_PER_QUAD * FLOATS_PER_VERTEX * 4).toLong(), GL15.GL_STREAM_DRAW)
        GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, 0L, vBuf)
        // Six indices per quad, read from the element buffer that was recorded in the VAO during
        // setup.
        GL11.glDrawElements(GL11.GL_TRIANGLES, quadCount * INDICES_PER_QUAD, GL11.GL_UNSIGNED_INT, 0L)

        GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, 0)
        GlStateManager._glBindVertexArray(0)
        GlStateManager._glUseProgram(0)
        GlStateManager._bindTexture(0)

        RenderSystem.enableDepthTest()
        RenderSystem.enableCull()
        // Tells Minecraft's buffer uploader that its cached binding is stale, since this code
        // bound its own VAO and buffers.
        BufferUploader.invalidate()

        // Rewinding lets the next pushQuad write from the start; currentTextureId is kept, so
        // further quads with the same texture need no extra flush.
        vBuf.clear()
        quadCount = 0
    }

    /**
     * Builds the program, VAO, vertex buffer, index buffer and native buffers once. Any exception
     * marks setup as failed for good, and callers then skip drawing.
     */
    private fun ensureInit(): Boolean {
        if (initialized) return true
        if (initFailed) return false

        try {
            val vert = compileShader(GL20.GL_VERTEX_SHADER, VERTEX_SHADER)
            val frag = compileShader(GL20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER)
            val prog = GL20.glCreateProgram()
            GL20.glAttachShader(prog, vert)
            GL20.glAttachShader(prog, frag)
            // Locations are bound before linking so they match the indices passed to
            // ensureInitAttrib below.
            GL20.glBindAttribLocation(prog, 0, "aPos")
            GL20.glBindAttribLocation(prog, 1, "aLocalNorm")
            GL20.glBindAttribLocation(prog, 2, "aTexUv")
            GL20.glBindAttribLocation(prog, 3, "aRectSize")
            GL20.glBindAttribLocation(prog, 4, "aRadii")
            GL20.glBindAttribLocation(prog, 5, "aParams")
            GL20.glBindAttribLocation(prog, 6, "aColorTop")
            GL20.glBindAttribLocation(prog, 7, "aColorBot")
            GL20.glBindAttribLocation(prog, 8, "aBorderCol")
            GL20.glLinkProgram(prog)
            val linked = GL20.glGetProgrami(prog, GL20.GL_LINK_STATUS) != 0
            if (!linked) {
                val log = GL20.glGetProgramInfoLog(prog)
                GL20.glDeleteShader(vert)
                GL20.glDeleteShader(frag)
                GL20.glDeleteProgram(prog)
                throw IllegalStateException("HD UI shader link failed: $log")
            }
            // Shaders can be deleted once linked; the program keeps them until it is itself
            // deleted.
            GL20.glDeleteShader(vert)
            GL20.glDeleteShader(frag)
            programId = prog
            // Either lookup may return -1 if the linker dropped the uniform; GL ignores uniform
            // calls at location -1.
            uProjectionLoc = GL20.glGetUniformLocation(prog, "uProjection")
            uTextureLoc = GL20.glGetUniformLocation(prog, "uTexture")

            vaoId = GL30.glGenVertexArrays()
            vboId = GL15.glGenBuffers()
            eboId = GL15.glGenBuffers()

            // The element buffer binding and the attribute pointers are recorded in this VAO, so
            // flush only needs to bind the VAO.
            GlStateManager._glBindVertexArray(vaoId)

            GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, vboId)
            // Allocate VBO storage with no data; contents are uploaded on each flush.
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, (MAX_QUADS * VERTICES_PER_QUAD * FLOATS_PER_VERTEX * 4).toLong(), GL15.GL_STREAM_DRAW)

            // Pre-generate quad indices once — the layout never changes, only
            // vertex content does.
            val indices = MemoryUtil.memAllocInt(MAX_QUADS * INDICES_PER_QUAD)
            try {
                for (q in 0 until MAX_QUADS) {
                    // Quad q uses vertices 4q to 4q+3; for example q = 1 yields 4, 5, 6 and 6, 7,
                    // 4.
                    val base = q * VERTICES_PER_QUAD
                    indices.put(base + 0); indices.put(base + 1); indices.put(base + 2)
                    indices.put(base + 2); indices.put(base + 3); indices.put(base + 0)
                }
                indices.flip()
                GlStateManager._glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, eboId)
                GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indices, GL15.GL_STATIC_DRAW)
            } finally {
                // glBufferData copies the index data into GL, so the native staging memory is
                // freed right away, and also if the upload throws.
                MemoryUtil.memFree(indices)
            }

            // Offsets in floats follow the putVertex order: position 0, local 2, UV 4, size 6,
            // radii 8, params 12, top color 16, bottom color 20, border color 24.
            ensureInitAttrib(0, 2, 0)
            ensureInitAttrib(1, 2, 2)
            ensureInitAttrib(2, 2, 4)
            ensureInitAttrib(3, 2, 6)
            ensureInitAttrib(4, 4, 8)
            ensureInitAttrib(5, 4, 12)
            ensureInitAttrib(6, 4, 16)
            ensureInitAttrib(7, 4, 20)
            ensureInitAttrib(8, 4, 24)

            // The VAO is unbound before the array buffer, so the element binding stays recorded in
            // it.
            GlStateManager._glBindVertexArray(0)
            GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, 0)
            BufferUploader.invalidate()

            // Native buffers are allocated last, so initialized becomes true only once everything
            // flush needs exists.
            vertexBuffer = MemoryUtil.memAllocFloat(MAX_QUADS * VERTICES_PER_QUAD * FLOATS_PER_VERTEX)
            projBuffer = MemoryUtil.memAllocFloat(16)

            initialized = true
            return true
        } catch (t: Throwable) {
            initFailed = true
            CobblemonSmartphone.LOGGER.error("Failed to initialize HD UI shader", t)
            return false
        }
    }

    /**
     * Compiles one stage and returns its id; on failure the shader is deleted and its log is
     * thrown for ensureInit to catch.
     */
    private fun compileShader(type: Int, src: String): Int {
        val s = GL20.glCreateShader(type)
        GL20.glShaderSource(s, src)
        GL20.glCompileShader(s)
        if (GL20.glGetShaderi(s, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            val log = GL20.glGetShaderInfoLog(s)
            GL20.glDeleteShader(s)
            throw IllegalStateException("Shader compile error: $log")
        }
        return s
    }

    // Enables one float attribute of the interleaved vertex layout.
    private fun ensureInitAttrib(index: Int, size: Int, offsetFloats: Int) {
        GL20.glEnableVertexAttribArray(index)
        GL20.glVertexAttribPointer(index, size, GL11.GL_FLOAT, false, STRIDE_BYTES, offsetFloats * 4L)
    }

    /**
     * Passes every attribute through unchanged and only projects the position.
     */
    private val VERTEX_SHADER = """
        #version 150 core

        uniform mat4 uProjection;

        in vec2 aPos;
        in vec2 aLocalNorm;
        in vec2 aTexUv;
        in vec2 aRectSize;
        in vec4 aRadii;
        in vec4 aParams;
        in vec4 aColorTop;
        in vec4 aColorBot;
        in vec4 aBorderCol;

        out vec2 vLocalNorm;
        out vec2 vTexUv;
        out vec2 vRectSize;
        out vec4 vRadii;
        out vec4 vParams;
        out vec4 vColorTop;
        out vec4 vColorBot;
        out vec4 vBorderCol;

        void main() {
            gl_Position = uProjection * vec4(aPos, 0.0, 1.0);
            vLocalNorm = aLocalNorm;
            vTexUv = aTexUv;
            vRectSize = aRectSize;
            vRadii = aRadii;
            vParams = aParams;
            vColorTop = aColorTop;
            vColorBot = aColorBot;
            vBorderCol = aBorderCol;
        }
    """.trimIndent()

    /**
     * Picks a shape by mode: above 2.5 the texture alpha masks colorTop; above 1.5 a tinted
     * texture clipped to a rounded box with optional border; above 0.5 a shadow whose alpha falls
     * off as t squared over the softness band; otherwise a rounded box with a top-to-bottom
     * gradient and optional border. Edges are anti-aliased by smoothstep over ±0.65 px of the
     * signed distance, and the border band sits around distance -border.
     */
    private val FRAGMENT_SHADER = """
        #version 150 core

        uniform sampler2D uTexture;

        in vec2 vLocalNorm;
        in vec2 vTexUv;
        in vec2 vRectSize;
        in vec4 vRadii;
        in vec4 vParams;
        in vec4 vColorTop;
        in vec4 vColorBot;
        in vec4 vBorderCol;

        out vec4 fragColor;

        float sdRoundedBox(vec2 p, vec2 b, vec4 r) {
            vec2 topOrBot = (p.x > 0.0) ? vec2(r.y, r.z) : vec2(r.x, r.w);
            float rad = (p.y > 0.0) ? topOrBot.y : topOrBot.x;
            vec2 q = abs(p) - b + rad;
            return min(max(q.x, q.y), 0.0) + length(max(q, 0.0)) - rad;
        }

        void main() {
            float borderW = vParams.x;
            float softness = max(vParams.y, 0.001);
            float mode = vParams.z;

            if (mode > 2.5) {
                float coverage = texture(uTexture, vTexUv).a;
                if (coverage <= 0.002) discard;
                fragColor = vec4(vColorTop.rgb, vColorTop.a * coverage);
                return;
            }

            vec2 halfSize = vRectSize * 0.5;
            vec2 p = (vLocalNorm - 0.5) * vRectSize;
            float maxRad = min(halfSize.x, halfSize.y);
            vec4 radii = clamp(vRadii, vec4(0.0), vec4(maxRad));

            if (mode > 1.5) {
                vec4 tex = texture(uTexture, vTexUv) * vColorTop;
                if (max(max(radii.x, radii.y), max(radii.z, radii.w)) > 0.0 || borderW > 0.0) {
                    float d = sdRoundedBox(p, halfSize, radii);
                    float outerAlpha = 1.0 - smoothstep(-0.65, 0.65, d);
                    if (outerAlpha <= 0.001) discard;
                    if (borderW > 0.0) {
                        float borderMask = smoothstep(-borderW - 0.65, -borderW + 0.65, d);
                        tex = mix(tex, vBorderCol, borderMask);
                    }
                    fragColor = vec4(tex.rgb, tex.a * outerAlpha);
                } else {
                    fragColor = tex;
                }
                return;
            }

            if (mode > 0.5) {
                vec2 innerHalf = max(halfSize - vec2(softness), vec2(1.0));
                vec4 shadowRadii = clamp(vRadii, vec4(0.0), vec4(min(innerHalf.x, innerHalf.y)));
                float d = sdRoundedBox(p, innerHalf, shadowRadii);
                float t = clamp(1.0 - smoothstep(-softness * 0.35, softness, d), 0.0, 1.0);
                float alpha = vColorTop.a * (t * t);
                if (alpha <= 0.002) discard;
                fragColor = vec4(vColorTop.rgb, alpha);
                return;
            }

            float d = sdRoundedBox(p, halfSize, radii);
            float outerAlpha = 1.0 - smoothstep(-0.65, 0.65, d);
            if (outerAlpha <= 0.001) discard;

            vec4 fillCol = mix(vColorTop, vColorBot, clamp(vLocalNorm.y, 0.0, 1.0));
            if (borderW > 0.0) {
                float borderMask = smoothstep(-borderW - 0.65, -borderW + 0.65, d);
                if (fillCol.a <= 0.001) {
                    fillCol.rgb = vBorderCol.rgb;
                }
                vec4 col = mix(fillCol, vBorderCol, borderMask);
                fragColor = vec4(col.rgb, col.a * outerAlpha);
            } else {
                fragColor = vec4(fillCol.rgb, fillCol.a * outerAlpha);
            }
        }
    """.trimIndent()
}
