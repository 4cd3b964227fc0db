/*
 * Builds a registry of smartphone skins from two sources: JSON files under smartphone_skins in
 * resource packs, and a list passed to updateDatapackSkins. Lookups first call
 * ensureLoadedFromClient, which asks clientResourceManagerProvider for a resource manager and
 * rescans when that manager is a different instance from the last one seen. reload sends each JSON
 * through parseSkinJson, which resolves the id, name, asset locations, colors and unlock fields,
 * then swaps the whole map in under a lock. Datapack entries take precedence over resource-pack
 * entries with the same id, and neither map ever stores the default id.
 */
package com.selvomex.cobblemon_smartphone.skin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.Resource
import net.minecraft.server.packs.resources.ResourceManager

object SmartphoneSkinRegistry {
    /**
     * Insertion-ordered and not thread-safe, so every read and the swap in reload synchronize on
     * this map itself.
     */
    private val resourcePackSkins = LinkedHashMap<String, SmartphoneSkin>()
    /**
     * A concurrent map, so readers use it without any lock.
     */
    private val datapackSkins = ConcurrentHashMap<String, SmartphoneSkin>()
    private const val DIR = "smartphone_skins"

    @Volatile
    var clientResourceManagerProvider: (() -> ResourceManager?)? = null
    /**
     * Compared by identity, so a new manager instance triggers a rescan even if its contents are
     * unchanged.
     */
    private var lastResourceManager: ResourceManager? = null
    /**
     * The list starts with the default skin, then resource-pack skins in scan order, then datapack
     * skins. A datapack skin whose id is already present replaces that value but keeps its earlier
     * position. A color filter runs supportsColor on every entry, the default included.
     */
    fun getSkins(color: SmartphoneColor? = null): List<SmartphoneSkin> {
        ensureLoadedFromClient()

        val merged = LinkedHashMap<String, SmartphoneSkin>()
        merged["cobblemon_smartphone:default"] = SmartphoneSkin.DEFAULT

        synchronized(resourcePackSkins) {
            merged.putAll(resourcePackSkins)
        }
        merged.putAll(datapackSkins)

        return merged.values.toList().let {
            if (color == null) it else it.filter { skin -> skin.supportsColor(color) }
        }
    }

    /**
     * Reads only the datapack map and never triggers a rescan.
     */
    fun getDatapackSkin(id: String?): SmartphoneSkin? {
        if (id.isNullOrBlank()) return null
        return datapackSkins[id]
    }

    /**
     * Never returns null: blank ids, the default id and unknown ids all give
     * SmartphoneSkin.DEFAULT.
     */
    fun getSkin(id: String?): SmartphoneSkin {
        if (id.isNullOrBlank() || id == "cobblemon_smartphone:default") return SmartphoneSkin.DEFAULT
        ensureLoadedFromClient()
        datapackSkins[id]?.let { return it }

        synchronized(resourcePackSkins) {
            resourcePackSkins[id]?.let { return it }
        }

        return SmartphoneSkin.DEFAULT
    }

    /**
     * Does not call ensureLoadedFromClient, so it reflects only skins already loaded; the default
     * skin adds nothing.
     */
    fun getAllModelLocations(): Set<ResourceLocation> {
        val locs = LinkedHashSet<ResourceLocation>()
        synchronized(resourcePackSkins) {
            for (skin in resourcePackSkins.values) {
                skin.handModel?.let { locs.add(it) }
                skin.rotomModel?.let { locs.add(it) }
                skin.inventoryModel?.let { locs.add(it) }
            }
        }
        for (skin in datapackSkins.values) {
            skin.handModel?.let { locs.add(it) }
            skin.rotomModel?.let { locs.add(it) }
            skin.inventoryModel?.let { locs.add(it) }
        }
        return locs
    }

