// Stand-in for the Bukkit API: a configuration read from a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

    public FileConfiguration(Map<?, ?> values) {
        super(values);
    }

    public static FileConfiguration load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            // YAML whose top level is not a map throws ClassCastException here, where Bukkit
            // throws InvalidConfigurationException.
            Map<?, ?> values = new Yaml().load(reader);
            return new FileConfiguration(values == null ? new HashMap<>() : values);
        }
    }
}
