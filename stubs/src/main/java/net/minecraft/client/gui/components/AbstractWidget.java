// Stand-in for Minecraft's AbstractWidget: a message, an active flag, and what a click does.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true;
    private Component message;

    protected AbstractWidget(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void onClick() {
    }
}
