package com.selvomex.cobblemon_smartphone.social

/** What a [SocialReport] points at: a post or a comment, by its id. */
enum class ReportTargetType { POST, COMMENT }
