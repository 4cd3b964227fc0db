/*
 * Gives one viewer a snapshot of a poll, with per-option vote counts, the total and the viewer's
 * own choice, built by of and sent over the network. encode and decode must write and read the
 * same fields in the same order.
 */
package com.selvomex.cobblemon_smartphone.social

import net.minecraft.network.RegistryFriendlyByteBuf
import java.util.UUID

data class SocialPollView(
    val question: String,
    val options: List<String>,
    val voteCounts: List<Int>,
    val totalVotes: Int,
    val userVotedOption: Int?
) {
    companion object {
        fun of(poll: SocialPoll, viewer: UUID): SocialPollView {
            val totalVotes = poll.getTotalVotes()
            // Counts follow option order with 0 for options nobody chose; for example, options A,
            // B and C with one vote on B give [0, 1, 0].
            val voteCounts = poll.options.indices.map { poll.getVotesForOption(it) }
            val userVotedOption = poll.getVotedOption(viewer)
            return SocialPollView(
                question = poll.question,
                options = poll.options,
                voteCounts = voteCounts,
                totalVotes = totalVotes,
                userVotedOption = userVotedOption
            )
        }

        fun decode(buffer: RegistryFriendlyByteBuf): SocialPollView {
            val question = buffer.readUtf()
            val optCount = buffer.readVarInt()
            val options = (0 until optCount).map { buffer.readUtf() }
            val voteCountSize = buffer.readVarInt()
            val voteCounts = (0 until voteCountSize).map { buffer.readVarInt() }
            val totalVotes = buffer.readVarInt()
            val userVotedOption = if (buffer.readBoolean()) buffer.readVarInt() else null
            return SocialPollView(question, options, voteCounts, totalVotes, userVotedOption)
        }
    }

    fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUtf(question)
        buffer.writeVarInt(options.size)
        options.forEach { buffer.writeUtf(it) }
        buffer.writeVarInt(voteCounts.size)
        voteCounts.forEach { buffer.writeVarInt(it) }
        buffer.writeVarInt(totalVotes)
        // A presence flag comes before the index so decode can tell a missing vote apart from a
        // vote for option 0.
        buffer.writeBoolean(userVotedOption != null)
        userVotedOption?.let { buffer.writeVarInt(it) }
    }
}
