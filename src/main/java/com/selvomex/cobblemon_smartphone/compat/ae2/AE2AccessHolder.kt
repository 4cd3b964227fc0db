/*
 * Global slot for the AE2Access in use; null until assigned, so callers must check.
 */
package com.selvomex.cobblemon_smartphone.compat.ae2

object AE2AccessHolder {
    var instance: AE2Access? = null
}
