// Stand-in for Cobblemon's CobblemonSounds (the host is served by no registry): the sounds the mod
// plays, as Minecraft sound events named in the cobblemon namespace.
package com.cobblemon.mod.common

import net.minecraft.resources.ResourceLocation
import net.minecraft.sounds.SoundEvent

object CobblemonSounds {
    val POKEDEX_OPEN = sound("pokedex.open")
    val POKEDEX_CLOSE = sound("pokedex.close")
    val POKEDEX_CLICK = sound("pokedex.click")
    val POKEDEX_SCAN_LOOP = sound("pokedex.scan.loop")
    val POKEDEX_SCAN_DETAIL = sound("pokedex.scan.detail")
    val POKEDEX_SCAN_REGISTER_POKEMON = sound("pokedex.scan.register_pokemon")
    val POKE_BALL_SHINY_SEND_OUT = sound("poke_ball.shiny_send_out")
    val FISHING_NOTIFICATION = sound("fishing.notification")

    private fun sound(path: String) = SoundEvent(ResourceLocation.fromNamespaceAndPath("cobblemon", path))
}
