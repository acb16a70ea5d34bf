// Stand-in for the Paper API's YamlConfiguration, on SnakeYAML; a dotted path reads into sections.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import org.yaml.snakeyaml.*;

public class YamlConfiguration {
    private final Map<String, Object> root = new LinkedHashMap<>();

    /** Reads the file; a missing one loads as empty. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            Map<String, Object> data = new Yaml().load(in);
            if (data != null) config.root.putAll(data);
        } catch (IOException e) {
            // Bukkit logs a read error and returns the empty configuration instead.
            throw new UncheckedIOException(e);
        }
        return config;
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> section)) return null;
            node = section.get(key);
        }
        return node;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public String getString(String path, String def) { return Objects.toString(get(path), def); }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    public boolean isConfigurationSection(String path) { return get(path) instanceof Map; }

    /**
     * Keeps a dotted path as one top-level key; Bukkit splits it into sections.
     */
    public void set(String path, Object value) { root.put(path, value); }

    public void save(File file) throws IOException { Files.writeString(file.toPath(), new Yaml().dump(root)); }
}
