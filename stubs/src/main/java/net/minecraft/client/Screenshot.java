// Stand-in for Minecraft's Screenshot: hands a copy of the render target's pixels to the callback.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Consumer;

public class Screenshot {
    /**
     * Calls back before returning; Minecraft's may call back on a later frame.
     */
    public static void takeScreenshot(RenderTarget target, Consumer<NativeImage> callback) {
        NativeImage image = new NativeImage(target.width, target.height, false);
        for (int y = 0; y < target.height; y++) {
            for (int x = 0; x < target.width; x++) {
                image.setPixel(x, y, target.pixels[y * target.width + x]);
            }
        }
        callback.accept(image);
    }
}
