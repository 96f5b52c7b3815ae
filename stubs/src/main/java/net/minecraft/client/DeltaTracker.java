// Stand-in for Minecraft's DeltaTracker, passed through a frame.
package net.minecraft.client;

public class DeltaTracker {
}
