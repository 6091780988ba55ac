// Stand-in for Minecraft's Packet (class_2596): only what this mod calls.
package net.minecraft;

/** A message sent over a client connection; T is the listener that handles it. */
public interface class_2596<T> {
}
