package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.selvomex.cobblemon_smartphone.client.gui.PlayerHeads

import java.util.UUID

/**
 * 2D player head with a border. Measures as [sizeDp] square; when drawn
 * it fills the largest square that fits the assigned bounds, centered.
 */
class PlayerAvatarNode(
    uuid: UUID,
    playerName: String,
    skinUrl: String? = null,
    /** Overall square size of the avatar. */
    sizeDp: Float = 26f,
    /** Border thickness in dp. */
    borderWidth: Float = 1.1f,
    borderColor: HdColorSpec = HdColorSpec.Token("primary")
) : HdNode() {
    var uuid: UUID = uuid
    var playerName: String = playerName
    var skinUrl: String? = skinUrl
    var sizeDp: Float = sizeDp
    var borderWidth: Float = borderWidth
    var borderColor: HdColorSpec = borderColor

    /**
     * Padding is not added here; the reported size is the content square only.
     */
    override fun measureContent(ctx: HdMeasureContext, availContentW: Float, availContentH: Float): Pair<Float, Float> =
        sizeDp to sizeDp

    override fun renderContent(rc: HdRenderContext) {
        val inner = bounds.inset(padding)
        // The head uses the smaller side so it stays square when the assigned bounds are not, e.g.
        // 40x26 draws a 26 dp head with 7 dp on each side.
        val s = kotlin.math.min(inner.width, inner.height)
        val dx = inner.x + (inner.width - s) * 0.5f
        val dy = inner.y + (inner.height - s) * 0.5f
        rc.canvas.playerAvatar(
            PlayerHeads.skinFor(uuid, playerName, skinUrl),
            dx, dy, s, borderWidth, borderColor.resolve(rc.colors)
        )
    }
}
