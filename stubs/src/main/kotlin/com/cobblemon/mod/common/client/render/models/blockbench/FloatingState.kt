// Stand-in for Cobblemon's FloatingState (the host is served by no registry): the animation state of a
// model drawn outside the world (in a GUI); it remembers the pose it was last drawn in.
package com.cobblemon.mod.common.client.render.models.blockbench

import com.cobblemon.mod.common.entity.PoseType

class FloatingState {
    var currentPose: PoseType? = null
}
