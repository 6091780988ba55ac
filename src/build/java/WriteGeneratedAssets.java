// Build tooling, not shipped: writes the mod's generated textures and models into the build output.
// Run by exec-maven-plugin (pom.xml, phase process-classes) with the JDK's source launcher:
//   java -Djava.awt.headless=true -cp <runtime classpath> src/build/java/WriteGeneratedAssets.java <output dir>
import com.wallet.blackjack.resource.BlackjackAssetBundle;
import com.wallet.market.resource.WalletResourceSetup;
import com.wallet.poker.PokerResourceSetup;
import com.wallet.roulette.resource.RouletteResourceSetup;
import com.wallet.slots.resource.SlotMachineResourceSetup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WriteGeneratedAssets {
    public static void main(String[] args) throws Exception {
        Path out = Path.of(args[0]);
        // Insertion order is kept, so sources are written and logged in this order; if two sources
        // share an asset path, the later source's bytes are the ones left on disk.
        Map<String, Map<String, byte[]>> sources = new LinkedHashMap<>();
        sources.put("WalletResourceSetup", WalletResourceSetup.generatedAssets());
        sources.put("PokerResourceSetup", PokerResourceSetup.generatedAssets());
        sources.put("RouletteResourceSetup", RouletteResourceSetup.generatedAssets());
        sources.put("SlotMachineResourceSetup", SlotMachineResourceSetup.generatedAssets());
        sources.put("BlackjackAssetBundle", BlackjackAssetBundle.assets());
        for (Map.Entry<String, Map<String, byte[]>> source : sources.entrySet()) {
            for (Map.Entry<String, byte[]> asset : source.getValue().entrySet()) {
                Path file = out.resolve(asset.getKey());
                // Asset keys are relative paths that may nest folders, so the parents are created
                // first; folders that already exist are left as they are.
                Files.createDirectories(file.getParent());
                Files.write(file, asset.getValue());
            }
            System.out.println("[generated assets] " + source.getKey() + ": " + source.getValue().size() + " files");
        }
    }
}
