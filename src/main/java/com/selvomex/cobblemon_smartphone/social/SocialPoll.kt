/*
 * Models a poll as a question, fixed options and a map from option index to voter UUIDs, stored in
 * and restored from a CompoundTag. fromNbt reads the keys toNbt writes, and vote keeps each voter
 * in at most one option's set, which the lookup and counting methods rely on.
 */
package com.selvomex.cobblemon_smartphone.social

import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.NbtUtils
import net.minecraft.nbt.StringTag
import net.minecraft.nbt.Tag
import java.util.UUID

data class SocialPoll(
    val question: String,
    val options: List<String>,
    val votes: MutableMap<Int, MutableSet<UUID>> = mutableMapOf()
) {
    companion object {
        private const val QUESTION_KEY = "question"
        private const val OPTIONS_KEY = "options"
        private const val VOTES_KEY = "votes"

        fun fromNbt(tag: CompoundTag): SocialPoll? {
            val question = tag.getString(QUESTION_KEY)
            // A blank or missing question makes the whole tag unusable, so null is returned
            // instead of a poll.
            if (question.isBlank()) return null
            val optionsList = tag.getList(OPTIONS_KEY, Tag.TAG_STRING.toInt())
            val options = (0 until optionsList.size).map { index -> optionsList.getString(index) }
            if (options.isEmpty()) return null
            val poll = SocialPoll(question, options)
            if (tag.contains(VOTES_KEY)) {
                val votesTag = tag.getCompound(VOTES_KEY)
                votesTag.allKeys.forEach { key ->
                    val index = key.toIntOrNull() ?: return@forEach
                    val voterList = votesTag.getList(key, Tag.TAG_INT_ARRAY.toInt())
                    // Entries that fail to load as a UUID are dropped rather than aborting the
                    // whole load.
                    val voters = voterList.mapNotNull { element ->
                        runCatching { NbtUtils.loadUUID(element) }.getOrNull()
                    }
                    poll.votes[index] = voters.toMutableSet()
                }
            }
            return poll
        }
    }

    fun hasVoted(uuid: UUID): Boolean {
        return votes.values.any { it.contains(uuid) }
    }

    fun getVotedOption(uuid: UUID): Int? {
        return votes.entries.firstOrNull { it.value.contains(uuid) }?.key
    }

    fun vote(uuid: UUID, optionIndex: Int): Boolean {
        if (optionIndex !in options.indices) return false
        val currentVote = getVotedOption(uuid)
        // Voting again for the current option changes nothing and returns false, so true means the
        // stored vote changed.
        if (currentVote == optionIndex) return false
        // Example: a voter in option 0 voting for 1 is removed from set 0 and added to set 1,
        // keeping one vote per voter.
        votes.values.forEach { it.remove(uuid) }
        votes.getOrPut(optionIndex) { mutableSetOf() }.add(uuid)
        return true
    }

    fun getTotalVotes(): Int {
        return votes.values.sumOf { it.size }
    }

    fun getVotesForOption(optionIndex: Int): Int {
        return votes[optionIndex]?.size ?: 0
    }

    fun toNbt(): CompoundTag {
        val tag = CompoundTag()
        tag.putString(QUESTION_KEY, question)
        val optionsTag = ListTag()
        options.forEach { optionsTag.add(StringTag.valueOf(it)) }
        tag.put(OPTIONS_KEY, optionsTag)
        val votesTag = net.minecraft.nbt.CompoundTag()
        votes.forEach { (index, voters) ->
            val voterList = ListTag()
            voters.forEach { voterList.add(NbtUtils.createUUID(it)) }
            votesTag.put(index.toString(), voterList)
        }
        tag.put(VOTES_KEY, votesTag)
        return tag
    }
}
