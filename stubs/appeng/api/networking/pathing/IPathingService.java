// Stand-in for AE2 15 (Minecraft 1.20.1): channel and controller state of a grid.
package appeng.api.networking.pathing;

public interface IPathingService {
    ControllerState getControllerState();

    ChannelMode getChannelMode();

    int getUsedChannels();

    boolean isNetworkBooting();
}
