package app.enigma2.parse;

import java.util.HashMap;

/**
 * Texts by language code; falls back to English, then to an empty string.
 */
public final class Translations {

    public final HashMap<String, String> translations = new HashMap<>();

    public final String translate(String key) {
        HashMap translations = this.translations;
        // Uses the key's entry first, then "en", then an empty string. A stored null is returned
        // as is.
        return translations.containsKey(key) ? (String) translations.get(key) : (translations.containsKey("en") ? (String) translations.get("en") : "");
    }
}
