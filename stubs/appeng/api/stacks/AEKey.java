// Stand-in for AE2 15 (Minecraft 1.20.1): a stackable thing in ME storage, equal to another of the same kind and object.
package appeng.api.stacks;

import appeng.api.config.FuzzyMode;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public abstract class AEKey {
    private final Object what;

    protected AEKey(Object what) {
        this.what = what;
    }

    public abstract AEKeyType getType();

    public abstract ResourceLocation getId();

    public String getModId() {
        return getId().m_135827_();
    }

    public Component getDisplayName() {
        return Component.m_237113_(getId().getPath());
    }

    /** Keys carry no damage or NBT here, so every mode compares kind and object. */
    public boolean fuzzyEquals(AEKey other, FuzzyMode mode) {
        return equals(other);
    }

    public String formatAmount(long amount, AmountFormat format) {
        return getType().formatAmount(amount);
    }

    public CompoundTag toTagGeneric() {
        CompoundTag tag = new CompoundTag();
        tag.putString("#c", getType().getId().toString());
        tag.putString("id", getId().toString());
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((AEKey) o).what == what;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(what);
    }

    @Override
    public String toString() {
        return String.valueOf(getId());
    }
}
