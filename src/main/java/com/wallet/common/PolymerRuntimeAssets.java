package com.wallet.common;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Decides whether the Polymer resource pack should be registered:
 * only in a server environment.
 */
public final class PolymerRuntimeAssets {

    private PolymerRuntimeAssets() {}

    public static boolean shouldRegisterResourcePack() {
        return shouldRegisterResourcePack(FabricLoader.getInstance().getEnvironmentType());
    }

    static boolean shouldRegisterResourcePack(EnvType environmentType) {
        // Only a dedicated server registers the pack; the integrated server inside a client does
        // not.
        return environmentType == EnvType.SERVER;
    }
}
