// Stand-in for NeoForge's IEnergyStorage (the host is served by no registry): energy (FE) that other
// mods' machines can push into or pull out of.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    int receiveEnergy(int maxReceive, boolean simulate);

    int extractEnergy(int maxExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
