// Stand-in for Minecraft's ConfirmScreen: its message beside the title, and a yes and a no button.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    private final Consumer<Boolean> callback;
    private final Component message;
    private final Component yesButton;
    private final Component noButton;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message, Component yesButton, Component noButton) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesButton = yesButton;
        this.noButton = noButton;
    }

    /**
     * Joins title and message here; Minecraft's ConfirmScreen keeps its plain title and joins both
     * only for narration.
     */
    @Override
    public Component getTitle() {
        return Component.literal(title.getString() + ": " + message.getString());
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(yesButton, button -> callback.accept(true)).build());
        addRenderableWidget(Button.builder(noButton, button -> callback.accept(false)).build());
    }
}
