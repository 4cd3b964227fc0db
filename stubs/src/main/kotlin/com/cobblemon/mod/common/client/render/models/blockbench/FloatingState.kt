// Stand-in for Cobblemon's FloatingState (the host is served by no registry): the animation state of
// a model shown outside the world, as the HD toolkit creates and passes it on.
package com.cobblemon.mod.common.client.render.models.blockbench

open class FloatingState
