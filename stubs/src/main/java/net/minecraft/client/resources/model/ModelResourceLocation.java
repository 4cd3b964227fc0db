// Stand-in for Minecraft's ModelResourceLocation (the host is served by no registry): a model id and
// its variant ("inventory" for an item's GUI model).
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {}
