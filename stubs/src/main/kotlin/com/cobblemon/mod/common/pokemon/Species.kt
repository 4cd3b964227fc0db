// Stand-in for Cobblemon's Species (the host is served by no registry): a species by its id.
package com.cobblemon.mod.common.pokemon

import net.minecraft.resources.ResourceLocation

open class Species(val resourceIdentifier: ResourceLocation)
