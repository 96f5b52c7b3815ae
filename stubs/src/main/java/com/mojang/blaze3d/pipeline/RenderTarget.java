// Stand-in for Minecraft's RenderTarget: the frame's ARGB pixels, row by row.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;
    /**
     * Pixels live in this array, not on the GPU as in Minecraft.
     */
    public int[] pixels;

    public RenderTarget(int width, int height) {
        resize(width, height);
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }
}
