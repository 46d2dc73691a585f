// Stand-in for AE2 15 (Minecraft 1.20.1): how many channels a cable carries.
package appeng.api.networking.pathing;

public enum ChannelMode {
    INFINITE, DEFAULT, X2, X3, X4
}
