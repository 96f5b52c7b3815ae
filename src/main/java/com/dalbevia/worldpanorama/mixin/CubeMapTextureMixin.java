/*
 * Replaces the contents of the vanilla panorama cube map with six PNG faces read from the panorama
 * directory. If the first face or a later face file is missing, it returns without setting a
 * result and vanilla loading runs. Otherwise each face is read in VANILLA_FACE_ORDER and copied
 * into one vertical strip six faces tall, which becomes the loaded texture.
 */
package com.dalbevia.worldpanorama.mixin;

import com.mojang.blaze3d.platform.NativeImage;
import com.dalbevia.worldpanorama.WorldPanoramaClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.CubeMapTexture;
import net.minecraft.client.renderer.texture.MipmapStrategy;
import net.minecraft.client.renderer.texture.TextureContents;
import net.minecraft.client.resources.metadata.texture.TextureMetadataSection;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CubeMapTexture.class)
public abstract class CubeMapTextureMixin {
	// Panorama file indices in the order the faces are stacked vertically in the cube map texture
	private static final int[] VANILLA_FACE_ORDER = {1, 3, 5, 4, 0, 2};

	@Inject(method = "loadContents", at = @At("HEAD"), cancellable = true)
	private void worldPanorama$loadCustom(ResourceManager resourceManager, CallbackInfoReturnable<TextureContents> cir)
		throws IOException {
		CubeMapTexture self = (CubeMapTexture) (Object) this;
		Identifier id = self.resourceId();

		// Only the vanilla panorama is overridden. Other cube maps return without cancelling, so
		// their normal loading is untouched.
		if (!WorldPanoramaClient.VANILLA_PANORAMA.equals(id)) {
			return;
		}

		File directory = WorldPanoramaClient.panoramaDirectory(Minecraft.getInstance());
		File firstFile = new File(directory, "panorama_" + VANILLA_FACE_ORDER[0] + ".png");
		// With no first face, nothing is replaced and the built-in panorama loads.
		if (!firstFile.isFile()) {
			return;
		}

		NativeImage first;
		try (FileInputStream input = new FileInputStream(firstFile)) {
			first = NativeImage.read(input);
		}

		int width = first.getWidth();
		int height = first.getHeight();
		// For example, 1024x1024 faces give a 1024x6144 strip, with face i starting at row i *
		// height.
		NativeImage stacked = new NativeImage(width, height * 6, false);

		first.copyRect(stacked, 0, 0, 0, 0, width, height, false, true);
		// The first face is closed as soon as its pixels have been copied into the strip.
		first.close();

		try {
			for (int i = 1; i < 6; i++) {
				File faceFile = new File(directory, "panorama_" + VANILLA_FACE_ORDER[i] + ".png");
				// A missing later face abandons the custom texture and falls back to vanilla
				// loading instead of failing.
				if (!faceFile.isFile()) {
					stacked.close();
					return;
				}

				try (
					FileInputStream input = new FileInputStream(faceFile);
					NativeImage face = NativeImage.read(input)
				) {
					// Every face must match the first face's size. A mismatch raises an
					// IOException rather than falling back.
					if (face.getWidth() != width || face.getHeight() != height) {
						stacked.close();
						throw new IOException("Custom panorama faces must all have matching dimensions");
					}

					face.copyRect(stacked, 0, 0, 0, i * height, width, height, false, true);
				}
			}
		} catch (IOException e) {
			stacked.close();
			throw e;
		}

		// Setting the return value cancels the vanilla loader, so the stacked image becomes the
		// texture.
		cir.setReturnValue(new TextureContents(
			stacked,
			new TextureMetadataSection(true, true, MipmapStrategy.MEAN, 0.0F)
		));
	}
}
