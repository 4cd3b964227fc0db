/*
 * Builds a column layout node from gap, alignment, padding and size settings, then runs the
 * caller's block with the node as receiver and an HdBuilder tied to that node and the state store.
 */
@file:JvmName("HdDslKt")

package com.selvomex.cobblemon_smartphone.client.ui.hd

/**
 * DSL 风格的容器构造函数——
 *
 * ```
 * val column = hdColumn(state, gap = 8f) { builder ->
 *     // 在 block 内通过 builder 注册子节点
 * }
 * ```
 */
fun hdColumn(
    stateStore: HdStateStore,
    gap: Float = 0f,
    crossAlign: HdAlign = HdAlign.STRETCH,
    mainAlign: HdAlign = HdAlign.START,
    padding: HdPadding = HdPadding.ZERO,
    width: HdSizeSpec = HdSizeSpec.Fill,
    height: HdSizeSpec = HdSizeSpec.Fill,
    configure: ColumnNode.(HdBuilder) -> Unit,
): ColumnNode {
    val node = ColumnNode(gap = gap, crossAlign = crossAlign, mainAlign = mainAlign)
    node.padding = padding
    node.width = width
    node.height = height
    // Runs after padding and sizes are assigned, so the block sees these values rather than the
    // node's defaults.
    node.configure(HdBuilder(node, stateStore))
    return node
}
