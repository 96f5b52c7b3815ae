// Stand-in for Fabric API's Screens: a screen's widget list, open to additions.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    public static List<AbstractWidget> getButtons(Screen screen) {
        return screen.widgets;
    }
}
