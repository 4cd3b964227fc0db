/*
 * Two UI style choices; HdUiPreferences falls back to PIXEL when none is saved.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

enum class HdUiStyle {
    PIXEL,
    HD,
}
