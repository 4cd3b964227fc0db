/*
 * Fetches one species from the server and lays out the chosen form. init registers a request id
 * with PokeInfoClientState, notes the start time and sends the packet. Each render polls for the
 * response until it arrives or ten seconds pass, then fills forms and errorKey. buildContent reads
 * forms at selectedForm to draw the header and sections. The form picker changes selectedForm,
 * which the next build uses. removed cancels the pending request when the screen goes away.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.client.PokeInfoClientState
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdAlign
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBackground
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBuilder
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdColorSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdIconAtlas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPhoneScreen
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdSizeSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdTextLayout
import com.selvomex.cobblemon_smartphone.client.ui.hd.SegmentedControlNode
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.RequestSpeciesDetailPacket
import com.selvomex.cobblemon_smartphone.network.packet.SpeciesDetailResponsePacket
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import com.selvomex.cobblemon_smartphone.util.PokeInfoDataProvider.SpeciesDetail
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.resources.language.I18n
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

/**
 * One species in PokeInfo: asks the server for the details of every form and shows the chosen
 * form's types, stats, abilities, evolutions, moves, spawns and breeding data. Back returns to
 * the list.
 */
class PokeInfoDetailScreen(
    color: SmartphoneColor,
    smartphoneStack: ItemStack?,
    private val speciesId: String,
    private val dex: Int,
) : HdPhoneScreen(color, smartphoneStack, Component.translatable("cobblemon_smartphone.screen.pokeinfo")) {
    /**
     * Stays -1 until init assigns a real id.
     */
    private var requestId = -1L
    private var requestStartedAt = 0L
    private var forms: List<SpeciesDetail> = emptyList()
    private var errorKey: String? = null
    /**
     * Stays true until a response or the timeout. After that, render no longer polls, so a late
     * reply is ignored.
     */
    private var loading = true
    /**
     * This is an index into forms. buildContent uses getOrNull, so an index out of range draws the
     * empty state instead of failing.
     */
    private var selectedForm = 0

    override fun init() {
        super.init()
        requestId = PokeInfoClientState.nextRequestId()
        // The id is registered before the packet is sent, so the reply can be matched to it.
        PokeInfoClientState.beginDetailRequest(requestId)
        requestStartedAt = System.currentTimeMillis()
        RequestSpeciesDetailPacket(requestId, speciesId).sendToServer()
    }

    override fun removed() {
        // Minecraft calls removed when another screen replaces this one, including Back. So the
        // request is dropped whenever the screen is left.
        PokeInfoClientState.cancelDetailRequest(requestId)
        super.removed()
    }

    override fun onBackPressed() {
        Minecraft.getInstance().setScreen(PokeInfoScreen(color, smartphoneStack))
    }

    override fun render(guiGraphics: GuiGraphics, mouseX: Int, mouseY: Int, delta: Float) {
        if (loading) {
            // The response is polled once per frame while loading.
            val response = PokeInfoClientState.consumeDetailResponse(requestId)
            if (response != null) {
                loading = false
                // Details are kept even for error statuses. With an empty list, buildContent shows
                // the error through the empty state.
                forms = response.details
                errorKey = when (response.status) {
                    SpeciesDetailResponsePacket.Status.SUCCESS -> null
                    SpeciesDetailResponsePacket.Status.NOT_FOUND -> "cobblemon_smartphone.pokeinfo.error.not_found"
                    SpeciesDetailResponsePacket.Status.RATE_LIMITED -> "cobblemon_smartphone.pokeinfo.error.rate_limited"
                    SpeciesDetailResponsePacket.Status.ERROR -> "cobblemon_smartphone.pokeinfo.error.server"
                }
            } else if (System.currentTimeMillis() - requestStartedAt >= REQUEST_TIMEOUT_MS) {
                loading = false
                errorKey = "cobblemon_smartphone.pokeinfo.error.timeout"
            }
        }
        super.render(guiGraphics, mouseX, mouseY, delta)
    }

    override fun buildContent(theme: SmartphoneTheme, b: HdBuilder) {
        // This is null while loading, after an error, or when the server sent no forms.
        val d = forms.getOrNull(selectedForm)
        // The dex number is zero-padded to three digits: species 25 named Pikachu gives "#025
        // Pikachu". Before data arrives, the header shows the dex passed to the constructor.
        b.appHeader(
            title = d?.let { "#${"%03d".format(it.dex)} ${it.name}" } ?: "#${"%03d".format(dex)}",
            subtitle = d?.selectedForm,
            icon = HdIconAtlas.Icon.SEARCH,
        )
        b.scroll(id = "pokeinfo_detail", gap = 6f, padding = HdPadding.symmetric(8f, 4f)) { s ->
            if (d == null) {
                // With no errorKey yet, the request is still pending, so the loading text is
                // shown.
                TrackerComponents.buildEmptyState(s, tr(errorKey ?: "cobblemon_smartphone.pokeinfo.loading_species"))
                return@scroll
            }
            s.row(gap = 8f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { top ->
                top.pokemonView(speciesId = d.speciesId, size = 56f)
                top.column(gap = 4f, width = HdSizeSpec.Weight(1f)) { info ->
                    info.row(gap = 4f) { types -> listOfNotNull(d.primaryType, d.secondaryType).forEach { typeChip(types, it) } }
                    info.text("${lang("height")}: ${d.height} m · ${lang("weight")}: ${d.weight} kg", 8f)
                }
            }
            // The picker appears only for species with more than one form. Option ids are list
            // indices as strings, and the picked id is parsed back into selectedForm.
            if (forms.size > 1) {
                s.segmentedControl(
                    options = forms.mapIndexed { i, f -> SegmentedControlNode.Option(i.toString(), f.selectedForm) },
                    selectedId = selectedForm.toString(),
                    onSelect = { selectedForm = it.toInt() },
                )
            }
            section(s, lang("stats")) { c ->
                val st = d.baseStats
                listOf("hp" to st.hp, "attack" to st.attack, "defence" to st.defence, "special_attack" to st.specialAttack,
                    "special_defence" to st.specialDefence, "speed" to st.speed).forEach { (key, v) ->
                    c.statBar(lang("stat.$key"), v.toFloat())
                }
                // The total is the sum of the six base stats. For example, 35+55+40+50+50+90 gives
                // 320.
                c.text("${lang("total")}: ${st.hp + st.attack + st.defence + st.specialAttack + st.specialDefence + st.speed}", 8.4f, weight = HdTextLayout.Weight.BOLD)
            }
            section(s, lang("abilities")) { c ->
                d.abilities.forEach { a ->
                    val name = a.name.replaceFirstChar { it.uppercase() } + if (a.isHidden) " (${lang("hidden")})" else ""
                    c.text(name, 8.8f, weight = HdTextLayout.Weight.BOLD)
                    // The description is shown only when the client has a translation for its key.
                    if (I18n.exists(a.descriptionKey)) c.text(tr(a.descriptionKey), 8f, wrap = true) { width = HdSizeSpec.Fill }
                }
            }
            section(s, lang("evolutions")) { c ->
                d.preEvolution?.let { c.text("${lang("evolves_from")}: ${it.replaceFirstChar { ch -> ch.uppercase() }}", 8.4f) }
                d.evolutions.forEach { evo ->
                    val how = evo.methods.joinToString(", ") { Component.translatable(it.key, *it.args.toTypedArray()).string }
                    c.text("→ ${evo.targetName}" + if (how.isEmpty()) "" else " ($how)", 8.4f, wrap = true) { width = HdSizeSpec.Fill }
                }
                // The no-evolutions line appears only when there is neither a pre-evolution nor
                // any evolution.
                if (d.preEvolution == null && d.evolutions.isEmpty()) c.text(lang("no_evolutions"), 8.4f)
            }
            section(s, lang("moves")) { c ->
                d.moves.forEach { m ->
                    c.row(gap = 4f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { r ->
                        r.text(if (m.method == "level_up") "Lv ${m.level}" else m.method.uppercase(), 7.6f) { width = HdSizeSpec.Fixed(34f) }
                        r.text(m.name, 8.4f, weight = HdTextLayout.Weight.BOLD) { width = HdSizeSpec.Weight(1f) }
                        typeChip(r, m.type)
                        r.text("${m.category} ${m.power} / ${m.accuracy}%", 7.6f)
                    }
                }
            }
            section(s, lang("spawns")) { c ->
                if (d.spawnEntries.isEmpty()) c.text(lang("no_spawns"), 8.4f)
                d.spawnEntries.forEach { sp ->
                    val biomes = sp.biomes.joinToString(", ") { Component.translatableWithFallback("biome.${it.replace(':', '.')}", it).string }
                    c.text("$biomes · Lv ${sp.minLevel}-${sp.maxLevel} · ${lang("weight_spawn")} ${sp.weight}", 8f, wrap = true) { width = HdSizeSpec.Fill }
                }
            }
            section(s, lang("breeding")) { c ->
                val gender = if (d.maleRatio < 0) lang("genderless") else "♂ ${(d.maleRatio * 100).toInt()}% ♀ ${100 - (d.maleRatio * 100).toInt()}%"
                listOf(
                    lang("catch_rate") to d.catchRate.toString(), lang("base_exp") to d.baseExp.toString(),
                    lang("growth_rate") to d.growthRate, lang("friendship") to d.baseFriendship.toString(),
                    lang("egg_groups") to d.eggGroups.joinToString(", "), lang("egg_cycles") to d.eggCycles.toString(),
                    lang("gender") to gender,
                ).forEach { (k, v) -> c.text("$k: $v", 8f) }
            }
        }
    }

    /**
     * Each section is a bordered surface card with a bold title in the primary colour, followed by
     * whatever the body lambda adds.
     */
    private fun section(b: HdBuilder, title: String, body: (HdBuilder) -> Unit) {
        b.column(
            gap = 3f,
            padding = HdPadding.all(6f),
            width = HdSizeSpec.Fill,
            background = HdBackground(HdColorSpec.Token("surface"), radius = 8f, borderWidth = 1f, borderColor = HdColorSpec.Token("primary_border")),
        ) { c ->
            c.text(title, 9.4f, weight = HdTextLayout.Weight.BOLD, color = HdColorSpec.Token("primary"))
            body(c)
        }
    }

    /**
     * The chip background comes from typeColor. The label uses Cobblemon's type translation if it
     * exists, else the type with a capital first letter.
     */
    private fun typeChip(b: HdBuilder, type: String) {
        b.row(padding = HdPadding.symmetric(5f, 1.5f), background = HdBackground(HdColorSpec.Fixed(typeColor(type)), radius = 4f)) { chip ->
            val key = "cobblemon.type.${type.lowercase()}"
            chip.text(if (I18n.exists(key)) tr(key) else type.replaceFirstChar { it.uppercase() }, 7.4f,
                weight = HdTextLayout.Weight.BOLD, color = HdColorSpec.Fixed(0xFFFFFFFF.toInt()))
        }
    }

    private fun tr(key: String) = Component.translatable(key).string

    private fun lang(key: String) = tr("cobblemon_smartphone.pokeinfo.$key")

    companion object {
        // Ten seconds, measured from init, before a missing reply counts as a timeout.
        private const val REQUEST_TIMEOUT_MS = 10_000L

        // Keys are lower case. typeColor lower-cases its argument before the lookup, so "Fire" and
        // "FIRE" both match.
        private val TYPE_COLORS = mapOf(
            "normal" to 0xFFA8A77A, "fire" to 0xFFEE8130, "water" to 0xFF6390F0, "electric" to 0xFFF7D02C,
            "grass" to 0xFF7AC74C, "ice" to 0xFF96D9D6, "fighting" to 0xFFC22E28, "poison" to 0xFFA33EA1,
            "ground" to 0xFFE2BF65, "flying" to 0xFFA98FF3, "psychic" to 0xFFF95587, "bug" to 0xFFA6B91A,
            "rock" to 0xFFB6A136, "ghost" to 0xFF735797, "dragon" to 0xFF6F35FC, "dark" to 0xFF705746,
            "steel" to 0xFFB7B7CE, "fairy" to 0xFFD685AD,
        )

        /** The ARGB colour of a Pokémon type (by name, any case); grey for an unknown one. */
        fun typeColor(type: String): Int = (TYPE_COLORS[type.lowercase()] ?: 0xFF777777).toInt()
    }
}
