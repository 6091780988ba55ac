// Replacement for Polymer's PolymerTexturedBlock: only what this mod calls.
package eu.pb4.polymer.blocks.api;

import eu.pb4.polymer.core.api.block.PolymerBlock;

/** A Polymer block whose client state comes from PolymerBlockResourceUtils.requestBlock. */
public interface PolymerTexturedBlock extends PolymerBlock {
}
