// Stand-in for Minecraft's TextureManager: keeps what each texture loaded; a texture that fails to
// load is logged and left out, as the game falls back to its missing texture.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.slf4j.LoggerFactory;

public class TextureManager {
    private final Map<Identifier, TextureContents> loaded = new HashMap<>();

    public void registerAndLoad(Identifier id, CubeMapTexture texture) {
        try {
            // Passes no resource manager, where the real one passes its own.
            loaded.put(id, texture.loadContents(null));
        } catch (IOException exception) {
            LoggerFactory.getLogger(TextureManager.class).error("Failed to load texture {}", id, exception);
            loaded.remove(id);
        }
    }

    public TextureContents getContents(Identifier id) {
        return loaded.get(id);
    }
}
