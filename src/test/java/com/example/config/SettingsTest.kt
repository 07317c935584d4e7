/*
 * Checks that a Settings object built by the builder is a snapshot that later builder calls leave
 * unchanged, and that create keeps its argument as a string.
 */
package com.example.config

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SettingsTest {
    /**
     * Reads the private tag field by reflection, because the class exposes nothing else to check
     * it with.
     */
    private fun tag(settings: Settings) =
        Settings::class.java.getDeclaredField("tag").apply { isAccessible = true }.get(settings)

    @Test
    fun builtSettingsKeepTheirValuesAndLeaveUnsetOnesNull() {
        val builder = Settings.Builder().setTitle("title").setItems(arrayOf("a"))
        val settings = builder.build()
        // These calls come after build, so they may change only the next build and not the
        // settings already built.
        builder.setTitle("later").setMessage("later")
        assertEquals("title", settings.title)
        assertArrayEquals(arrayOf("a"), settings.items)
        assertNull(settings.message)
        assertNull(settings.detail)
        assertEquals("later", builder.build().title)
    }

    @Test
    fun createCarriesItsType() {
        assertEquals("3", tag(Settings.create(3)))
    }
}
