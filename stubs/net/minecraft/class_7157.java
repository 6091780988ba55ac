// Stand-in for Minecraft's CommandRegistryAccess (class_7157): only what this mod calls.
package net.minecraft;

/** What command registration can look up in the registries; no command here needs it. */
public interface class_7157 {
}
