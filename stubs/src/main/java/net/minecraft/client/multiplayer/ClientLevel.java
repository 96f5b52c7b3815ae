// Stand-in for Minecraft's ClientLevel: the world the player joined.
package net.minecraft.client.multiplayer;

/**
 * Empty, unlike the real level with its entities and chunks.
 */
public class ClientLevel {
}
