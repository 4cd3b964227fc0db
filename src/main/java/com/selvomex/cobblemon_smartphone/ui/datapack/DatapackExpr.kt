/*
 * Evaluates small boolean condition strings and fills `{key}` templates against an EvalContext
 * made of string maps. A condition is split into tokens by tokenize, then read by Parser in
 * descending precedence: or, and, one comparison, not, then a primary value. Identifiers in a
 * condition resolve through lookupVariable or the list map. Intermediate values stay as Boolean,
 * Double or String and are coerced by asBoolean, asDoubleOrNull and asString.
 * sanitizeInputForCommand separately reduces free text to a narrow character set.
 */
package com.selvomex.cobblemon_smartphone.ui.datapack

/**
 * Mini-moteur d'expressions pour les datapacks.
 * Supporte des conditions simples et la résolution de templates `{placeholder}`.
 */
object DatapackExpr {
    /**
     * Each map answers one key prefix in lookupVariable: "state.", "inputs."/"input.", "item." and
     * "placeholder."/"placeholders.". The list map answers the ".size" and ".empty" suffixes.
     */
    data class EvalContext(
        val placeholders: Map<String, String> = emptyMap(),
        val lists: Map<String, List<Map<String, String>>> = emptyMap(),
        val state: Map<String, String> = emptyMap(),
        val inputs: Map<String, String> = emptyMap(),
        val item: Map<String, String> = emptyMap()
    )

    fun resolveTemplate(template: String, ctx: EvalContext): String {
        /**
         * Strings with no opening brace skip the regex scan.
         */
        if (!template.contains('{')) return template
        return PLACEHOLDER_REGEX.replace(template) { match ->
            val key = match.groupValues[1]
            // Unknown keys become an empty string. With state name=Ash, "Hi {state.name}" gives
            // "Hi Ash"; if name is missing, it gives "Hi ".
            lookupVariable(key, ctx).orEmpty()
        }
    }

    fun sanitizeInputForCommand(raw: String, maxLength: Int = 48): String {
        val cleaned = raw
            .replace("\r", "")
            .replace("\n", "")
            .replace("@", "")
            .replace("/", "")
            .replace("$", "")
        return cleaned.replace(UNSAFE_COMMAND_INPUT_REGEX, "").trim().take(maxLength)
    }

    fun evaluateCondition(expr: String?, ctx: EvalContext): Boolean {
        // A null or blank condition counts as satisfied.
        if (expr.isNullOrBlank()) return true
        val tokens = tokenize(expr)
        // Input made only of skipped characters, such as "#", produces no tokens and also counts
        // as true.
        if (tokens.isEmpty()) return true
        val parser = Parser(tokens, ctx)
        // Parsing stops after one complete expression; any tokens after it are not read.
        val value = parser.parseOr()
        return asBoolean(value)
    }

    fun lookupVariable(rawKey: String, ctx: EvalContext): String? {
        val key = rawKey.trim()
        // ".size" prefers a list's entry count and falls back to the length of a plain variable,
        // then to "0". A three-entry lists["party"] gives "3"; state name "Ash" gives "3" for
        // "name.size".
        if (key.endsWith(".size")) {
            val base = key.removeSuffix(".size")
            val list = if (base.startsWith("lists.")) {
                val listKey = base.removePrefix("lists.")
                ctx.lists[listKey]
            } else if (base.startsWith("list.")) {
                val listKey = base.removePrefix("list.")
                ctx.lists[listKey]
            } else {
                ctx.lists[base]
            }
            return list?.size?.toString()
                ?: lookupVariable(base, ctx)?.length?.toString() ?: "0"
        }
        // ".empty" reports list emptiness, or else whether the variable is missing or an empty
        // string.
        if (key.endsWith(".empty")) {
            val base = key.removeSuffix(".empty")
            val list = if (base.startsWith("lists.")) {
                val listKey = base.removePrefix("lists.")
                ctx.lists[listKey]
            } else if (base.startsWith("list.")) {
                val listKey = base.removePrefix("list.")
                ctx.lists[listKey]
            } else {
                ctx.lists[base]
            }
            return list?.isEmpty()?.toString()
                ?: lookupVariable(base, ctx).isNullOrEmpty().toString()
        }
        return when {
            key.startsWith("state.") -> ctx.state[key.removePrefix("state.")]
            key.startsWith("inputs.") -> ctx.inputs[key.removePrefix("inputs.")]
            key.startsWith("input.") -> ctx.inputs[key.removePrefix("input.")]
            key.startsWith("item.") -> ctx.item[key.removePrefix("item.")]
            key.startsWith("placeholder.") -> ctx.placeholders[key.removePrefix("placeholder.")]
            key.startsWith("placeholders.") -> ctx.placeholders[key.removePrefix("placeholders.")]
            else -> {
                // Unprefixed keys are searched in the order item, state, inputs, placeholders, and
                // the first hit wins.
                ctx.item[key] ?: ctx.state[key] ?: ctx.inputs[key] ?: ctx.placeholders[key]
            }
        }
    }

