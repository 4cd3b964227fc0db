package com.selvomex.cobblemon_smartphone.client.ui.hd

/**
 * 容器节点基类——管理 children 列表 + recursive hit-test / render。
 *
 * 子节点属于"逻辑树"：父容器持有 children，渲染按列表顺序（painter 顺序）；
 * hit-test 时按列表顺序正向遍历所有子节点。
 */
abstract class HdContainerNode : HdNode() {

    private val childList = mutableListOf<HdNode>()

    /** children 列表视图（添加子节点走 add）。 */
    val children: List<HdNode> get() = childList

    /** 添加子节点；返回被添加的节点。 */
    fun add(node: HdNode): HdNode {
        childList.add(node)
        return node
    }

    /** 递归 hit-test——先自身（命中则记入路径）后子节点（按列表顺序）。 */
    override fun hitTest(dpX: Float, dpY: Float, outPath: MutableList<HdNode>) {
        // An invisible node prunes its whole subtree from hit-testing, even if children are marked
        // visible.
        if (!visible) return
        if (!bounds.contains(dpX, dpY)) return
        // The parent is added before its children, so outPath runs outermost to innermost. Every
        // overlapping child is appended, with later, top-drawn siblings last.
        outPath.add(this)
        for (child in childList) {
            child.hitTest(dpX, dpY, outPath)
        }
    }

    /** 渲染 content——按 children 顺序（painter）渲染可见子节点。 */
    override fun renderContent(rc: HdRenderContext) {
        // List order is paint order, so later children draw over earlier ones.
        for (child in childList) {
            if (child.visible) child.render(rc)
        }
    }
}
