// Stand-in for AE2 15 (Minecraft 1.20.1): the state of a grid's controllers.
package appeng.api.networking.pathing;

public enum ControllerState {
    NO_CONTROLLER, CONTROLLER_ONLINE, CONTROLLER_CONFLICT
}
