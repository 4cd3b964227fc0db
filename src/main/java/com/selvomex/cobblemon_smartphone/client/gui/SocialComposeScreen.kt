/*
 * Composes a post or a direct message and sends it as one request, then waits for the server's
 * verdict. init restores the draft text into the input and takes any photo SocialPhotoClient has
 * waiting for this screen. buildContent lays out the text input, the party picker and the photo
 * card, plus the poll card for posts. send picks SendDmPacket or CreatePostPacket and remembers
 * the request id. Each render, consumeResult polls SocialMutationState for that id; success leaves
 * the screen, and failure shows a toast and lets Send be pressed again. Opening the camera hands
 * over a ComposeDraft with the current text and DM target.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.selvomex.cobblemon_smartphone.client.social.SocialClientSession
import com.selvomex.cobblemon_smartphone.client.social.SocialMutationState
import com.selvomex.cobblemon_smartphone.client.social.SocialPhotoClient
import com.selvomex.cobblemon_smartphone.client.ui.hd.ButtonNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdAlign
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBackground
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBuilder
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdColorSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdIconAtlas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPhoneScreen
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdSizeSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdStateStore
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdTextLayout
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.CreatePostPacket
import com.selvomex.cobblemon_smartphone.network.packet.SendDmPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialMutationResultPacket
import com.selvomex.cobblemon_smartphone.social.PokemonAttachment
import com.selvomex.cobblemon_smartphone.social.SocialData
import com.selvomex.cobblemon_smartphone.social.SocialPhotoRef
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import java.util.UUID

/**
 * Writes a post, or with [dmTargetUuid] a direct message: text, optionally a party Pokémon (showing
 * the details the author picks) and a photo taken with the selfie camera; a post may also carry a
 * poll. The server's answer closes the screen or says why it refused.
 */
