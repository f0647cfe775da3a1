/*
 * Immutable value describing a language track, compared by value; omitted fields default to index
 * 0 and null strings.
 */
package com.Obletra.VideoPlayer.language

data class LanguageTrack(
    val index: Int = 0,
    val manifestLanguageValue: String? = null,
    val displayName: String? = null
)
