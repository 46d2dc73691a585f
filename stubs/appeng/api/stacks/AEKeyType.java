// Stand-in for AE2 15 (Minecraft 1.20.1): a kind of key (items, fluids) with its unit.
package appeng.api.stacks;

import java.math.BigDecimal;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public final class AEKeyType {
    public static final AEKeyType ITEMS = new AEKeyType("ae2:i", 1, "");
    /** Fluid amounts are in millibuckets. */
    public static final AEKeyType FLUIDS = new AEKeyType("ae2:f", 1000, "B");

    private final ResourceLocation id;
    private final long unit;
    private final String unitSymbol;

    private AEKeyType(String id, long unit, String unitSymbol) {
        this.id = new ResourceLocation(id);
        this.unit = unit;
        this.unitSymbol = unitSymbol;
    }

    public ResourceLocation getId() {
        return id;
    }

    String formatAmount(long amount) {
        if (unit == 1) return String.format(Locale.ROOT, "%,d", amount);
        return BigDecimal.valueOf(amount).divide(BigDecimal.valueOf(unit)).stripTrailingZeros().toPlainString() + " " + unitSymbol;
    }
}
