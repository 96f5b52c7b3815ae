// Stand-in for the game's start, with Fabric Loader's part in it: reads fabric.mod.json, calls the
// main then the client entrypoints, loads the title panorama, opens the title screen, then plays
// typed commands from standard input as the player's keyboard and mouse.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.MixinClassLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.CubeMapTexture;
import net.minecraft.network.chat.Component;

public final class Main {
    private static final String HELP = "Commands: join, title, press KEY, frames N, click N, type TEXT, quit";

    public static void main(String[] args) throws Exception {
        // The first argument is the game directory here, defaulting to run; Minecraft reads it
        // from a --gameDir option instead.
        start(new File(args.length > 0 ? args[0] : "run"));
        System.out.println(HELP + "\n" + describe(0));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                System.out.println(run(line.trim()));
            } catch (RuntimeException exception) {
                System.out.println("Error: " + exception + "\n" + HELP);
            }
        }
    }

    public static Minecraft start(File gameDirectory) throws ReflectiveOperationException {
        Minecraft minecraft = new Minecraft(gameDirectory);
        JsonObject mod = MixinClassLoader.modJson();
        Component.loadLanguage(mod.get("id").getAsString());
        for (String kind : List.of("main", "client")) {
            for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
                // Only a class name with a public no-argument constructor works here; Fabric's
                // default adapter also takes Class::field and Class::method references.
                Object initializer = Class.forName(entrypoint.getAsString()).getConstructor().newInstance();
                // The interface an instance implements picks the call, whatever list it came from;
                // Fabric asks each list for its own type, ModInitializer for main and
                // ClientModInitializer for client.
                if (initializer instanceof ModInitializer main) {
                    main.onInitialize();
                } else {
                    ((ClientModInitializer) initializer).onInitializeClient();
                }
            }
        }
        minecraft.getTextureManager().registerAndLoad(TitleScreen.PANORAMA, new CubeMapTexture(TitleScreen.PANORAMA));
        minecraft.setScreenAndShow(new TitleScreen());
        return minecraft;
    }

    /**
     * Plays one command: join (a world), title (leave to the title screen), press KEY (a letter or
     * digit), frames N, click N (the widget numbered N), type TEXT (replaces the focused box's text).
     */
    public static String run(String command) {
        Minecraft minecraft = Minecraft.getInstance();
        String[] words = command.split(" ", 2);
        String argument = words.length > 1 ? words[1] : "";
        int chatBefore = minecraft.gui.chat.size();
        switch (words[0]) {
            case "join" -> {
                minecraft.level = new ClientLevel();
                minecraft.player = new LocalPlayer(30.0F, 10.0F);
                minecraft.setScreenAndShow(null);
            }
            case "title" -> {
                minecraft.level = null;
                minecraft.player = null;
                minecraft.setScreenAndShow(new TitleScreen());
            }
            case "press" -> KeyMapping.click(Character.toUpperCase(argument.charAt(0)));
            case "frames" -> {
                for (int frame = Integer.parseInt(argument); frame > 0; frame--) {
                    minecraft.runFrame();
                }
            }
            case "click" -> minecraft.screen.widgets.get(Integer.parseInt(argument)).onClick();
            case "type" -> ((EditBox) minecraft.screen.focused).setValue(argument);
            default -> {
                return "Unknown command: " + command + "\n" + HELP;
            }
        }
        return describe(chatBefore);
    }

    private static String describe(int chatBefore) {
        Minecraft minecraft = Minecraft.getInstance();
        StringBuilder out = new StringBuilder(minecraft.screen == null ? "In the world" : "Screen: " + minecraft.screen.getTitle().getString());
        for (int i = 0; minecraft.screen != null && i < minecraft.screen.widgets.size(); i++) {
            AbstractWidget widget = minecraft.screen.widgets.get(i);
            out.append("\n  [").append(i).append("] ").append(widget.getMessage().getString())
                    .append(widget instanceof EditBox box ? ": " + box.getValue() : "")
                    .append(widget.active ? "" : " (inactive)");
        }
        minecraft.gui.chat.subList(chatBefore, minecraft.gui.chat.size())
                .forEach(message -> out.append("\nChat: ").append(message.getString()));
        return out.toString();
    }
}
