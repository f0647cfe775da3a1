/*
 * Maps a language tag to an English display name with a switch on the lower-cased input. The tag
 * can be a bare two-letter code such as "pt" or a language-region pair such as "pt-br". Several
 * tags collapse to one name, while some regions choose a distinct variant: "es" and "es-mx" give
 * Spanish (Latin America), but "es-es" gives Spanish (Castilian). Any tag not listed is returned
 * as passed in, so callers get the raw code back rather than null.
 */
package com.Obletra.VideoPlayer.util;

/**
 * When given an ISO 639-1 code this translates and returns the full English name of the given language.
 */
public class LanguageNames {

    /**
     *
     * @param language An ISO 639-1 code
     * @return Full English name of the given language
     */
    public String getLanguageName(String language)
    {
        // Lower-casing lets "EN-US" and "en-us" match alike. A null argument throws
        // NullPointerException here, before the switch is reached.
        switch (language.toLowerCase())
        {
            case "None":
                language = "None";
                break;
            case "bg":
            case "bg-bg":
                language = "Bulgarian";
                break;
            case "cs":
            case "cs-cz":
                language = "Czech";
                break;
            case "da":
            case "da-dk":
                language = "Danish";
                break;
            case "de":
            case "de-de":
                language = "German";
                break;
            case "el":
            case "el-gr":
                language = "Greek";
                break;
            case "hr":
            case "hr-hr":
                language = "Croatian";
                break;
            // The bare "en" resolves to the US variant; only "en-gb" gives the UK name.
            case "en":
            case "en-us":
                language = "English (US)";
                break;
            case "en-gb":
                language = "English (UK)";
                break;
            // "es-es" is listed apart from "es" so that Spain maps to Castilian while the bare
            // code means Latin America.
            case "es-es":
                language = "Spanish (Castilian)";
                break;
            case "es":
            case "es-mx":
                language = "Spanish (Latin America)";
                break;
            // Three Arabic tags share one name.
            case "ar":
            case "ar-ar":
            case "ar-ae":
                language = "Arabic";
                break;
            case "fa":
            case "fa-ir":
                language = "Persian";
                break;
            case "sv":
            case "sv-se":
                language = "Swedish";
                break;
            case "th":
            case "th-th":
                language = "Thai";
                break;
            // The bare "fr" gives the Parisian name; only "fr-ca" gives the Canadian one.
            case "fr":
            case "fr-fr":
                language = "French (Parisian)";
                break;
            case "fr-ca":
                language = "French (Canadian)";
                break;
            case "he":
            case "he-il":
                language = "Hebrew";
                break;
            case "hi":
            case "hi-in":
                language = "Hindi";
                break;
            case "hu":
            case "hu-hu":
                language = "Hungarian";
                break;
            // "nl-be" has its own case, so Belgian Dutch yields Flemish rather than Dutch.
            case "nl-be":
                language = "Flemish";
                break;
            case "nl":
            case "nl-nl":
                language = "Dutch";
                break;
            case "no":
            case "no-no":
                language = "Norwegian";
                break;
            case "pl":
            case "pl-pl":
                language = "Polish";
                break;
            // The bare "pt" maps to the Brazil variant; "pt-pt" gives the European one.
            case "pt":
            case "pt-br":
                language = "Portuguese (Brazil)";
                break;
            case "pt-pt":
                language = "Portuguese (Europe)";
                break;
            case "ro":
            case "ro-ro":
                language = "Romanian";
                break;
            case "ru":
            case "ru-ru":
                language = "Russian";
                break;
            case "sr":
            case "sr-rs":
                language = "Serbian";
                break;
            case "sk":
            case "sk-sk":
                language = "Slovak";
                break;
            case "tr":
            case "tr-tr":
                language = "Turkish";
                break;
            // The bare "zh" and "zh-cn" give the simplified name and "zh-hk" the traditional one.
            // Other zh regions such as "zh-tw" match no case and come back unchanged.
            case "zh":
            case "zh-cn":
                language = "Mandarin Simplified";
                break;
            case "zh-hk":
                language = "Mandarin Traditional";
                break;
            case "id":
            case "id-id":
                language = "Indonesian";
                break;
            case "it":
            case "it-it":
                language = "Italian";
                break;
            case "ja":
            case "ja-jp":
                language = "Japanese";
                break;
            case "ko":
            case "ko-kr":
                language = "Korean";
                break;
            case "ms":
            case "ms-my":
                language = "Malay";
                break;
            case "fi":
            case "fi-fi":
                language = "Finnish";
                break;
            case "tl":
            case "tl-ph":
                language = "Tagalog";
                break;
            case "uk":
            case "uk-ua":
                language = "Ukranian";
                break;
            case "vi":
            case "vi-vn":
                language = "Vietnamese";
                break;
        }

        // Reached for matched and unmatched tags alike. Because the variable was never
        // lower-cased, unmatched input keeps its original casing, so "EN-AU" comes back as
        // "EN-AU".
        return language;
    }

}
