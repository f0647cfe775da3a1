/*
 * Checks that LanguageNames.getLanguageName maps a bare code to one fixed regional variant and
 * only the full lower-case tag to the other. Anything it has no entry for comes back unchanged,
 * whether an underscore tag, an unknown tag or a plain word.
 */
package com.Obletra.VideoPlayer.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class LanguageNamesRulesTest {
    private final LanguageNames names = new LanguageNames();

    @Test
    public void bareCodePicksTheFixedVariantAndOnlyFullTagsPickTheOther() {
        assertEquals("English (US)", names.getLanguageName("en"));
        assertEquals("English (UK)", names.getLanguageName("en-gb"));
        assertEquals("Spanish (Latin America)", names.getLanguageName("es"));
        assertEquals("Spanish (Castilian)", names.getLanguageName("es-es"));
        assertEquals("French (Parisian)", names.getLanguageName("fr"));
        assertEquals("French (Canadian)", names.getLanguageName("fr-ca"));
        assertEquals("Portuguese (Brazil)", names.getLanguageName("pt"));
        assertEquals("Portuguese (Europe)", names.getLanguageName("pt-pt"));
        assertEquals("Dutch", names.getLanguageName("nl"));
        assertEquals("Flemish", names.getLanguageName("nl-be"));
    }

    @Test
    public void unmatchedInputComesBackAsPassed() {
        // The underscore and the capital letters must not be treated as the en-us tag: the string
        // is expected back exactly as given.
        assertEquals("en_US", names.getLanguageName("en_US"));
        assertEquals("Klingon-XX", names.getLanguageName("Klingon-XX"));
        assertEquals("None", names.getLanguageName("None"));
    }
}