    /**
     * A later entry with the same id overwrites an earlier one.
     */
    fun updateDatapackSkins(skins: List<SmartphoneSkin>) {
        datapackSkins.clear()
        for (skin in skins) {
            if (skin.id != "cobblemon_smartphone:default") {
                datapackSkins[skin.id] = skin
            }
        }
    }

    fun clearDatapackSkins() {
        datapackSkins.clear()
    }

    private fun ensureLoadedFromClient() {
        // runCatching swallows any exception from the provider and treats it like a missing
        // manager.
        val manager = runCatching { clientResourceManagerProvider?.invoke() }.getOrNull() ?: return
        if (lastResourceManager !== manager) {
            reload(manager)
        }
    }

    fun ensureLoaded(resourceManager: ResourceManager) {
        if (lastResourceManager !== resourceManager) {
            reload(resourceManager)
        }
    }

    @JvmStatic
    fun reload(resourceManager: ResourceManager) {
        // Recorded before scanning, so a failed scan is not retried for the same manager.
        lastResourceManager = resourceManager

        val loaded = LinkedHashMap<String, SmartphoneSkin>()
        // A listing failure yields an empty map, which then empties resourcePackSkins.
        val resources = try {
            resourceManager.listResources(DIR) { it.path.endsWith(".json") }
        } catch (e: Exception) {
            CobblemonSmartphone.LOGGER.warn("Failed to list smartphone_skins from resource packs: {}", e.message)
            emptyMap<ResourceLocation, Resource>()
        }

        // Each file fails on its own: unreadable JSON, a non-object root or a parse error is
        // logged and skipped. A later file with an already-loaded id replaces the earlier one.
        for ((location, resource) in resources) {
            try {
                resource.open().use { stream ->
                    val json = JsonParser.parseReader(stream.bufferedReader(Charsets.UTF_8))
                    val obj = json.asJsonObject
                    val skin = parseSkinJson(location, obj, resourceManager)
                    if (skin != null && skin.id != "cobblemon_smartphone:default") {
                        loaded[skin.id] = skin
                    }
                }
            } catch (e: Exception) {
                CobblemonSmartphone.LOGGER.warn("Failed to parse smartphone skin '{}': {}", location, e.message)
            }
        }

        // Skins are built in a local map first, so readers never see a half-filled registry; only
        // the swap holds the lock.
        synchronized(resourcePackSkins) {
            resourcePackSkins.clear()
            resourcePackSkins.putAll(loaded)
        }
    }

    fun parseSkinJson(location: ResourceLocation, obj: JsonObject, resourceManager: ResourceManager? = null): SmartphoneSkin? {
        val rawId = obj.get("id")?.takeIf { it.isJsonPrimitive }?.asString
        // When "id" is absent or blank, the id comes from the file path, e.g.
        // mymod:smartphone_skins/neon/blue.json gives mymod:neon/blue.
        val id = rawId?.takeIf { it.isNotBlank() }?.trim()
            ?: run {
                val path = location.path.removePrefix("$DIR/").removeSuffix(".json")
                "${location.namespace}:$path"
            }

        val nameStr = obj.get("name")?.takeIf { it.isJsonPrimitive }?.asString
            ?: "skin.$id"
        // Any name containing a dot is treated as a translation key, including the "skin.<id>"
        // fallback; "Blue Neon" stays literal.
        val name = if (nameStr.contains('.')) Component.translatable(nameStr) else Component.literal(nameStr)

        val handModel = parseValidatedModel(obj, "hand_model", id, resourceManager)
        val rotomModel = parseValidatedModel(obj, "rotom_model", id, resourceManager)
        val inventoryModel = parseValidatedModel(obj, "inventory_model", id, resourceManager)
        val frameTexture = parseValidatedTexture(obj, "frame", id, resourceManager)
        val largeFrameTexture = parseValidatedTexture(obj, "large_frame", id, resourceManager)

        // A skin that resolves no model and no texture is dropped. Missing textures count as
        // unresolved here, but missing models do not.
        if (handModel == null && rotomModel == null && inventoryModel == null && frameTexture == null
            && largeFrameTexture == null)
            return null

        val colors = LinkedHashSet<String>()
        val colorsElement = obj.get("colors")
        if (colorsElement != null && colorsElement.isJsonArray) {
            for (el in colorsElement.asJsonArray) {
                if (el.isJsonPrimitive) {
                    // Entries are trimmed and lowercased; non-primitive and blank entries are
                    // skipped, and the set is empty when "colors" is absent or not an array.
                    val c = el.asString.trim().lowercase()
                    if (c.isNotEmpty()) colors.add(c)
                }
            }
        }

        // Setting either key to true locks the skin.
        val locked = obj.get("locked")?.takeIf { it.isJsonPrimitive }?.asBoolean == true
            || obj.get("require_unlock")?.takeIf { it.isJsonPrimitive }?.asBoolean == true

        // "require_upgrade" wins when both keys exist; if it is present but not a primitive,
        // "required_upgrade" is never consulted.
        val requiredUpgrade = (
            obj.get("require_upgrade") ?: obj.get("required_upgrade")
            )?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotEmpty() }

