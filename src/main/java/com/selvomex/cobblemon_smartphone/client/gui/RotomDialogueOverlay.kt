package com.selvomex.cobblemon_smartphone.client.gui

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.mojang.blaze3d.systems.RenderSystem
import com.selvomex.cobblemon_smartphone.client.RotomDialogueClientState
import com.selvomex.cobblemon_smartphone.client.RotomScannerClientState
import com.selvomex.cobblemon_smartphone.client.keybind.SmartphoneKeybinds
import com.selvomex.cobblemon_smartphone.util.PokeInfoDataProvider
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import org.joml.Quaternionf
import kotlin.math.sin

/**
 * Rotom dialogue overlay.
 * Displays Rotom's PokeInfo curiosity fact with pokemon profile model
 * rendered in a GUI-border frame linked to the HUD.
 */
object RotomDialogueOverlay {

    private const val BOX_WIDTH = 236
    private const val PADDING = 7
    private const val TOP_BAR_HEIGHT = 15
    private const val TEXT_SCALE = 0.85f
    private const val MODEL_BOX_SIZE = 54

    private val posableState = FloatingState()

    /**
     * Local species resolution with several fallbacks; the result is cached on the dialogue.
     */
    private fun resolvePokemonModel(
        dialogue: RotomDialogueClientState.ActiveDialogue
    ): RenderablePokemon? {
        // A non-null cached model returns at once, but a null result is stored as null too, so a
        // failed lookup runs the whole fallback chain again on every frame.
        if (dialogue.cachedModel != null) return dialogue.cachedModel

        var species: Species? = null

        // 1) Exact lookup by modern identifier
        ResourceLocation.tryParse(dialogue.speciesName)?.let { id ->
            species = PokemonSpecies.getByIdentifier(id)
        }

        // 2) Fall back to exact name match
        if (species == null) {
            // "cobblemon:bulbasaur" and "bulbasaur" both reduce to "bulbasaur" here; a name
            // without ':' passes through whole, only lowercased.
            val nameOnly = dialogue.speciesName.substringAfter(':').lowercase()
            species = PokemonSpecies.getByName(nameOnly)
        }

        // 3) Local Provider lookup fallback
        if (species == null) {
            species = PokeInfoDataProvider.findSpecies(dialogue.speciesName)
        }

        // 4) Final manual scan over all registered species
        if (species == null) {
            species = PokemonSpecies.species.find { s ->
                s.resourceIdentifier.toString().equals(dialogue.speciesName, true) ||
                s.resourceIdentifier.path.equals(dialogue.speciesName, true) ||
                s.name.equals(dialogue.speciesName, true) ||
                s.showdownId().equals(dialogue.speciesName, true)
            }
        }

        // 5) Check PokeInfo Dex ID (national Dex number) if names failed
        if (species == null && dialogue.nationalDexId > 0) {
            // Só quando o nome não é um identificador válido ou está no namespace "cobblemon"
            val hasNamespace = ResourceLocation.tryParse(dialogue.speciesName) != null
            // The dex-number fallback only runs when the name does not parse as an identifier or
            // sits in the "cobblemon" namespace, so an entry from another namespace cannot be
            // swapped for a species that shares its dex number.
            if (!hasNamespace || ResourceLocation.tryParse(dialogue.speciesName)?.namespace == "cobblemon") {
                val byDex = PokemonSpecies.getByPokedexNumber(dialogue.nationalDexId)
                    ?: PokemonSpecies.species.find { it.nationalPokedexNumber == dialogue.nationalDexId }
                // Matching the dex number alone is not enough: the species path must also equal
                // the name after ':', unless the name is blank, where the number is the only clue.
                if (byDex != null && (byDex.resourceIdentifier.path.equals(dialogue.speciesName.substringAfter(':'), true) || dialogue.speciesName.isBlank())) {
                    species = byDex
                }
            }
        }

        // The model is built with an empty aspect set, so it always shows the species' base look.
        val resolved = species?.let { RenderablePokemon(it, emptySet()) }
        dialogue.cachedModel = resolved
        return resolved
    }

