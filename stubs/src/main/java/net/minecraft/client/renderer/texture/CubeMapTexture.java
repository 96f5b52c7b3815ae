// Stand-in for Minecraft's CubeMapTexture: with no vanilla art here, its own loader gives a blank
// placeholder of six 1x1 faces.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;

import net.minecraft.client.resources.metadata.texture.TextureMetadataSection;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class CubeMapTexture {
    private final Identifier resourceId;

    public CubeMapTexture(Identifier resourceId) {
        this.resourceId = resourceId;
    }

    public Identifier resourceId() {
        return resourceId;
    }

    /**
     * Ignores the resource manager, where the real loader reads six face images.
     */
    public TextureContents loadContents(ResourceManager resourceManager) throws IOException {
        return new TextureContents(new NativeImage(1, 6, false), new TextureMetadataSection(true, true, MipmapStrategy.MEAN, 0.0F));
    }
}
