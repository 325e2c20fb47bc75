// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.*;

import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        Object yml = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        if (!(yml instanceof Map<?, ?> map) || map.get("name") == null || map.get("main") == null) {
            throw new InvalidDescriptionException("plugin.yml needs name and main");
        }
        // Taken as is here, while Bukkit also checks its characters and turns spaces into
        // underscores.
        name = map.get("name").toString();
        // A missing version becomes the text "null" here, while Bukkit rejects such a file.
        version = String.valueOf(map.get("version"));
        main = map.get("main").toString();
        if (map.get("commands") instanceof Map<?, ?> m) {
            m.forEach((k, v) -> {
                Map<String, Object> entry = new LinkedHashMap<>();
                if (v instanceof Map<?, ?> props) props.forEach((pk, pv) -> entry.put(pk.toString(), pv));
                commands.put(k.toString(), entry);
            });
        }
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
}
