package com.selvomex.cobblemon_smartphone.client.ui.hd

/**
 * DSL scope 标记——防止闭包内访问外层 DSL（如嵌套 hdColumn 的 this 不小心调到外层容器的方法）。
 */
@DslMarker
annotation class HdDslMarker