        return SmartphoneSkin(
            id = id,
            name = name,
            handModel = handModel,
            rotomModel = rotomModel,
            inventoryModel = inventoryModel,
            frameTexture = frameTexture,
            largeFrameTexture = largeFrameTexture,
            allowedColors = colors,
            locked = locked,
            requiredUpgrade = requiredUpgrade
        )
    }

    /**
     * Returns null for an absent or unparseable value. With a manager, a missing resource or a
     * lookup error also gives null plus a warning; without one, only the syntax is checked.
     */
    private fun parseValidatedTexture(
        obj: JsonObject,
        field: String,
        skinId: String,
        resourceManager: ResourceManager?
    ): ResourceLocation? {
        val raw = obj.get(field)?.takeIf { it.isJsonPrimitive }?.asString?.trim()
            ?.takeIf { it.isNotEmpty() } ?: return null
        val loc = ResourceLocation.tryParse(raw)
        if (loc == null) {
            CobblemonSmartphone.LOGGER.warn("Skin '{}' has invalid {} '{}'", skinId, field, raw)
            return null
        }
        if (resourceManager != null) {
            val present = try {
                resourceManager.getResource(loc).isPresent
            } catch (_: Exception) {
                false
            }
            if (!present) {
                CobblemonSmartphone.LOGGER.warn("Skin '{}' specifies missing texture '{}'", skinId, loc)
                return null
            }
        }
        return loc
    }

    /**
     * Checks for the model's JSON, so mymod:item/phone is looked up as
     * mymod:models/item/phone.json.
     */
    private fun parseValidatedModel(
        obj: JsonObject,
        field: String,
        skinId: String,
        resourceManager: ResourceManager?
    ): ResourceLocation? {
        val raw = obj.get(field)?.takeIf { it.isJsonPrimitive }?.asString?.trim()
            ?.takeIf { it.isNotEmpty() } ?: return null
        val loc = ResourceLocation.tryParse(raw)
        if (loc == null) {
            CobblemonSmartphone.LOGGER.warn("Skin '{}' has invalid {} '{}'", skinId, field, raw)
            return null
        }
        if (resourceManager != null) {
            val modelJson = ResourceLocation.fromNamespaceAndPath(
                loc.namespace,
                "models/${loc.path}.json"
            )
            val present = try {
                resourceManager.getResource(modelJson).isPresent
            } catch (_: Exception) {
                false
            }
            // A missing model is only reported; the location is still used.
            if (!present) {
                CobblemonSmartphone.LOGGER.warn(
                    "Skin '{}' specifies missing model '{}' (expected {})",
                    skinId,
                    loc,
                    modelJson
                )
            }
        }
        return loc
    }
}
