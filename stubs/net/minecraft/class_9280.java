// Stand-in for Minecraft's CustomModelDataComponent (class_9280): the four lists a model definition reads.
package net.minecraft;

import java.util.List;

public record class_9280(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {
    public class_9280 {
        floats = List.copyOf(floats);
        flags = List.copyOf(flags);
        strings = List.copyOf(strings);
        colors = List.copyOf(colors);
    }
}