class SocialComposeScreen(
    color: SmartphoneColor,
    smartphoneStack: ItemStack? = null,
    private val draft: String = "",
    private val dmTargetUuid: UUID? = null,
    private val dmTargetName: String? = null,
) : HdPhoneScreen(color, smartphoneStack, Component.literal("Compose")) {
    /**
     * Compose uses the large viewport.
     */
    override val viewportMode: HdPhoneScreen.ViewportMode = HdPhoneScreen.ViewportMode.Large

    /**
     * -1 means no Pokémon is attached. Otherwise it holds a party index from 0 to 5.
     */
    private var partySlot = -1
    /**
     * This is a bit mask of the Pokémon details to share, starting with all of them.
     */
    private var details = PokemonAttachment.ALL_DETAILS
    private var photo: SocialPhotoRef? = null
    private var withPoll = false
    /**
     * Non-null while a request awaits its answer. It disables Send and makes send return early.
     */
    private var pendingRequestId: Long? = null
    private val modelState = FloatingState()

    private val isDm: Boolean get() = dmTargetUuid != null

    override fun init() {
        super.init()
        // The draft puts text back into the input, for example when the camera returns to compose.
        stateStore.input(INPUT_TEXT, draft)
        // A waiting photo replaces the current one. With none waiting, photo keeps its value.
        SocialPhotoClient.takeComposedPhoto()?.let { photo = it }
    }

    override fun onBackPressed() {
        val target = dmTargetUuid
        // Back goes to the DM thread with the target, or to the feed for posts. A successful send
        // uses the same path.
        Minecraft.getInstance().setScreen(
            if (target != null) DmThreadScreen(color, smartphoneStack, target, dmTargetName ?: "")
            else SocialScreen(color, smartphoneStack)
        )
    }

    override fun render(guiGraphics: GuiGraphics, mouseX: Int, mouseY: Int, delta: Float) {
        // The result is consumed before drawing, so this frame's layout already sees
        // pendingRequestId cleared.
        consumeResult()
        super.render(guiGraphics, mouseX, mouseY, delta)
    }

    override fun buildContent(theme: SmartphoneTheme, builder: HdBuilder) {
        val caps = SocialClientSession.capabilities
        builder.appHeader(
            title = if (isDm) dmTargetName ?: "" else Component.translatable("cobblemon_smartphone.tooltip.social_new_post").string,
            subtitle = if (isDm) SocialComponents.lang("tab_dms") else null,
            icon = if (isDm) HdIconAtlas.Icon.MESSAGE else HdIconAtlas.Icon.EDIT,
        )
        builder.scroll(id = "compose_scroll", gap = 7f, padding = HdPadding.symmetric(7f, 6f)) { sb ->
            sb.textInput(
                inputId = INPUT_TEXT,
                placeholder = SocialComponents.lang(if (isDm) "send" else "status_placeholder"),
                maxLength = if (isDm) caps.maxMessageLength else caps.maxPostLength,
                multiline = true,
                showCounter = true,
            ) { width = HdSizeSpec.Fill }
            buildPartyPicker(sb)
            buildPhoto(sb)
            // Only posts can carry a poll.
            if (!isDm) buildPoll(sb)
        }
        builder.row(gap = 6f, padding = HdPadding.symmetric(7f, 6f), width = HdSizeSpec.Fill) { rb ->
            rb.button(SocialComponents.lang("cancel"), variant = ButtonNode.Variant.SURFACE) {
                width = HdSizeSpec.Weight(1f)
                onClick = { playClickSound(); onBackPressed() }
            }
            // Send stays disabled until the pending request's result has been consumed.
            rb.button(SocialComponents.lang("send"), HdIconAtlas.Icon.SEND, enabled = pendingRequestId == null) {
                width = HdSizeSpec.Weight(1f)
                tooltip = Component.translatable("cobblemon_smartphone.tooltip.social_send").string
                onClick = { send() }
            }
        }
    }

    private fun buildPartyPicker(sb: HdBuilder) {
        sb.card(gap = 5f, padding = HdPadding.all(8f)) { card ->
            card.text(SocialComponents.lang("attach_pokemon"), 8.4f, HdTextLayout.Weight.BOLD, HdColorSpec.Token("primary"))
            val party = CobblemonClient.storage.party.slots
            card.grid(3, 5f, 5f, width = HdSizeSpec.Fill) { grid ->
                for (index in 0 until 6) {
                    val mon = party.getOrNull(index)
                    val selected = partySlot == index
                    grid.column(
                        2f, HdAlign.CENTER, HdAlign.CENTER, HdPadding.all(4f), HdSizeSpec.Fill,
                        background = HdBackground(
                            if (selected) HdColorSpec.Token("primary", 0.18f) else HdColorSpec.Token("surface_alt"),
                            radius = 8f,
                            borderWidth = if (selected) 1.2f else 0.7f,
                            borderColor = if (selected) HdColorSpec.Token("primary") else HdColorSpec.Token("primary_border"),
                        ),
                    ) { tile ->
                        if (mon != null) {
                            // Clicking the selected tile clears the choice. Clicking any other
                            // tile selects its index.
                            onClick = { playClickSound(); partySlot = if (selected) -1 else index }
                            tile.pokemonView(mon.species.resourceIdentifier.toString(), mon.aspects, 30f, modelState)
                            tile.text(mon.nickname?.string ?: mon.species.name, 7.2f, HdTextLayout.Weight.BOLD,
                                HdColorSpec.Token("text_dark"), align = HdAlign.CENTER) { width = HdSizeSpec.Fill }
                        } else {
                            tile.text("-", 9f, color = HdColorSpec.Token("text_dark_muted"))
                        }
                    }
                }
            }
            // The detail checkboxes appear only once a Pokémon is picked.
            if (partySlot >= 0) {
                card.flowRow { fr ->
                    for ((bit, key) in DETAILS) {
                        fr.checkbox(SocialComponents.lang(key), details and bit != 0, onToggle = { on ->
                            details = if (on) details or bit else details and bit.inv()
                        })
                    }
                }
            }
        }
    }

    private fun buildPhoto(sb: HdBuilder) {
        sb.card(gap = 5f, padding = HdPadding.all(8f)) { card ->
            val current = photo
            if (current == null) {
                // With no photo, the button opens the camera. The ComposeDraft carries the current
                // text and DM target.
                card.button(SocialComponents.lang("photos_tab"), HdIconAtlas.Icon.IMAGE, ButtonNode.Variant.SURFACE) {
                    width = HdSizeSpec.Fill
                    onClick = {
                        playClickSound()
                        SocialPhotoClient.startCamera(SocialPhotoClient.ComposeDraft(
                            color, smartphoneStack, stateStore.getInputText(INPUT_TEXT), dmTargetUuid, dmTargetName))
                    }
                }
                return@card
            }
            card.row(gap = 6f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { row ->
                val tex = SocialPhotoClient.texture(current.id)
                if (tex != null) {
                    // The photo is scaled to fit 120×68 with its aspect ratio kept: 1920×1080
                    // gives a scale of min(0.0625, 0.063) = 0.0625, or 120×67.5. coerceAtLeast(1)
                    // avoids dividing by a zero size.
                    val scale = minOf(120f / current.width.coerceAtLeast(1), 68f / current.height.coerceAtLeast(1))
                    row.image(tex, current.width * scale, current.height * scale, radius = 6f)
                } else {
                    // Until the texture is loaded, the photo is requested again on every build,
                    // and an icon stands in for it.
                    SocialPhotoClient.request(current.id)
                    row.icon(HdIconAtlas.Icon.IMAGE, 16f, HdColorSpec.Token("primary"))
                }
                row.text("${current.width}×${current.height}", 8f, color = HdColorSpec.Token("text_dark_muted")) { width = HdSizeSpec.Weight(1f) }
                row.button(icon = HdIconAtlas.Icon.TRASH, variant = ButtonNode.Variant.GHOST) {
                    tooltip = Component.translatable("cobblemon_smartphone.tooltip.social_delete").string
                    // The trash button only drops the photo from this draft.
                    onClick = { playClickSound(); photo = null }
                }
            }
        }
    }

    private fun buildPoll(sb: HdBuilder) {
        sb.card(gap = 5f, padding = HdPadding.all(8f)) { card ->
            card.switch(SocialComponents.lang("poll_votes"), withPoll, onToggle = { withPoll = it })
            // The question and option inputs exist only while the poll switch is on.
            if (!withPoll) return@card
            card.textInput(INPUT_QUESTION, placeholder = "?", maxLength = SocialData.MAX_POLL_QUESTION_LENGTH) { width = HdSizeSpec.Fill }
            for (i in 0 until POLL_OPTIONS) {
                card.textInput("$INPUT_OPTION$i", placeholder = "${i + 1}.", maxLength = SocialData.MAX_POLL_OPTION_LENGTH) { width = HdSizeSpec.Fill }
            }
        }
    }

    private fun send() {
        // A second press while waiting does nothing.
        if (pendingRequestId != null) return
        playClickSound()
        val text = stateStore.getInputText(INPUT_TEXT).trim()
        val requestId = SocialMutationState.nextRequestId()
        pendingRequestId = requestId
        val target = dmTargetUuid
        if (target != null) {
            // A DM never carries a poll. partySlot and details are sent as they are, including -1
            // for no Pokémon.
            SendDmPacket(requestId, target, text, partySlot, details, photo).sendToServer()
        } else {
            // Options are trimmed and blanks dropped. Inputs "A", "", " B" and "" give ["A", "B"].
            // With the poll off, an empty question and an empty list are sent.
            val options = if (withPoll) (0 until POLL_OPTIONS).map { stateStore.getInputText("$INPUT_OPTION$it").trim() }.filter { it.isNotEmpty() } else emptyList()
            val question = if (withPoll) stateStore.getInputText(INPUT_QUESTION).trim() else ""
            CreatePostPacket(requestId, text, partySlot, details, photo, question, options).sendToServer()
        }
    }

    private fun consumeResult() {
        // Nothing happens when no request is pending, or when its result has not arrived yet.
        val requestId = pendingRequestId ?: return
        val result = SocialMutationState.consume(requestId) ?: return
        // Clearing the id re-enables Send, whatever the status.
        pendingRequestId = null
        if (result == SocialMutationResultPacket.Status.SUCCESS) {
            onBackPressed()
        } else {
            // The status name is lower-cased into the message key, so a status FOO reads
            // message.nbp.social.result.foo.
            showToast(Component.translatable("message.nbp.social.result.${result.name.lowercase()}").string, HdStateStore.ToastKind.ERROR)
        }
    }

    companion object {
        private const val INPUT_TEXT = "compose_text"
        private const val INPUT_QUESTION = "compose_poll_question"
        private const val INPUT_OPTION = "compose_poll_option_"
        /**
         * Four option inputs, with ids compose_poll_option_0 to compose_poll_option_3.
         */
        private const val POLL_OPTIONS = 4
        /**
         * Each pair is a detail bit and the lang key of its checkbox, drawn in this order.
         */
        private val DETAILS = listOf(
            PokemonAttachment.DETAIL_IVS to "ivs",
            PokemonAttachment.DETAIL_EVS to "evs",
            PokemonAttachment.DETAIL_ABILITY to "ability",
            PokemonAttachment.DETAIL_NATURE to "nature",
        )
    }
}
