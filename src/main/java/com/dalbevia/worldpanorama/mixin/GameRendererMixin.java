/*
 * Hooks the game renderer so panorama capture logic runs around every frame, and the HUD, hands
 * and held items stay hidden while a capture is running.
 */
package com.dalbevia.worldpanorama.mixin;

import com.dalbevia.worldpanorama.WorldPanoramaClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
	/**
	 * The head and tail hooks bracket each render call, so beforeFrame and afterFrame always run
	 * in pairs around one frame.
	 */
	@Inject(method = "render", at = @At("HEAD"))
	private void worldPanorama$beforeFrame(CallbackInfo ci) {
		WorldPanoramaClient.beforeFrame(Minecraft.getInstance());
	}

	@Inject(method = "render", at = @At("TAIL"))
	private void worldPanorama$afterFrame(CallbackInfo ci) {
		WorldPanoramaClient.afterFrame(Minecraft.getInstance());
	}

	@ModifyArg(
		method = "extract",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/client/gui/Gui;extractRenderState(Lnet/minecraft/client/DeltaTracker;ZZ)V"
		),
		index = 1
	)
	private boolean worldPanorama$hideHudDuringCapture(boolean renderHud) {
		// Only the renderHud argument of extractRenderState changes. It is forced false during
		// capture and otherwise passes through unchanged.
		return !WorldPanoramaClient.isCaptureRunning() && renderHud;
	}

	@Inject(method = "renderItemInHand", at = @At("HEAD"), cancellable = true)
	private void worldPanorama$hideHandsAndHeldItems(
		CameraRenderState cameraRenderState,
		float partialTick,
		Matrix4fc projectionMatrix,
		CallbackInfo ci
	) {
		// Cancelling at the head skips the entire first-person hand render for frames taken during
		// a capture.
		if (WorldPanoramaClient.isCaptureRunning()) {
			ci.cancel();
		}
	}
}
