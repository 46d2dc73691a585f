// Stand-in for AE2 15 (Minecraft 1.20.1): a grid's power.
package appeng.api.networking.energy;

public interface IEnergyService {
    boolean isNetworkPowered();

    double getStoredPower();

    double getMaxStoredPower();
}
