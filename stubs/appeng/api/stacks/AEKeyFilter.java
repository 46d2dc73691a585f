// Stand-in for AE2 15 (Minecraft 1.20.1): a test on keys.
package appeng.api.stacks;

@FunctionalInterface
public interface AEKeyFilter {
    boolean matches(AEKey what);
}
