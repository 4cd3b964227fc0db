/*
 * Builds, on the server, the text values a datapack-defined screen shows from the player's live
 * state, and returns them as a map of named strings plus a map of row lists. evaluate first fills
 * the builtin keys, then resolves each declared alias against that same map, then builds each
 * declared list from the party, the inventory or the definition's own items. Every value is a
 * string, and missing or failing data falls back to "0", "", an empty list or a fixed default
 * rather than throwing.
 */
package com.selvomex.cobblemon_smartphone.ui.datapack

import com.cobblemon.mod.common.util.party
import com.selvomex.cobblemon_smartphone.energy.getEnergy
import com.selvomex.cobblemon_smartphone.energy.getMaxEnergy
import com.selvomex.cobblemon_smartphone.energy.isInfiniteEnergy
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.server.level.ServerPlayer
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Avalia placeholders e listas declaradas num [DatapackScreenDefinition] a partir de dados
 * vivos do jogador. Corre no servidor.
 *
 * Tipos de placeholder aceites na string `spec`:
 *   - "player.name" / "player.level" / "player.uuid" / "player.health" /
 *     "player.max_health" / "player.food" / "player.x" / "player.y" / "player.z"
 *   - "world.time" / "world.day" / "world.dimension" / "world.biome"
 *   - "party.count" / "phone.battery" / "phone.battery_max" / "phone.battery_pct"
 *   - "scoreboard:<objective>" — usa scoreboard.getPlayerScoreInfo
 *
 * Placeholder desconhecido vira string vazia (renderiza como string vazia).
 */
object DatapackScreenServerEvaluator {

    private const val TICKS_PER_DAY = 24000L
    private const val MINUTES_PER_DAY = 1440
    /**
     * Offsets the clock so that tick 0 of a day reads as 06:00.
     */
    private const val DAWN_MINUTES = 6 * 60

    data class EvaluatedData(
        val placeholders: Map<String, String>,
        val lists: Map<String, List<Map<String, String>>>,
    )

    /**
     * Aliases are resolved after all builtins are written. The map they write into is the same one
     * later aliases are resolved against, so an alias can point at a builtin or at an alias
     * already written.
     */
    fun evaluate(player: ServerPlayer, definition: DatapackScreenDefinition): EvaluatedData {
        val placeholders = mutableMapOf<String, String>()
        populateBuiltinPlaceholders(player, placeholders)

        // Permite ao autor da UI redeclarar placeholders simples:
        // chave (ex: "hero") aponta para um spec builtin (ex: "player.name")
        definition.placeholders?.forEach { (alias, spec) ->
            placeholders[alias] = resolveCustomPlaceholder(player, spec, placeholders)
        }

        val lists = mutableMapOf<String, List<Map<String, String>>>()
        definition.lists?.forEach { (listKey, listDef) ->
            val limit = (listDef.limit ?: 36).coerceIn(1, 64)
            val items = listDef.items.orEmpty()
            // Type matching ignores case. "static", a null type and any unknown type all fall back
            // to the declared items.
            val rows = when (listDef.type?.lowercase()) {
                "party" -> evaluatePartyList(player).take(limit)
                "inventory" -> evaluateInventoryList(player).take(limit)
                "static" -> items.take(limit)
                else -> items.take(limit)
            }
            lists[listKey] = rows
        }

        return EvaluatedData(placeholders, lists)
    }

