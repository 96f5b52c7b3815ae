// Stand-in for Minecraft's LocalPlayer: rotations, invisibility and chat.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class LocalPlayer {
    public float yRotO;
    public float xRotO;
    private float yRot;
    private float xRot;
    private boolean invisible;

    public LocalPlayer(float yRot, float xRot) {
        this.yRot = yRotO = yRot;
        this.xRot = xRotO = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    /**
     * Any float is kept here, while Minecraft's Entity ignores a non-finite rotation.
     */
    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.chat.add(message);
    }
}
