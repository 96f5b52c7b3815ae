// Stand-in for Minecraft's CameraRenderState, passed to the hand renderer.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