    private fun populateBuiltinPlaceholders(
        player: ServerPlayer,
        out: MutableMap<String, String>,
    ) {
        // Player
        out["player.name"] = player.gameProfile.name
        out["player.uuid"] = player.uuid.toString()
        out["player.level"] = player.experienceLevel.toString()
        out["player.health"] = player.health.roundToInt().toString()
        out["player.max_health"] = player.maxHealth.roundToInt().toString()
        out["player.food"] = player.foodData.foodLevel.toString()
        out["player.x"] = player.blockX.toString()
        out["player.y"] = player.blockY.toString()
        out["player.z"] = player.blockZ.toString()

        // World
        val level = player.serverLevel()
        val dayTime = level.dayTime
        // floorMod keeps a negative dayTime inside 0..23999.
        val timeInDay = Math.floorMod(dayTime, TICKS_PER_DAY)
        // Integer arithmetic truncates. For example, 6000 ticks gives 6000*1440/24000 = 360, plus
        // 360, which is 720, shown as "12:00". 18000 ticks gives 1080 + 360 = 1440, which wraps to
        // 0, shown as "00:00".
        val minutes = (timeInDay * MINUTES_PER_DAY / TICKS_PER_DAY + DAWN_MINUTES) % MINUTES_PER_DAY
        val hh = minutes / 60
        val mm = minutes % 60
        out["world.time"] = "%02d:%02d".format(hh, mm)
        // This is plain division rather than floorMod, so a negative dayTime rounds toward zero
        // here.
        out["world.day"] = (dayTime / TICKS_PER_DAY).toString()
        out["world.dimension"] = level.dimension().location().toString()
        // A biome holder with no registry key is reported as "minecraft:plains".
        out["world.biome"] = level.getBiome(player.blockPosition())
            .unwrapKey()
            .map { it.location().toString() }
            .orElse("minecraft:plains")

        // Phone
        val phone = SmartphoneHelper.getSmartphone(player)
        if (phone != null) {
            val current = getEnergy(phone)
            val max = getMaxEnergy(phone)
            val infinite = isInfiniteEnergy(phone)
            // With infinite energy only the current value becomes "∞". battery_max still holds the
            // stored number.
            out["phone.battery"] = if (infinite) "∞" else current.toString()
            out["phone.battery_max"] = max.toString()
            out["phone.battery_pct"] = if (infinite) "100" else {
                // The max <= 0 check avoids dividing by zero. For example, 37 of 150 gives 24.67,
                // which rounds to "25". Stored energy above max is clamped to "100".
                if (max <= 0) "0" else (current.toFloat() / max * 100f).roundToInt().coerceIn(0, 100).toString()
            }
        } else {
            // Without a phone, all three battery keys read "0", so screens never see them missing.
            out["phone.battery"] = "0"
            out["phone.battery_max"] = "0"
            out["phone.battery_pct"] = "0"
        }

        // Party (contagem)
        out["party.count"] = runCatching { player.party().count() }.getOrDefault(0).toString()
    }

    private fun resolveCustomPlaceholder(
        player: ServerPlayer,
        spec: String,
        builtins: Map<String, String>,
    ): String {
        // The spec is trimmed, and an exact match on an existing key wins before any prefix
        // handling.
        val key = spec.trim()
        // Atalho: spec é uma chave builtin
        builtins[key]?.let { return it }
        return when {
            // Only the "scoreboard:" prefix is understood. Any other unmatched spec resolves to
            // "".
            key.startsWith("scoreboard:") -> {
                val objName = key.removePrefix("scoreboard:").trim()
                readScoreboard(player, objName).toString()
            }
            else -> ""
        }
    }

    private fun readScoreboard(player: ServerPlayer, objectiveName: String): Int {
        // A blank name, an unknown objective or a player with no score on it all yield 0.
        if (objectiveName.isBlank()) return 0
        val scoreboard = player.server.scoreboard
        val objective = scoreboard.getObjective(objectiveName) ?: return 0
        return scoreboard.getPlayerScoreInfo(player, objective)?.value() ?: 0
    }

    private fun evaluatePartyList(player: ServerPlayer): List<Map<String, String>> =
        runCatching {
            player.party().mapIndexed { index, pokemon ->
                val hpRatio = if (pokemon.maxHealth > 0) {
                    (pokemon.currentHealth.toFloat() / pokemon.maxHealth).coerceIn(0f, 1f)
                } else 0f
                // The index is 1-based. hp_ratio uses Locale.ROOT so the decimal separator is
                // always '.'; for example, 15 of 60 HP gives "0.25".
                mapOf(
                    "index" to (index + 1).toString(),
                    "species" to pokemon.species.resourceIdentifier.toString(),
                    "name" to pokemon.getDisplayName().string,
                    "level" to pokemon.level.toString(),
                    "hp" to pokemon.currentHealth.toString(),
                    "max_hp" to pokemon.maxHealth.toString(),
                    "hp_ratio" to String.format(Locale.ROOT, "%.2f", hpRatio),
                    "shiny" to pokemon.shiny.toString(),
                    "nature" to pokemon.nature.name.path,
                )
            }
        }.getOrDefault(emptyList())

    private fun evaluateInventoryList(player: ServerPlayer): List<Map<String, String>> {
        val out = mutableListOf<Map<String, String>>()
        val inventory = player.inventory
        val total = inventory.containerSize
        // Every container slot is scanned and empty stacks are skipped, so the raw 0-based "slot"
        // values can have gaps. The limit is applied afterwards in evaluate, so lower slots are
        // kept first.
        for (slot in 0 until total) {
            val stack = inventory.getItem(slot)
            if (stack.isEmpty) continue
            out.add(
                mapOf(
                    "slot" to slot.toString(),
                    "item" to BuiltInRegistries.ITEM.getKey(stack.item).toString(),
                    "count" to stack.count.toString(),
                    "name" to stack.hoverName.string,
                ),
            )
        }
        return out
    }
}