    fun render(guiGraphics: GuiGraphics) {
        if (!RotomScannerClientState.clientConfig.enableRotom) return

        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        val dialogue = RotomDialogueClientState.getActiveDialogue(player.uuid) ?: return

        val window = mc.window
        val screenWidth = window.guiScaledWidth
        val font = mc.font

        val elapsedMs = dialogue.getElapsedMs()
        val maxDurationMs = dialogue.maxDurationMs
        val remainingMs = maxDurationMs - elapsedMs
        val dismissProg = dialogue.getDismissProgress()

        // ======== Fade / Animation Interpolations ========
        val fadeInNorm = (elapsedMs / 180f).coerceIn(0f, 1f)
        val alphaNorm = when {
            dialogue.isDismissing -> (1f - dismissProg).coerceIn(0f, 1f)
            // The last 400 ms fade out linearly. At 200 ms left, alpha is 0.5. Dismissal takes
            // priority over this, and fade-in applies only outside both windows.
            remainingMs < 400 -> (remainingMs / 400f).coerceIn(0f, 1f)
            else -> fadeInNorm
        }

        // Once time runs out on a dialogue that is not already dismissing, it is dismissed here
        // and the frame draws nothing. A fade that only dropped alpha to the floor returns without
        // dismissing.
        if (alphaNorm <= 0.01f || (elapsedMs >= maxDurationMs && !dialogue.isDismissing)) {
            if (elapsedMs >= maxDurationMs) {
                RotomDialogueClientState.dismissLocalDialogue()
            }
            return
        }

        val isEn = !dialogue.language.equals("pt", ignoreCase = true)
        val isBrief = dialogue.isBriefMode
        // Largura dinâmica: painel estreito no modo breve, painel completo no modo detalhado
        val currentBoxWidth = if (isBrief) 148 else BOX_WIDTH
        val invScale = 1f / TEXT_SCALE
        // The wrap width is measured before scaling, so 222 / 0.85 ≈ 261 font units fill about 222
        // screen pixels of the scaled text.
        val maxTextWidth = (222 * invScale).toInt()
        val fullText = dialogue.curiosityText
        val totalChars = fullText.length
        
        // Rolagem dinâmica de texto (velocidade de digitação: 22ms por caractere)
        val visibleChars = if (isBrief) totalChars else ((elapsedMs / 22L).toInt()).coerceIn(0, totalChars)
        val textToRender = if (isBrief) "" else fullText.substring(0, visibleChars)
        val formattedText = Component.literal(textToRender)
        val lines = if (isBrief) emptyList() else font.split(formattedText, maxTextWidth)

        val scaledLineSpacing = (font.lineHeight + 2) * TEXT_SCALE
        val textHeight = (lines.size * scaledLineSpacing).toInt()

        // Cálculo automático de altura do painel para acomodar o texto
        val totalBoxHeight = if (isBrief) {
            MODEL_BOX_SIZE  // 54px — alinhado ao modelo
        } else {
            // Height is the top bar, padding, wrapped text and 13 px for the hint row. With 3
            // lines, textHeight = (3 * 11 * 0.85).toInt() = 28 if lineHeight is 9, which gives 15
            // + 7 + 28 + 13 = 63.
            TOP_BAR_HEIGHT + PADDING + textHeight + 13
        }

        // Smooth slide-out animation accelerating right
        val slideOutX = (dismissProg * dismissProg * 140f).toInt()
        // The slide is quadratic in dismiss progress, so it starts slowly. At progress 0.5 it is
        // 35 px, and at 1.0 it is 140 px to the right.
        val boxX = screenWidth - currentBoxWidth - 14 + slideOutX

        // Subtle rise-up animation while fading in
        val popOffset = (1f - fadeInNorm) * 6f
        // The panel starts 6 px lower and rises to y = 16 as the fade-in finishes. The floor of 8
        // never binds at these values.
        val boxY = (16 + popOffset).toInt().coerceAtLeast(8)

        val alphaInt = (alphaNorm * 255).toInt().coerceIn(0, 255)
        val bgAlpha = (alphaNorm * 0x90).toInt().coerceIn(0, 255)
        val borderAlpha = (alphaNorm * 0xFF).toInt().coerceIn(0, 255)

        // ======== Color Palette ========
        val colorShadow = (alphaNorm * 0x35).toInt() shl 24
        // ARGB colours: the alpha byte goes in bits 24–31 and the RGB constant fills the low 24
        // bits.
        val colorBg = (bgAlpha shl 24) or 0x091424
        val colorBorder = (borderAlpha shl 24) or 0x00E5FF // Neon Cyan
        val colorTopAccent = (borderAlpha shl 24) or 0xFFA000 // Pokémon Golden yellow

        // ======== Pokemon Model Canvas & Bridge ========
        val modelBoxSize = MODEL_BOX_SIZE
        val modelBoxX = boxX - modelBoxSize - 4
        val modelBoxY = boxY

        // Draw Drop Shadow for Model Box
        guiGraphics.fill(modelBoxX + 3, modelBoxY + 3, modelBoxX + modelBoxSize + 3, modelBoxY + modelBoxSize + 3, colorShadow)
        // Draw pulsing tech connector bridge linking model frame to UI panel
        val bridgeX1 = modelBoxX + modelBoxSize
        val bridgeX2 = boxX
        val bridgeY1 = boxY + 14
        val bridgeY2 = boxY + 34

        // Sombra suave no conector
        guiGraphics.fill(bridgeX1, bridgeY1 + 2, bridgeX2, bridgeY2 + 2, colorShadow)
        guiGraphics.fill(bridgeX1, bridgeY1, bridgeX2, bridgeY2, colorBg)
        guiGraphics.fill(bridgeX1, bridgeY1, bridgeX2, bridgeY1 + 1, colorBorder)
        guiGraphics.fill(bridgeX1, bridgeY2 - 1, bridgeX2, bridgeY2, colorBorder)

        // Bridge pulsing neon cyan data-light!
        val pulseAlpha = ((Math.sin(elapsedMs * 0.008) * 0.5 + 0.5) * borderAlpha).toInt().coerceIn(0, 255)
        guiGraphics.fill(bridgeX1, bridgeY1 + 8, bridgeX2, bridgeY1 + 10, (pulseAlpha shl 24) or 0x00E5FF)

        // Glass background for the Model container
        guiGraphics.fill(modelBoxX, modelBoxY, modelBoxX + modelBoxSize, modelBoxY + modelBoxSize, colorBg)
        // Glowing thin outline for model box
        guiGraphics.renderOutline(modelBoxX, modelBoxY, modelBoxSize, modelBoxSize, colorBorder)

        // Thin golden accent bar on the model box
        guiGraphics.fill(modelBoxX + 1, modelBoxY + 1, modelBoxX + modelBoxSize - 1, modelBoxY + 3, colorTopAccent)

        // Subtle cyan neon base glow under Pokémon!
        guiGraphics.fill(modelBoxX + 8, modelBoxY + modelBoxSize - 6, modelBoxX + modelBoxSize - 8, modelBoxY + modelBoxSize - 4, (borderAlpha shl 24) or 0x00E5FF)
        // The constant's top byte 0x40 is OR-ed with the computed alpha byte, so the result's
        // alpha is at least 0x40 even while fading.
        guiGraphics.fill(modelBoxX + 14, modelBoxY + modelBoxSize - 8, modelBoxX + modelBoxSize - 14, modelBoxY + modelBoxSize - 6, (alphaInt shl 24) or 0x4000E5FF)

        // Render 3D Pokemon model with dynamic Y-axis rotation
        val model = resolvePokemonModel(dialogue)
        if (model != null) {
            val matrices = guiGraphics.pose()
            // Força a renderização imediata do GUI antes de alterar o estado global de Profundidade (Depth)
            guiGraphics.flush()
            
            // Permite calcular Z-index de profundidade entre o modelo 3D e os pixels do GUI
            RenderSystem.enableDepthTest()
            
            matrices.pushPose()

            val centerX = modelBoxX + modelBoxSize / 2.0
            val centerY = modelBoxY + 7.0
            // The model is pushed to z = 50 so that, with depth testing on, it is drawn in front
            // of the frame drawn at z = 0.
            matrices.translate(centerX, centerY, 50.0)

            // Floating rotational spin (smoothly oscillating left to right)
            val rotAngle = 25f + (sin(elapsedMs * 0.0022) * 25.0).toFloat()
            val rotation = Quaternionf().rotateY(Math.toRadians(rotAngle.toDouble()).toFloat())

            // Escala do modelo 19f para preencher a moldura
            drawProfilePokemon(model, matrices, rotation, PoseType.PROFILE, posableState, 0f, 19f)
            matrices.popPose()
            
            // Força o flush para que o modelo empilhe na ordem correta (acima da moldura de container e da ponte)
            guiGraphics.flush()
            // A second flush commits the model while depth testing is still on. Depth testing is
            // then switched off so the panel drawn after it behaves as flat GUI.
            RenderSystem.disableDepthTest()
        }

        // ======== Main GUI Panel ========
        // Drop Shadow
        guiGraphics.fill(boxX + 3, boxY + 3, boxX + currentBoxWidth + 3, boxY + totalBoxHeight + 3, colorShadow)
        // Glass Background
        guiGraphics.fill(boxX, boxY, boxX + currentBoxWidth, boxY + totalBoxHeight, colorBg)
        // Draw HUD border
        guiGraphics.renderOutline(boxX, boxY, currentBoxWidth, totalBoxHeight, colorBorder)
        // Separation Bar at top
        guiGraphics.fill(boxX + 1, boxY + 1, boxX + currentBoxWidth - 1, boxY + 3, colorTopAccent)

        // ======== Speech Bubble Tail ========
        val tailX = boxX + currentBoxWidth - 24
        val tailY = boxY
        for (i in 0 until 8) {
            // Eight 2×1 steps rise diagonally from the panel's top edge, making a tail 8 px tall.
            guiGraphics.fill(tailX + i, tailY - i, tailX + i + 2, tailY - i + 1, colorBorder)
        }

        // ======== Dismiss Hint ========
        val keyName = SmartphoneKeybinds.DISMISS_DIALOGUE.translatedKeyMessage.string
            .uppercase()
            .ifBlank { "Y" }
        val hint = if (isEn) "§8[$keyName to close]§r" else "§8[$keyName para fechar]§r"

        // Linha separadora entre elementos
        val dividerColor = (borderAlpha shl 24) or 0x1A4060

        val icon = "§6⚡§r "

        if (isBrief) {
            // ==== MODO BREVE: hierarquia minimalista — dex #, nome, status ====
            val dexPrefix = if (dialogue.pokedexNumber.isNotBlank()) "§b${dialogue.pokedexNumber}§r" else ""

            // Linha 1: título + dex number
            val headerTitle = if (dexPrefix.isNotBlank())
                "${icon}§e§lRotom Dex §8• $dexPrefix"
            else
                "${icon}§e§lRotom Dex"
            // White (-1) is only a base colour; the § codes in the string set each segment's
            // colour.
            guiGraphics.drawString(font, headerTitle, boxX + PADDING, boxY + 5, -1, false)

            // Divisor
            guiGraphics.fill(boxX + PADDING, boxY + TOP_BAR_HEIGHT + 1, boxX + currentBoxWidth - PADDING, boxY + TOP_BAR_HEIGHT + 2, dividerColor)

            // Linha 2: nome da espécie — bold, realçado
            guiGraphics.drawString(font, "§f§l${dialogue.curiosityTitle}", boxX + PADDING, boxY + TOP_BAR_HEIGHT + 4, -1, false)

            // Linha 3: status de descoberta
            val statusText = if (!dialogue.isAlreadyRegistered)
                (if (isEn) "§a§l✓ Discovered!" else "§a§l✓ Descoberto!")
            else
                (if (isEn) "§b§lℹ Scanned!" else "§b§lℹ Analisado!")
            guiGraphics.drawString(font, statusText, boxX + PADDING, boxY + TOP_BAR_HEIGHT + 16, -1, false)

            // Hint alinhado à direita, bottom-right
            val hintWidth = font.width(hint)
            guiGraphics.drawString(font, hint, boxX + currentBoxWidth - PADDING - hintWidth, boxY + TOP_BAR_HEIGHT + 27, (alphaInt shl 24) or 0x7E8C9B, false)
        } else {
            // ==== MODO DETALHADO: layout completo com descrição ====
            val dexPrefix = if (dialogue.pokedexNumber.isNotBlank()) "§b${dialogue.pokedexNumber}§r " else ""
            val headerTitle = "$icon§e§lRotom Dex §8• $dexPrefix§f§l${dialogue.curiosityTitle}"
            guiGraphics.drawString(font, headerTitle, boxX + PADDING, boxY + 5, -1, false)

            val dividerY = boxY + TOP_BAR_HEIGHT + 1
            guiGraphics.fill(boxX + PADDING, dividerY, boxX + currentBoxWidth - PADDING, dividerY + 1, dividerColor)

            val textColor = (alphaInt shl 24) or 0xEAF2FB
            val textYStart = dividerY + 5
            val poseStack = guiGraphics.pose()
            poseStack.pushPose()
            poseStack.translate((boxX + PADDING).toFloat(), textYStart.toFloat(), 0f)
            poseStack.scale(TEXT_SCALE, TEXT_SCALE, 1f)

            var lineY = 0
            for (line in lines) {
                guiGraphics.drawString(font, line, 0, lineY, textColor, false)
                lineY += font.lineHeight + 2
            }
            poseStack.popPose()

            // The blinking marker appears only after all text is typed, toggling every 450 ms. The
            // hint then moves 11 px left to make room for it.
            val isTypingDone = visibleChars >= totalChars
            if (isTypingDone) {
                val blink = (elapsedMs / 450L) % 2L == 0L
                if (blink) {
                    guiGraphics.drawString(font, "▼", boxX + currentBoxWidth - PADDING - 7, boxY + totalBoxHeight - 11, (borderAlpha shl 24) or 0x00E5FF, false)
                }
            }

            val hintWidth = font.width(hint)
            val hintYRow = boxY + totalBoxHeight - 10
            guiGraphics.drawString(font, hint, boxX + currentBoxWidth - PADDING - hintWidth - (if (isTypingDone) 11 else 0), hintYRow, (alphaInt shl 24) or 0x7E8C9B, false)
        }
    }
}
