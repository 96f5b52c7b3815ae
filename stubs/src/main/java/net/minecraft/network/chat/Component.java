// Stand-in for Minecraft's Component: literal text, or a key resolved through the loaded en_us.json
// files with its arguments.
package net.minecraft.network.chat;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class Component {
    private static final Map<String, String> LANGUAGE = new HashMap<>();
    private final String text;
    private final Object[] args;

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public String getString() {
        if (args == null) {
            return text;
        }
        Object[] shown = Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : arg).toArray();
        // Formats with String.format, so any Java specifier works and a bad one throws; Minecraft
        // accepts only %s, %n$s and %%.
        return String.format(LANGUAGE.getOrDefault(text, text), shown);
    }

    @SuppressWarnings("unchecked")
    public static void loadLanguage(String namespace) {
        try (InputStream input = ClassLoader.getSystemResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            LANGUAGE.putAll(new Gson().fromJson(new InputStreamReader(input, StandardCharsets.UTF_8), Map.class));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
