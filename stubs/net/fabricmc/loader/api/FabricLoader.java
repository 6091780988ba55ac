// Stand-in for Fabric Loader's FabricLoader: only what this mod calls.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.fabricmc.api.EnvType;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return Impl.INSTANCE;
    }

    boolean isModLoaded(String id);

    Path getConfigDir();

    EnvType getEnvironmentType();

    /** One new instance of each class the classpath's fabric.mod.json files list under the key. */
    <T> List<T> getEntrypoints(String key, Class<T> type);

    /** Reads the fabric.mod.json files on the classpath; the game folder is -Dfabric.gameDir or the working folder. */
    final class Impl implements FabricLoader {
        private static final Impl INSTANCE = new Impl();

        private List<JsonObject> modJsons;

        private synchronized List<JsonObject> modJsons() {
            if (modJsons == null) {
                List<JsonObject> found = new ArrayList<>();
                try {
                    Enumeration<URL> urls = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
                    while (urls.hasMoreElements()) {
                        try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                            found.add(JsonParser.parseReader(reader).getAsJsonObject());
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                // The Digital Chest stand-in (stubs/com/digitalchest) has no fabric.mod.json of its own; when it is on
                // the classpath it is loaded like an installed mod.
                if (FabricLoader.class.getClassLoader().getResource("com/digitalchest/DigitalChestMod.class") != null) {
                    found.add(JsonParser.parseString("{\"id\": \"digitalchest\", \"entrypoints\": {\"main\": "
                            + "[\"com.digitalchest.DigitalChestMod\"]}}").getAsJsonObject());
                }
                modJsons = found;
            }
            return modJsons;
        }

        @Override
        public boolean isModLoaded(String id) {
            // Only these two ids and the ids in the classpath's fabric.mod.json files count as
            // loaded here, whereas Fabric Loader also reports its built-in mods, such as java.
            if (id.equals("minecraft") || id.equals("fabricloader")) {
                return true;
            }
            for (JsonObject json : modJsons()) {
                if (json.has("id") && json.get("id").getAsString().equals(id)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Path getConfigDir() {
            String gameDir = System.getProperty("fabric.gameDir");
            Path dir = (gameDir != null ? Path.of(gameDir) : Path.of("")).toAbsolutePath().resolve("config");
            try {
                Files.createDirectories(dir);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return dir;
        }

        @Override
        public EnvType getEnvironmentType() {
            // Always SERVER in this stub, whereas Fabric Loader reports the side the game really
            // runs on, so code that checks for the client never takes that branch here.
            return EnvType.SERVER;
        }

        @Override
        public <T> List<T> getEntrypoints(String key, Class<T> type) {
            Set<String> classNames = new LinkedHashSet<>();
            for (JsonObject json : modJsons()) {
                if (!json.has("entrypoints") || !json.getAsJsonObject("entrypoints").has(key)) {
                    continue;
                }
                for (JsonElement entry : json.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
                    classNames.add(entry.isJsonObject()
                            ? entry.getAsJsonObject().get("value").getAsString()
                            : entry.getAsString());
                }
            }
            List<T> result = new ArrayList<>();
            for (String className : classNames) {
                try {
                    // Each entry is only loaded and built with its no-argument constructor, so a
                    // Class::member value, which Fabric Loader's default adapter resolves, fails
                    // here and surfaces as IllegalStateException.
                    Class<?> cls = Class.forName(className, true, FabricLoader.class.getClassLoader());
                    result.add(type.cast(cls.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + className + " for " + key, e);
                }
            }
            return result;
        }
    }
}
