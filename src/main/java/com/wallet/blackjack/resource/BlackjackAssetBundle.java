/*
 * Builds, once at class initialization, an in-memory set of resource-pack files keyed by their
 * path under assets/wallet/ and holding raw bytes. Card textures from CardTextureGenerator each
 * get a flat item model, and table-variant textures get models that reuse a shared thin-slab base.
 * A select item definition maps the custom model data string set by PlayingCardItem to those
 * models. Table block models and textures come from BlackjackTableModelGenerator, and
 * inspectBundledAssets checks which of these paths also exist as real classpath resources.
 */
package com.wallet.blackjack.resource;

import com.wallet.blackjack.Card;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public final class BlackjackAssetBundle {
    private static final String NS = "wallet";
    /**
     * The map is built eagerly while the class initializes, and every call to assets returns this
     * same unmodifiable map.
     */
    private static final Map<String, byte[]> ASSETS = createAssets();

    private BlackjackAssetBundle() {
    }

    public static Map<String, byte[]> assets() {
        return ASSETS;
    }

    public static int totalAssetCount() {
        return ASSETS.size();
    }

    public static BundledAssetStatus inspectBundledAssets(ClassLoader loader) {
        int present = 0;
        List<String> missing = new ArrayList<>();
        for (String path : ASSETS.keySet()) {
            // A path counts as present when the loader finds it as a resource. Only the first five
            // missing paths are kept as a sample, so 40 missing files still give a five-entry
            // list, while present counts every hit.
            if (loader.getResource(path) != null) {
                present++;
            } else if (missing.size() < 5) {
                missing.add(path);
            }
        }
        return new BundledAssetStatus(ASSETS.size(), present, missing);
    }

    public record BundledAssetStatus(int totalAssets, int presentAssets, List<String> missingSamples) {
        public BundledAssetStatus {
            // Copying makes the sample list unmodifiable and independent of the list passed in;
            // List.copyOf also rejects null elements.
            missingSamples = List.copyOf(missingSamples);
        }

        public boolean hasCompleteFallback() {
            // True only when every generated path was found on the classpath.
            return presentAssets == totalAssets;
        }
    }

    private static Map<String, byte[]> createAssets() {
        // LinkedHashMap keeps insertion order, so iterating the result follows the order in which
        // files are added below.
        Map<String, byte[]> assets = new LinkedHashMap<>();
        Map<String, byte[]> cardTextures = CardTextureGenerator.generateAll();
        for (Map.Entry<String, byte[]> entry : cardTextures.entrySet()) {
            String cardId = entry.getKey();
            // Each generator key k yields a texture at textures/item/card/k.png and a model at
            // models/item/card/k.json that points back at wallet:item/card/k.
            assets.put(assetPath("textures/item/card/" + cardId + ".png"), entry.getValue());
            assets.put(
                    assetPath("models/item/card/" + cardId + ".json"),
                    cardModel(cardId).getBytes(StandardCharsets.UTF_8)
            );
        }

        Map<String, byte[]> tableCardTextures = CardTextureGenerator.generateTableAll();
        // The shared base has to be bundled, because every table card model built below names it
        // as its parent.
        assets.put(assetPath("models/item/card/table_base.json"), tableCardBaseModel().getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, byte[]> entry : tableCardTextures.entrySet()) {
            String cardId = entry.getKey();
            assets.put(assetPath("textures/item/card/table/" + cardId + ".png"), entry.getValue());
            assets.put(
                    assetPath("models/item/card/table/" + cardId + ".json"),
                    tableCardModel(cardId).getBytes(StandardCharsets.UTF_8)
            );
        }

        // The definition names models by Card.id(), so its cases resolve only where the generator
        // keys use those same ids.
        assets.put(assetPath("items/playing_card.json"), cardItemDefinition().getBytes(StandardCharsets.UTF_8));
        assets.put(assetPath("models/block/blackjack_table.json"), BlackjackTableModelGenerator.generateModelJson());
        assets.put(assetPath("models/block/blackjack_table_center.json"), BlackjackTableModelGenerator.generateCenterSegmentModelJson());
        assets.put(assetPath("models/block/blackjack_table_edge.json"), BlackjackTableModelGenerator.generateEdgeSegmentModelJson());
        assets.put(assetPath("models/block/blackjack_table_corner.json"), BlackjackTableModelGenerator.generateCornerSegmentModelJson());
        assets.put(assetPath("models/block/blackjack_table_front_edge.json"), BlackjackTableModelGenerator.generateFrontEdgeSegmentModelJson());
        assets.put(assetPath("models/block/blackjack_table_side_edge.json"), BlackjackTableModelGenerator.generateSideEdgeSegmentModelJson());
        assets.put(assetPath("models/block/blackjack_table_left_side_edge.json"), BlackjackTableModelGenerator.generateLeftSideEdgeSegmentModelJson());
        assets.put(assetPath("models/block/blackjack_table_right_side_edge.json"), BlackjackTableModelGenerator.generateRightSideEdgeSegmentModelJson());
        assets.put(assetPath("models/block/blackjack_table_dealer_corner.json"), BlackjackTableModelGenerator.generateDealerCornerSegmentModelJson());
        assets.put(assetPath("models/block/blackjack_table_left_dealer_corner.json"), BlackjackTableModelGenerator.generateLeftDealerCornerSegmentModelJson());
        assets.put(assetPath("models/block/blackjack_table_right_dealer_corner.json"), BlackjackTableModelGenerator.generateRightDealerCornerSegmentModelJson());
        assets.put(assetPath("models/block/blackjack_table_player_corner.json"), BlackjackTableModelGenerator.generatePlayerCornerSegmentModelJson());
        assets.put(assetPath("models/block/blackjack_table_left_player_corner.json"), BlackjackTableModelGenerator.generateLeftPlayerCornerSegmentModelJson());
        assets.put(assetPath("models/block/blackjack_table_right_player_corner.json"), BlackjackTableModelGenerator.generateRightPlayerCornerSegmentModelJson());

        Map<String, byte[]> tableTextures = BlackjackTableModelGenerator.generateTextures();
        for (Map.Entry<String, byte[]> entry : tableTextures.entrySet()) {
            // Table texture key k is stored at assets/wallet/textures/block/k.png.
            assets.put(assetPath("textures/block/" + entry.getKey() + ".png"), entry.getValue());
        }

        assets.put(assetPath("models/item/blackjack_table.json"), tableItemModel().getBytes(StandardCharsets.UTF_8));
        assets.put(assetPath("items/blackjack_table.json"), tableItemDefinition().getBytes(StandardCharsets.UTF_8));
        // The map is wrapped as unmodifiable so callers of assets cannot alter the shared map.
        return Collections.unmodifiableMap(assets);
    }

    private static String assetPath(String relative) {
        return "assets/" + NS + "/" + relative;
    }

    private static String cardModel(String id) {
        return """
                {
                  "parent": "minecraft:item/generated",
                  "textures": { "layer0": "%s:item/card/%s" }
                }
                """.formatted(NS, id);
    }

    private static String tableCardModel(String id) {
        // The model inherits the base's geometry and replaces its card texture; particle is
        // pointed at the same texture.
        return """
                {
                  "parent": "%s:item/card/table_base",
                  "textures": {
                    "card": "%s:item/card/table/%s",
                    "particle": "%s:item/card/table/%s"
                  }
                }
                """.formatted(NS, NS, id, NS, id);
    }

    private static String tableCardBaseModel() {
        // A single box one unit thick centred on y=8, spanning x 2.6667 to 13.3333 across the full
        // z depth, with only top and bottom faces. The down face's uv runs from 16 to 0, so the
        // bottom is mirrored horizontally. The card texture defaults to vanilla paper until a
        // child model overrides it.
        return """
                {
                  "parent": "minecraft:block/block",
                  "ambientocclusion": false,
                  "gui_light": "front",
                  "textures": {
                    "card": "minecraft:item/paper",
                    "particle": "#card"
                  },
                  "elements": [
                    {
                      "from": [2.6667, 7.5, 0.0],
                      "to": [13.3333, 8.5, 16.0],
                      "faces": {
                        "up": { "texture": "#card", "uv": [0.0, 0.0, 16.0, 16.0] },
                        "down": { "texture": "#card", "uv": [16.0, 0.0, 0.0, 16.0] }
                      }
                    }
                  ]
                }
                """;
    }

    private static String cardItemDefinition() {
        // Cases are joined with a comma and newline so they form a valid JSON array inside the
        // template below.
        StringJoiner cases = new StringJoiner(",\n    ");
        for (Card.Suit suit : Card.Suit.values()) {
            for (Card.Rank rank : Card.Rank.values()) {
                Card card = new Card(rank, suit);
                cases.add("{\"when\": \"%s\", \"model\": {\"type\": \"minecraft:model\", \"model\": \"%s:item/card/%s\"}}".formatted(
                        card.id(), NS, card.id()
                ));
                // The table_ prefix matches the key createTableCardStack builds for face-up cards,
                // so one item can select either model.
                cases.add("{\"when\": \"table_%s\", \"model\": {\"type\": \"minecraft:model\", \"model\": \"%s:item/card/table/%s\"}}".formatted(
                        card.id(), NS, card.id()
                ));
            }
        }
        cases.add("{\"when\": \"card_back\", \"model\": {\"type\": \"minecraft:model\", \"model\": \"%s:item/card/card_back\"}}".formatted(NS));
        cases.add("{\"when\": \"table_card_back\", \"model\": {\"type\": \"minecraft:model\", \"model\": \"%s:item/card/table/card_back\"}}".formatted(NS));

        // The select reads string index 0 of custom model data, which PlayingCardItem fills with
        // the card id, the table_ form, card_back or table_card_back; any other value falls back
        // to the plain card back.
        return """
                {
                  "model": {
                    "type": "minecraft:select",
                    "property": "minecraft:custom_model_data",
                    "index": 0,
                    "cases": [
                    %s
                    ],
                    "fallback": {"type": "minecraft:model", "model": "%s:item/card/card_back"}
                  }
                }
                """.formatted(cases, NS);
    }

    private static String tableItemModel() {
        // The table item reuses the block model directly as its parent.
        return """
                {
                  "parent": "%s:block/blackjack_table"
                }
                """.formatted(NS);
    }

    private static String tableItemDefinition() {
        // The item definition points at the item model above, which in turn inherits the block
        // model.
        return """
                {
                  "model": {
                    "type": "minecraft:model",
                    "model": "%s:item/blackjack_table"
                  }
                }
                """.formatted(NS);
    }
}
