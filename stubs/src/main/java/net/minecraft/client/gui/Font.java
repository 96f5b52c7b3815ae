// Stand-in for Minecraft's Font, handed to edit boxes.
package net.minecraft.client.gui;

public class Font {
}
