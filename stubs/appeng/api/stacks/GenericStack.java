// Stand-in for AE2 15 (Minecraft 1.20.1): an amount of one key.
package appeng.api.stacks;

public record GenericStack(AEKey what, long amount) {
}
