// Stand-in for Minecraft's ModelManager (the host is served by no registry): the baked models by id.
// This host loads and bakes no block or item models, so it holds the missing-model marker and the
// additional models mods ask for; any other lookup gives that marker (the game does the same for an
// id it has no model for).
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelManager {
    private final BakedModel missingModel = (state, side, random) -> List.of();
    private final Map<ModelResourceLocation, BakedModel> baked = new HashMap<>();

    public BakedModel getModel(ModelResourceLocation id) { return baked.getOrDefault(id, missingModel); }

    public BakedModel getMissingModel() { return missingModel; }

    /** A model a mod asked for (ModelEvent.RegisterAdditional): baked as an empty model of its own. */
    public void bakeAdditional(ModelResourceLocation id) { baked.putIfAbsent(id, (state, side, random) -> List.of()); }
}
