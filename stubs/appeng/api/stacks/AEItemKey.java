// Stand-in for AE2 15 (Minecraft 1.20.1): the key of an item.
package appeng.api.stacks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class AEItemKey extends AEKey {
    private final Item item;

    private AEItemKey(Item item) {
        super(item);
        this.item = item;
    }

    public static AEItemKey of(Item item) {
        return new AEItemKey(item);
    }

    /**
     * An empty stack yields a key here, whereas AE2 returns null for it.
     */
    public static AEItemKey of(ItemStack stack) {
        return of(stack.m_41720_());
    }

    @Override
    public AEKeyType getType() {
        return AEKeyType.ITEMS;
    }

    @Override
    public ResourceLocation getId() {
        return ForgeRegistries.ITEMS.getKey(item);
    }
}
