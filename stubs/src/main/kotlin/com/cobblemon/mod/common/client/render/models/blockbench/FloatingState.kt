// Stand-in for Cobblemon's FloatingState (the host is served by no registry): the animation state of a
// model drawn outside the world (in a GUI); the stand-in keeps none.
package com.cobblemon.mod.common.client.render.models.blockbench

class FloatingState