    private sealed interface Token {
        data class Ident(val text: String) : Token
        data class Str(val text: String) : Token
        data class Num(val value: Double) : Token
        data class Bool(val value: Boolean) : Token
        data class Op(val text: String) : Token
        data object LParen : Token
        data object RParen : Token
    }

    private fun tokenize(input: String): List<Token> {
        val out = mutableListOf<Token>()
        var i = 0
        while (i < input.length) {
            val ch = input[i]
            when {
                ch.isWhitespace() -> i++
                ch == '(' -> { out.add(Token.LParen); i++ }
                ch == ')' -> { out.add(Token.RParen); i++ }
                // A backslash makes the next character literal. An unclosed quote takes the rest
                // of the input as the string.
                ch == '\'' || ch == '"' -> {
                    val quote = ch
                    i++
                    val sb = StringBuilder()
                    while (i < input.length && input[i] != quote) {
                        if (input[i] == '\\' && i + 1 < input.length) {
                            i++
                        }
                        sb.append(input[i])
                        i++
                    }
                    if (i < input.length && input[i] == quote) i++
                    out.add(Token.Str(sb.toString()))
                }
                // Two-character operators are tried before single ones, so "<=" is not split into
                // "<" and "=". A lone "=" or "&" falls to the final branch and is skipped.
                i + 1 < input.length && TWO_CHAR_OPS.contains(input.substring(i, i + 2)) -> {
                    out.add(Token.Op(input.substring(i, i + 2)))
                    i += 2
                }
                ch == '!' || ch == '<' || ch == '>' -> {
                    out.add(Token.Op(ch.toString()))
                    i++
                }
                // A minus counts as a sign only at the start or after an operator or "(". Anywhere
                // else "-" is an identifier character, so "a-1" stays one identifier.
                ch.isDigit() || (ch == '-' && i + 1 < input.length && input[i + 1].isDigit() &&
                    (out.isEmpty() || out.last() is Token.Op || out.last() == Token.LParen)) -> {
                    val start = i
                    i++
                    while (i < input.length && (input[i].isDigit() || input[i] == '.')) i++
                    val s = input.substring(start, i)
                    // Malformed numbers such as "1.2.3" become 0.0.
                    out.add(Token.Num(s.toDoubleOrNull() ?: 0.0))
                }
                // Dots, colons and hyphens are part of identifiers, so "state.hp" arrives as a
                // single token. The keywords true, false, and, or and not match in any case.
                isIdentChar(ch) -> {
                    val start = i
                    while (i < input.length && isIdentChar(input[i])) i++
                    val word = input.substring(start, i)
                    when {
                        word.equals("true", true) -> out.add(Token.Bool(true))
                        word.equals("false", true) -> out.add(Token.Bool(false))
                        word.equals("and", true) -> out.add(Token.Op("&&"))
                        word.equals("or", true) -> out.add(Token.Op("||"))
                        word.equals("not", true) -> out.add(Token.Op("!"))
                        else -> out.add(Token.Ident(word))
                    }
                }
                else -> i++
            }
        }
        return out
    }

