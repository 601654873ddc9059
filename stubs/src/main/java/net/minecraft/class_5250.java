// Stand-in for Minecraft's mutable text (class_5250): resolves through the loaded language, every
// assets/*/lang/en_us.json on the class path plus Minecraft's own gui.done and gui.cancel.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class class_5250 implements class_2561 {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Map<String, String> language;

    private final String literal;
    private final String key;
    private final Object[] args;

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        if (literal != null) {
            return literal;
        }
        // Only keys loaded below are known and any other shows as itself, unlike the game, which
        // has all its own keys.
        String pattern = language().getOrDefault(key, key);
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof class_2561 text ? text.getString() : String.valueOf(args[i]);
        }
        try {
            // Takes any Java format here, while Minecraft's translations accept only %s, numbered
            // %1$s-style arguments and %%, showing the bare pattern otherwise.
            return String.format(pattern, values);
        } catch (RuntimeException e) {
            return pattern;
        }
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            language.put("gui.done", "Done");
            language.put("gui.cancel", "Cancel");
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                try {
                    loadLanguage(Path.of(entry));
                } catch (Exception e) {
                    System.out.println("[language] cannot read " + entry + ": " + e);
                }
            }
        }
        return language;
    }

    private static void loadLanguage(Path entry) throws Exception {
        TypeToken<Map<String, String>> type = new TypeToken<>() { };
        if (Files.isDirectory(entry)) {
            try (Stream<Path> files = Files.walk(entry)) {
                for (Path file : files.filter(f -> LANG_FILE.matcher(
                        entry.relativize(f).toString().replace(File.separatorChar, '/')).matches()).toList()) {
                    language.putAll(new Gson().fromJson(Files.readString(file), type));
                }
            }
        } else if (Files.isRegularFile(entry)) {
            try (JarFile jar = new JarFile(entry.toFile())) {
                for (var jarEntry : jar.stream().filter(e -> LANG_FILE.matcher(e.getName()).matches()).toList()) {
                    language.putAll(new Gson().fromJson(new InputStreamReader(jar.getInputStream(jarEntry),
                            StandardCharsets.UTF_8), type));
                }
            }
        }
    }
}
