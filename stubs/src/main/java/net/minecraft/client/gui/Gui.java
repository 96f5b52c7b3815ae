// Stand-in for Minecraft's Gui: the chat, and whether the HUD was extracted for this frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.network.chat.Component;

public class Gui {
    public final List<Component> chat = new ArrayList<>();
    public boolean renderHud;

    public void extractRenderState(DeltaTracker deltaTracker, boolean renderHud, boolean renderScreen) {
        this.renderHud = renderHud;
    }
}
