// Stand-in for Minecraft's DefaultAttributeContainer (class_5132): only what this mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** The base attribute values an entity type starts with. */
public class class_5132 {
    public static class_5133 method_26861() {
        return new class_5133();
    }

    /** DefaultAttributeContainer.Builder: collects attribute base values. */
    public static class class_5133 {
        private final Map<class_6880<class_1320>, Double> baseValues = new LinkedHashMap<>();

        public class_5133 method_26867(class_6880<class_1320> attribute) {
            return method_26868(attribute, attribute.comp_349().method_26410());
        }

        public class_5133 method_26868(class_6880<class_1320> attribute, double baseValue) {
            baseValues.put(attribute, baseValue);
            return this;
        }
    }
}
