// Stand-in for Minecraft 1.20.1: the key of an entry in a registry, such as a dimension.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation m_135782_) {
}
