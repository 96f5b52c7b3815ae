// Stand-in for Minecraft's Window: its size in pixels, and the GUI size at scale 2.
package com.mojang.blaze3d.platform;

public class Window {
    private int width = 854;
    private int height = 480;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The GUI scale is fixed at 2; Minecraft's follows the GUI scale option.
     */
    public int getGuiScaledWidth() {
        return width / 2;
    }

    public int getGuiScaledHeight() {
        return height / 2;
    }
}
