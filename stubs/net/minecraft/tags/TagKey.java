// Stand-in for Minecraft 1.20.1: a tag's key; f_203868_ is its location.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation f_203868_) {
}
