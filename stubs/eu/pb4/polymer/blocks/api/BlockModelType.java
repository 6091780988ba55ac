// Replacement for Polymer's BlockModelType: only what this mod calls.
package eu.pb4.polymer.blocks.api;

/** The kind of vanilla block a requested model is drawn on. */
public enum BlockModelType {
    FULL_BLOCK,
    TRANSPARENT_BLOCK
}
