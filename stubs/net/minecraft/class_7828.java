// Stand-in for Minecraft's PlayerRemoveS2CPacket (class_7828): only what this mod calls.
package net.minecraft;

import java.util.List;
import java.util.UUID;

/** Removes these profiles from the client's player list (tab list). */
public record class_7828(List<UUID> profileIds) implements class_2596<Object> {
}
