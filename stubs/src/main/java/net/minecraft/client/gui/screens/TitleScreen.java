// Stand-in for Minecraft's TitleScreen: its title tells the size of the loaded panorama.
package net.minecraft.client.gui.screens;

import net.minecraft.client.renderer.texture.TextureContents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class TitleScreen extends Screen {
    public static final Identifier PANORAMA = Identifier.withDefaultNamespace("textures/gui/title/background/panorama");

    public TitleScreen() {
        super(Component.literal("Title screen"));
    }

    /**
     * The panorama size in the title exists only in this stub; Minecraft's TitleScreen title
     * carries no texture details.
     */
    @Override
    public Component getTitle() {
        TextureContents panorama = minecraft.getTextureManager().getContents(PANORAMA);
        return Component.literal(title.getString() + ", panorama "
                + (panorama == null ? "missing" : panorama.image().getWidth() + "x" + panorama.image().getHeight()));
    }
}
