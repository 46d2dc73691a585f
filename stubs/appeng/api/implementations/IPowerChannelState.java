// Stand-in for AE2 15 (Minecraft 1.20.1): a device's power and channel state.
package appeng.api.implementations;

public interface IPowerChannelState {
    boolean isPowered();

    boolean isActive();
}
