// Stand-in for Minecraft's Camera: only the panoramic mode flag.
package net.minecraft.client;

public class Camera {
    private boolean panoramicMode;

    public void enablePanoramicMode() {
        panoramicMode = true;
    }

    public void disablePanoramicMode() {
        panoramicMode = false;
    }
}
