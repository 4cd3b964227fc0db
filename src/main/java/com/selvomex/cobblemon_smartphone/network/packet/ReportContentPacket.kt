/*
 * Reports a piece of social content using three fields: the target type as its enum name string,
 * the target id as a VarLong and a free-text reason. decode reads the fields back in the order
 * encode writes them.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.social.ReportTargetType
import com.selvomex.cobblemon_smartphone.social.SocialData
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class ReportContentPacket(
    val targetType: ReportTargetType,
    val targetId: Long,
    val reason: String,
) : CobblemonSmartphoneNetworkPacket<ReportContentPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // The type travels as its enum constant name, so renaming a ReportTargetType constant
        // changes the value sent. decode reads this name with a 32-character limit.
        buffer.writeUtf(targetType.name)
        buffer.writeVarLong(targetId)
        buffer.writeUtf(reason, SocialData.MAX_REASON_LENGTH)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("report_content")

        /**
         * runCatching wraps the string read as well as valueOf, so a failure to read the type
         * string also yields POST. The target id is then read after that.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): ReportContentPacket {
            // Unknown target types fall back to POST
            val type = runCatching { ReportTargetType.valueOf(buffer.readUtf(32)) }.getOrDefault(ReportTargetType.POST)
            val targetId = buffer.readVarLong()
            // The reason uses SocialData.MAX_REASON_LENGTH as its limit on both the write and read
            // sides.
            val reason = buffer.readUtf(SocialData.MAX_REASON_LENGTH)
            return ReportContentPacket(type, targetId, reason)
        }
    }
}
