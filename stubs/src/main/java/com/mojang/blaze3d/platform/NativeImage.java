// Stand-in for Minecraft's NativeImage: an ARGB image in memory, read from and written to PNG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private BufferedImage pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public static NativeImage read(InputStream input) throws IOException {
        BufferedImage read = ImageIO.read(input);
        if (read == null) {
            throw new IOException("Not an image");
        }
        int width = read.getWidth();
        NativeImage image = new NativeImage(width, read.getHeight(), false);
        image.pixels.setRGB(0, 0, width, read.getHeight(), read.getRGB(0, 0, width, read.getHeight(), null, 0, width), 0, width);
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixel(int x, int y) {
        return pixels.getRGB(x, y);
    }

    public void setPixel(int x, int y, int color) {
        pixels.setRGB(x, y, color);
    }

    public void writeToFile(File file) throws IOException {
        ImageIO.write(pixels, "png", file);
    }

    public void copyRect(NativeImage target, int sourceX, int sourceY, int targetX, int targetY,
            int width, int height, boolean mirrorX, boolean mirrorY) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                target.setPixel(targetX + x, targetY + y, getPixel(
                        sourceX + (mirrorX ? width - 1 - x : x), sourceY + (mirrorY ? height - 1 - y : y)));
            }
        }
    }

    /**
     * Closing only drops the buffer here, whereas Minecraft's NativeImage frees native memory;
     * later pixel calls on this stub throw NullPointerException.
     */
    @Override
    public void close() {
        pixels = null;
    }
}
