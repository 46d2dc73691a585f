// Stand-in for AE2 15 (Minecraft 1.20.1): a pattern that crafts an output from inputs.
package appeng.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.GenericStack;

import java.util.List;

public record Pattern(GenericStack output, List<GenericStack> inputs) implements IPatternDetails {
}
