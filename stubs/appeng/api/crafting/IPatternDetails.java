// Stand-in for AE2 15 (Minecraft 1.20.1): a pattern: how to craft an output.
package appeng.api.crafting;

public interface IPatternDetails {
}