    /**
     * A new Parser is created for each evaluation; pos only moves forward through its token list.
     */
    private class Parser(
        private val tokens: List<Token>,
        private val ctx: EvalContext
    ) {
        private var pos = 0

        private fun peek(): Token? = tokens.getOrNull(pos)
        private fun next(): Token {
            val t = tokens[pos]
            pos++
            return t
        }

        fun parseOr(): Any {
            var left = parseAnd()
            while (peek() == Token.Op("||")) {
                next()
                val right = parseAnd()
                // The right operand is always parsed, so that pos moves past it even when the left
                // side already decides the result.
                left = asBoolean(left) || asBoolean(right)
            }
            return left
        }

        private fun parseAnd(): Any {
            var left = parseComparison()
            while (peek() == Token.Op("&&")) {
                next()
                val right = parseComparison()
                left = asBoolean(left) && asBoolean(right)
            }
            return left
        }

        private fun parseComparison(): Any {
            val left = parseUnary()
            // Only one comparison is read per operand, so in "a == b == c" the second "==" is left
            // unread.
            val op = peek() as? Token.Op ?: return left
            if (op.text !in COMPARISON_OPS) return left
            next()
            val right = parseUnary()
            return compareValues(left, right, op.text)
        }

        private fun parseUnary(): Any {
            if (peek() == Token.Op("!")) {
                next()
                return !asBoolean(parseUnary())
            }
            return parsePrimary()
        }

        private fun parsePrimary(): Any {
            // Running out of tokens yields "", which asBoolean treats as false.
            val tok = peek() ?: return ""
            return when (tok) {
                Token.LParen -> {
                    next()
                    val v = parseOr()
                    // A missing closing parenthesis is tolerated.
                    if (peek() == Token.RParen) next()
                    v
                }
                is Token.Bool -> { next(); tok.value }
                is Token.Num -> { next(); tok.value }
                is Token.Str -> { next(); tok.text }
                is Token.Ident -> {
                    next()
                    resolveIdent(tok.text)
                }
                else -> { next(); "" }
            }
        }

        /**
         * Results are strings such as "true", "false" or "3". asBoolean and compareValues
         * reinterpret them, so "items.empty" alone works as a condition.
         */
        private fun resolveIdent(ident: String): String {
            if (ident.endsWith(".empty")) {
                val base = ident.removeSuffix(".empty")
                val list = resolveList(base)
                if (list != null) return list.isEmpty().toString()
                return lookupVariable(base, ctx).isNullOrEmpty().toString()
            }
            if (ident.endsWith(".not_empty")) {
                val base = ident.removeSuffix(".not_empty")
                val list = resolveList(base)
                if (list != null) return (!list.isEmpty()).toString()
                // ".not_empty" is the negation of ".empty". It exists only in conditions, not in
                // templates.
                return lookupVariable(base, ctx).isNullOrEmpty().let { (!it).toString() }
            }
            if (ident.endsWith(".size")) {
                val base = ident.removeSuffix(".size")
                val list = resolveList(base)
                if (list != null) return list.size.toString()
                // A missing variable has size 0.
                return (lookupVariable(base, ctx)?.length ?: 0).toString()
            }
            return lookupVariable(ident, ctx).orEmpty()
        }

        private fun resolveList(key: String): List<Map<String, String>>? =
            when {
                key.startsWith("lists.") -> ctx.lists[key.removePrefix("lists.")]
                key.startsWith("list.") -> ctx.lists[key.removePrefix("list.")]
                else -> ctx.lists[key]
            }
    }

    /**
     * Only the operators in this set are read as two characters; ">" and "<" alone come from the
     * single-character branch.
     */
    private val TWO_CHAR_OPS = setOf("==", "!=", ">=", "<=", "&&", "||", "~=")
    private val COMPARISON_OPS = setOf("==", "!=", ">", ">=", "<", "<=", "~=")

    /**
     * When both sides convert to numbers, the comparison is numeric, so "10" > "9" is true.
     * Booleans count as 1 and 0. Otherwise the strings are compared lexicographically, and "~=" is
     * a case-insensitive substring test: "Pikachu" ~= "chu" is true.
     */
    private fun compareValues(left: Any?, right: Any?, op: String): Boolean {
        val lNum = asDoubleOrNull(left)
        val rNum = asDoubleOrNull(right)
        if (lNum != null && rNum != null) {
            return when (op) {
                "==" -> lNum == rNum
                "!=" -> lNum != rNum
                ">" -> lNum > rNum
                ">=" -> lNum >= rNum
                "<" -> lNum < rNum
                "<=" -> lNum <= rNum
                else -> false
            }
        }
        val lStr = asString(left)
        val rStr = asString(right)
        return when (op) {
            "==" -> lStr == rStr
            "!=" -> lStr != rStr
            ">" -> lStr > rStr
            ">=" -> lStr >= rStr
            "<" -> lStr < rStr
            "<=" -> lStr <= rStr
            "~=" -> lStr.contains(rStr, ignoreCase = true)
            else -> false
        }
    }

    private fun isIdentChar(ch: Char): Boolean =
        ch.isLetterOrDigit() || ch == '_' || ch == '.' || ch == ':' || ch == '-'

    private fun asDoubleOrNull(v: Any?): Double? = when (v) {
        is Double -> v
        is Number -> v.toDouble()
        is Boolean -> if (v) 1.0 else 0.0
        is String -> v.trim().toDoubleOrNull()
        else -> null
    }

    /**
     * Whole doubles print without ".0", so 3.0 becomes "3" and matches the text "3".
     */
    private fun asString(v: Any?): String = when (v) {
        is Double -> if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()
        else -> v.toString()
    }

    /**
     * A string is false when blank, "0", or "false" or "null" in any case. Any other string is
     * true, and so is any type not listed.
     */
    private fun asBoolean(v: Any?): Boolean = when (v) {
        is Boolean -> v
        is Double -> v != 0.0
        is String -> v.trim().isNotEmpty() && !v.trim().equals("false", true) && v.trim() != "0" && !v.trim().equals("null", true)
        else -> true
    }

    /**
     * Placeholder keys use the same characters as identifiers, limited to ASCII letters.
     */
    private val PLACEHOLDER_REGEX = Regex("\\{([a-zA-Z0-9_.:-]+)}")
    private val UNSAFE_COMMAND_INPUT_REGEX = Regex("[^A-Za-z0-9_.\\- ]")
}
