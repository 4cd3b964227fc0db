// Stand-in for Cobblemon's PoseType (the host is served by no registry): the pose a model is shown in.
package com.cobblemon.mod.common.entity

/**
 * Only PROFILE here; Cobblemon's PoseType has many poses.
 */
enum class PoseType { PROFILE }
