// Stand-in for Minecraft's ConnectedClientData (class_8792): only what this mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_8792(GameProfile gameProfile, int latency, class_8791 comp_1961, boolean transferred) {

    public static class_8792 method_53824(GameProfile profile, boolean transferred) {
        return new class_8792(profile, 0, class_8791.method_53821(), transferred);
    }
}
