/*
 * Boots the game with a hand-written config file and checks how SmartphoneConfig reads it, and
 * what it gives when the file is missing or is not JSON.
 */
package com.selvomex.cobblemon_smartphone

import com.selvomex.cobblemon_smartphone.config.SmartphoneConfig
import net.neoforged.fml.loading.FMLPaths
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.nio.file.Files

class ModStartTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            // The file must exist before boot because the entry class loads the config in its
            // constructor; TestGame runs beforeBoot only on the first start in this JVM.
            TestGame.start { dir ->
                Files.createDirectories(dir.resolve("config"))
                Files.writeString(
                    dir.resolve("config/cobblemon_smartphone.json"),
                    """{"features": {"enableHeal": false}, "rotom": {"scanRadius": 4.0}, "ignoreUpgrades": ["cobblemon_smartphone:gps"]}"""
                )
            }
        }
    }

    @Test
    fun `the mod reads its config file`() {
        val config = CobblemonSmartphone.config
        assertFalse(config.features.enableHeal)
        // The file sets enableHeal but not enableNotes, so this checks that fields it omits are
        // filled from defaults.
        assertTrue(config.features.enableNotes, "a field the file leaves out keeps its default")
        // The file's scanRadius of 4.0 is exposed squared: 4 × 4 = 16.
        assertEquals(16.0, config.rotom.scanRadiusSqr)
        assertEquals(listOf("cobblemon_smartphone:gps"), config.ignoreUpgrades)
    }

    @Test
    fun `a missing or broken config file gives the defaults`() {
        val file = FMLPaths.CONFIGDIR.get().resolve(SmartphoneConfig.FILE_NAME)
        Files.deleteIfExists(file)
        // A missing file and an unparsable one both give back a config equal to the
        // default-constructed one instead of throwing.
        assertEquals(SmartphoneConfig(), SmartphoneConfig.load())
        Files.writeString(file, "{ not json")
        assertEquals(SmartphoneConfig(), SmartphoneConfig.load())
    }
}
