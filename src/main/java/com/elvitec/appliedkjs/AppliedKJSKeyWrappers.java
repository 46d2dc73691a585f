/*
 * Script-facing wrappers around AE2 keys and generic stacks, plus factories that build keys from
 * item stacks, fluid stacks or "type:id" strings. JSAEKey gives identity, comparison, formatting
 * and a JSON form. JSAEStack pairs a key with an amount and builds its JSON by extending the key's
 * JSON. Every factory and wrap overload returns null for null input, and the stack and string
 * factories also return null for empty or unusable input, so callers must null-check.
 */
package com.elvitec.appliedkjs;

import appeng.api.config.FuzzyMode;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AmountFormat;
import appeng.api.stacks.GenericStack;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.registries.ForgeRegistries;

public class AppliedKJSKeyWrappers {

    /**
     * One shared Gson instance serves every toJsonString call.
     */
    public static final Gson GSON = new Gson();

    public static class JSAEKey {
        private final AEKey key;

        public JSAEKey(AEKey key) {
            this.key = key;
        }

        public AEKey raw() {
            return key;
        }

        public String type() {
            return key.getType().getId().toString();
        }

        public String id() {
            return key.getId().toString();
        }

        public String modId() {
            return key.getModId();
        }

        public boolean isItem() {
            return key instanceof AEItemKey;
        }

        public boolean isFluid() {
            return key instanceof AEFluidKey;
        }

        public String displayName() {
            return key.getDisplayName().getString();
        }

        /**
         * same uses exact key equality. fuzzySame uses FuzzyMode.IGNORE_ALL, so keys that differ
         * only in extra data count as equal. Both return false when other is null.
         */
        public boolean same(JSAEKey other) {
            return other != null && key.equals(other.key);
        }

        public boolean fuzzySame(JSAEKey other) {
            return other != null && key.fuzzyEquals(other.key, FuzzyMode.IGNORE_ALL);
        }

        public String formatAmount(long amount) {
            return key.formatAmount(amount, AmountFormat.FULL);
        }

        /**
         * The JSON holds type, id, display name, the toString form, and the key's generic tag
         * rendered as text under "nbt".
         */
        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("type", type());
            o.addProperty("id", id());
            o.addProperty("display", displayName());
            o.addProperty("string", toString());

            CompoundTag tag = key.toTagGeneric();
            o.addProperty("nbt", tag.toString());

            return o;
        }

        public String toJsonString() {
            return GSON.toJson(toJson());
        }

        @Override
        public String toString() {
            // The kind prefix comes from the key's class, not key.getType(), so any other key
            // class prints as "key:<id>". For example, an item key with id minecraft:stone prints
            // as item:minecraft:stone.
            String kind = "key";
            if (key instanceof AEItemKey) kind = "item";
            else if (key instanceof AEFluidKey) kind = "fluid";
            return kind + ":" + key.getId();
        }
    }

    public static class JSAEStack {
        private final GenericStack stack;

        public JSAEStack(GenericStack stack) {
            this.stack = stack;
        }

        public JSAEKey key() {
            // A new JSAEKey is created on every call, so compare results with same() rather than
            // ==.
            return wrap(stack.what());
        }

        public long amount() {
            return stack.amount();
        }

        public String amountPretty() {
            return stack.what().formatAmount(stack.amount(), AmountFormat.FULL);
        }

        public JsonObject toJson() {
            // The stack JSON is the key's JSON with "amount" and "amountPretty" added, so the two
            // formats share every key property.
            JsonObject o = key().toJson();
            o.addProperty("amount", amount());
            o.addProperty("amountPretty", amountPretty());
            return o;
        }

        @Override
        public String toString() {
            return key() + " x " + amount();
        }
    }

    /**
     * Null in gives null out, so a missing key or stack reaches scripts as null rather than as a
     * wrapper around null.
     */
    public static JSAEKey wrap(AEKey key) {
        return key == null ? null : new JSAEKey(key);
    }

    public static JSAEStack wrap(GenericStack stack) {
        return stack == null ? null : new JSAEStack(stack);
    }

    public static JSAEKey fromItemStack(ItemStack stack) {
        // Null stacks, and stacks for which m_41619_ returns true, give null instead of a key.
        if (stack == null || stack.m_41619_()) return null;
        return wrap(AEItemKey.of(stack));
    }

    public static JSAEKey fromFluidStack(FluidStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        return wrap(AEFluidKey.of(stack));
    }

    /**
     * Parses "item:<id>" or "fluid:<id>" after trimming, matching the type case-insensitively and
     * splitting at the first colon. For example, "item:minecraft:stone" gives type item and id
     * minecraft:stone. A missing or leading colon, an unparsable id, an unregistered id or any
     * other type gives null.
     */
    public static JSAEKey fromString(String encoded) {
        if (encoded == null || encoded.isBlank()) return null;

        String t = encoded.trim();
        int c = t.indexOf(':');
        if (c <= 0) return null;

        String type = t.substring(0, c);
        String idStr = t.substring(c + 1);
        ResourceLocation id = ResourceLocation.m_135820_(idStr);
        if (id == null) return null;

        if (type.equalsIgnoreCase("item")) {
            // containsKey is checked first, so an unknown id gives null rather than whatever
            // getValue returns for a missing key.
            Item item = ForgeRegistries.ITEMS.containsKey(id) ? ForgeRegistries.ITEMS.getValue(id) : null;
            return item == null ? null : wrap(AEItemKey.of(item));
        }

        if (type.equalsIgnoreCase("fluid")) {
            Fluid fluid = ForgeRegistries.FLUIDS.containsKey(id) ? ForgeRegistries.FLUIDS.getValue(id) : null;
            return fluid == null ? null : wrap(AEFluidKey.of(fluid));
        }

        return null;
    }

    public static String prettyAmount(AEKey key, long amount) {
        // A null key formats as the literal "0" whatever the amount.
        return key == null ? "0" : key.formatAmount(amount, AmountFormat.FULL);
    }
}
