// Stand-in for Minecraft's GameRenderer: each frame it extracts the HUD, draws the hand, and paints the
// main render target in one colour from the player's yaw and pitch, with a white HUD band along the
// bottom and a hand patch at the lower right when those were drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.Arrays;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public class GameRenderer {
    private static final int HUD = 0xFFFFFFFF;
    private static final int HAND = 0xFFC08040;
    private final Minecraft minecraft;
    /**
     * Fixed at 854x480 until resize is called; Minecraft sizes its main target from the window.
     */
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final Camera mainCamera = new Camera();
    private boolean renderBlockOutline = true;
    private boolean handDrawn;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static int colour(float yaw, float pitch) {
        return 0xFF000000 | Math.floorMod(Math.round(yaw), 360) * 255 / 359 << 16 | (Math.round(pitch) + 90) * 255 / 180 << 8;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    public void setRenderBlockOutline(boolean renderBlockOutline) {
        this.renderBlockOutline = renderBlockOutline;
    }

    public void resize(int width, int height) {
        mainRenderTarget.resize(width, height);
    }

    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
        handDrawn = false;
        extract(deltaTracker);
        if (minecraft.player == null) {
            Arrays.fill(mainRenderTarget.pixels, 0xFF000000);
            return;
        }
        renderItemInHand(new CameraRenderState(), 1.0F, new Matrix4f());
        int width = mainRenderTarget.width;
        int height = mainRenderTarget.height;
        Arrays.fill(mainRenderTarget.pixels, colour(minecraft.player.getYRot(), minecraft.player.getXRot()));
        for (int y = height / 2; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (y >= height * 7 / 8 && minecraft.gui.renderHud) {
                    mainRenderTarget.pixels[y * width + x] = HUD;
                } else if (x >= width * 3 / 4 && handDrawn) {
                    mainRenderTarget.pixels[y * width + x] = HAND;
                }
            }
        }
    }

    private void extract(DeltaTracker deltaTracker) {
        minecraft.gui.extractRenderState(deltaTracker, true, minecraft.screen != null);
    }

    /**
     * Draws nothing here and only records that the hand pass ran, unlike Minecraft, which renders
     * the held items.
     */
    private void renderItemInHand(CameraRenderState cameraRenderState, float partialTick, Matrix4fc projectionMatrix) {
        handDrawn = true;
    }
}
