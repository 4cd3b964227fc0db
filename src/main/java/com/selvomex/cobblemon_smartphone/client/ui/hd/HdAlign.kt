/*
 * Alignment modes; FlowRowNode positions STRETCH like START, stretching only the height.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

enum class HdAlign { START, CENTER, END, STRETCH }
