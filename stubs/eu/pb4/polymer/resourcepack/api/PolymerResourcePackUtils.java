// Replacement for Polymer's PolymerResourcePackUtils: only what this mod calls.
package eu.pb4.polymer.resourcepack.api;

import java.util.LinkedHashSet;
import java.util.Set;

/** Records which mods' assets go into the server resource pack, and whether clients must accept it. */
public final class PolymerResourcePackUtils {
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
}
