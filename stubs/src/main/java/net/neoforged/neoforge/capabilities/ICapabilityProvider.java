// Stand-in for NeoForge's ICapabilityProvider: gives a capability of an object for a context (such as a side).
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
