// Stand-in for Forge SPI's IModInfo: a loaded mod's id and version.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();
    String getVersion();
}
