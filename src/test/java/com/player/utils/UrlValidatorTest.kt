/*
 * Checks UrlValidator.sanitizeUrl: full URLs stay unchanged, bare hosts get http, or https with
 * forceHttps, and relative paths join a base, while a host containing a space throws
 * IllegalArgumentException.
 */
package com.player.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class UrlValidatorTest {
    @Test
    fun sanitizeKeepsFullUrlsAndCompletesTheOthers() {
        assertEquals("https://a.example/x.png", UrlValidator.sanitizeUrl("https://a.example/x.png"))
        assertEquals("http://a.example/x.png", UrlValidator.sanitizeUrl("a.example/x.png"))
        assertEquals("https://a.example/x.png", UrlValidator.sanitizeUrl("a.example/x.png", forceHttps = true))
        assertEquals("https://video.example/static/1.png", UrlValidator.sanitizeUrl("/static/1.png"))
        assertEquals("https://b.example/upload/1.jpg", UrlValidator.sanitizeUrl("upload/1.jpg", "https://b.example/"))
    }

    @Test(expected = IllegalArgumentException::class)
    fun sanitizeRejectsAMalformedHost() {
        UrlValidator.sanitizeUrl("http://bad host/x.png")
    }
}
