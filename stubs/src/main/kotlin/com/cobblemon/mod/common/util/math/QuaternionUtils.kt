// Stand-in for Cobblemon's math helpers (the host is served by no registry).
package com.cobblemon.mod.common.util.math

import org.joml.Quaternionf
import org.joml.Vector3f

/** Applies rotations about X, then Y, then Z by [angles] (in degrees) to this quaternion; returns it. */
fun Quaternionf.fromEulerXYZDegrees(angles: Vector3f): Quaternionf =
    rotateXYZ(Math.toRadians(angles.x.toDouble()).toFloat(), Math.toRadians(angles.y.toDouble()).toFloat(), Math.toRadians(angles.z.toDouble()).toFloat())
