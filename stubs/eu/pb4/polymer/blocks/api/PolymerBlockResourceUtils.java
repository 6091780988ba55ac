// Replacement for Polymer's PolymerBlockResourceUtils: only what this mod calls.
package eu.pb4.polymer.blocks.api;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * Hands out one distinct client block state per requested model. Real Polymer takes them from
 * vanilla blocks (note blocks, leaves); the stand-in uses one block per model type with a
 * numbered "model" property, and remembers which model each state stands for.
 */
public final class PolymerBlockResourceUtils {
    private static final int STATES_PER_TYPE = 1024;
    private static final Map<BlockModelType, List<class_2680>> FREE_STATES = new EnumMap<>(BlockModelType.class);
    private static final Map<BlockModelType, Integer> USED = new EnumMap<>(BlockModelType.class);
    private static final Map<class_2680, PolymerBlockModel> MODELS = new LinkedHashMap<>();

    private PolymerBlockResourceUtils() {
    }

    /** A client state showing the model, or null when every state of that type is taken. */
    @Nullable
    public static synchronized class_2680 requestBlock(BlockModelType type, PolymerBlockModel model) {
        List<class_2680> states = FREE_STATES.computeIfAbsent(type, t -> new ModelBlock(t).method_9595().method_11662());
        int used = USED.getOrDefault(type, 0);
        if (used >= states.size()) {
            return null;
        }
        class_2680 state = states.get(used);
        USED.put(type, used + 1);
        MODELS.put(state, model);
        return state;
    }

    /** The model a requested state stands for, or null for any other state. */
    @Nullable
    public static synchronized PolymerBlockModel getModel(class_2680 state) {
        return MODELS.get(state);
    }

    /**
     * For the resource pack: one blockstate file per model block used, mapping each handed-out
     * state ("model=N") to its model and rotation, keyed by jar path (assets/polymer/blockstates/...).
     */
    public static synchronized Map<String, byte[]> blockStateAssets() {
        Map<String, JsonObject> variantsByBlock = new LinkedHashMap<>();
        for (Map.Entry<class_2680, PolymerBlockModel> entry : MODELS.entrySet()) {
            class_2680 state = entry.getKey();
            PolymerBlockModel model = entry.getValue();
            JsonObject variant = new JsonObject();
            variant.addProperty("model", model.model().toString());
            if (model.x() != 0) {
                variant.addProperty("x", model.x());
            }
            if (model.y() != 0) {
                variant.addProperty("y", model.y());
            }
            String block = ((ModelBlock) state.method_26204()).name;
            variantsByBlock.computeIfAbsent(block, b -> new JsonObject())
                    .add("model=" + state.method_11654(ModelBlock.MODEL), variant);
        }
        Map<String, byte[]> files = new LinkedHashMap<>();
        variantsByBlock.forEach((block, variants) -> {
            JsonObject file = new JsonObject();
            file.add("variants", variants);
            files.put("assets/polymer/blockstates/" + block + ".json", file.toString().getBytes(StandardCharsets.UTF_8));
        });
        return files;
    }

    /** The block whose states are handed out for one model type. */
    private static final class ModelBlock extends class_2248 {
        private static final class_2758 MODEL = class_2758.method_11867("model", 0, STATES_PER_TYPE - 1);

        private final String name;

        private ModelBlock(BlockModelType type) {
            super(class_4970.class_2251.method_9637().method_63500(class_5321.method_29179(class_7924.field_41254,
                    class_2960.method_60655("polymer", type.name().toLowerCase(Locale.ROOT)))));
            this.name = type.name().toLowerCase(Locale.ROOT);
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(MODEL);
        }
    }
}
