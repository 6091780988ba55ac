// Replacement for Polymer's PolymerResourcePackUtils: only what this mod and the stand-in server call.
package eu.pb4.polymer.resourcepack.api;

import eu.pb4.polymer.blocks.api.PolymerBlockResourceUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Records which mods' assets go into the server resource pack, and whether clients must accept it;
 * buildMain writes the pack as a zip.
 */
public final class PolymerResourcePackUtils {
    /**
     * Fixed pack format here; Polymer writes the running game's resource pack format.
     */
    private static final String PACK_MCMETA =
            "{\"pack\":{\"pack_format\":69,\"description\":\"Server resource pack\"}}";
    private static final Set<String> MOD_ASSETS = new LinkedHashSet<>();
    private static boolean required;

    private PolymerResourcePackUtils() {
    }

    /** Adds the mod's assets/ folder to the pack; false when it was already added. */
    public static synchronized boolean addModAssets(String modId) {
        return MOD_ASSETS.add(modId);
    }

    public static synchronized Set<String> getModAssets() {
        return Set.copyOf(MOD_ASSETS);
    }

    public static synchronized void markAsRequired() {
        required = true;
    }

    public static synchronized boolean isRequired() {
        return required;
    }

    /**
     * Writes the pack to output: pack.mcmeta, every file under assets/MODID/ on the class path
     * (folders or jars) for each added mod, and the blockstates of the requested block models.
     * False, with one line on stderr, when it cannot be written.
     */
    public static synchronized boolean buildMain(Path output) {
        Map<String, byte[]> files = new TreeMap<>();
        try {
            files.put("pack.mcmeta", PACK_MCMETA.getBytes(StandardCharsets.UTF_8));
            ClassLoader loader = PolymerResourcePackUtils.class.getClassLoader();
            for (String modId : MOD_ASSETS) {
                for (URL url : Collections.list(loader.getResources("assets/" + modId))) {
                    addTree(url, files);
                }
            }
            files.putAll(PolymerBlockResourceUtils.blockStateAssets());

            Path target = output.toAbsolutePath();
            Files.createDirectories(target.getParent());
            Path temporary = target.resolveSibling(target.getFileName() + ".tmp");
            try (OutputStream out = Files.newOutputStream(temporary); ZipOutputStream zip = new ZipOutputStream(out)) {
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    zip.putNextEntry(new ZipEntry(file.getKey()));
                    zip.write(file.getValue());
                    zip.closeEntry();
                }
            }
            Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            System.err.println("Resource pack not written to " + output + ": " + e);
            return false;
        }
    }

    /** Adds each file under one assets/MODID root (a folder, or a folder in a jar) by its jar path. */
    private static void addTree(URL url, Map<String, byte[]> files) throws Exception {
        if (url.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) url.openConnection();
            try (FileSystem jar = FileSystems.newFileSystem(Path.of(connection.getJarFileURL().toURI()))) {
                addFiles(jar.getPath("/"), jar.getPath("/" + connection.getEntryName()), files);
            }
        } else {
            // A folder on the class path: dir is ROOT/assets/MODID, and jar paths are relative to ROOT.
            Path dir = Path.of(url.toURI());
            addFiles(dir.getParent().getParent(), dir, files);
        }
    }

    private static void addFiles(Path root, Path dir, Map<String, byte[]> files) throws IOException {
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path file : walk.filter(Files::isRegularFile).toList()) {
                String name = root.relativize(file).toString().replace('\\', '/');
                // The first class-path entry wins, as with ClassLoader.getResource.
                if (!files.containsKey(name)) {
                    files.put(name, Files.readAllBytes(file));
                }
            }
        }
    }
}
