/*
 * Sends a single entity UUID. writeUUID stores it as its two 64-bit halves and decode reads the
 * same halves back, so the packet body is always exactly 16 bytes.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import java.util.UUID

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class FuseRotomPacket(val entityUuid: UUID) : CobblemonSmartphoneNetworkPacket<FuseRotomPacket> {

	override val id: ResourceLocation = ID

	override fun encode(buffer: RegistryFriendlyByteBuf) {
		buffer.writeUUID(entityUuid)
	}

	companion object {
		val ID: ResourceLocation = smartphoneResource("fuse_rotom")

		fun decode(buffer: RegistryFriendlyByteBuf): FuseRotomPacket {
			return FuseRotomPacket(entityUuid = buffer.readUUID())
		}
	}
}
