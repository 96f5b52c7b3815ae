// Stand-in for Minecraft's Screen: its title, size, widgets and focus.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    /**
     * One public list here; Minecraft's Screen keeps its widgets in private children and
     * renderables lists.
     */
    public final List<AbstractWidget> widgets = new ArrayList<>();
    public AbstractWidget focused;
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    protected int width;
    protected int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        widgets.clear();
        focused = null;
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void setInitialFocus(AbstractWidget widget) {
        focused = widget;
    }

    public void onClose() {
        minecraft.setScreenAndShow(null);
    }
}
