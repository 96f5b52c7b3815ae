/*
 * Exercises the menu-capture feature end to end on a game started once in a shared temporary
 * folder, sending typed commands through Main.run and asserting on the text it returns. Each test
 * begins on the title screen with config wiped. It then builds capture folders with faces, reloads
 * the title panorama with panorama, or presses widgets by label with click. Together the tests
 * cover how faces are stacked, when loading falls back, what a capture saves and restores, and the
 * library's rules for listing, selecting, renaming and deleting.
 */
package com.dalbevia.worldpanorama;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.CubeMapTexture;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the game stand-in as the start command does, through typed commands where a player would.
 */
class MenuCapturesTest {
    /**
     * Being static, one directory is created before start and shared by every test, so clean must
     * reset config and the screen before each test.
     */
    @TempDir
    static File game;
    static Minecraft minecraft;
    static File root;

    @BeforeAll
    static void start() throws Exception {
        minecraft = Main.start(game);
        root = new File(game, "config/menu-captures");
    }

    @BeforeEach
    void clean() throws IOException {
        // Returning to the title first means no test begins inside a world or on a screen the
        // previous test opened.
        Main.run("title");
        if (new File(game, "config").exists()) {
            try (Stream<Path> paths = Files.walk(new File(game, "config").toPath())) {
                // Reverse order puts children before their parents, since Files.delete refuses a
                // directory that still has entries.
                for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(path);
                }
            }
        }
    }

    /** Writes six faces; face i has its top row coloured 0xFF0000i0 and the rest 0xFF00000i. */
    static File faces(File directory, int size) throws IOException {
        directory.mkdirs();
        for (int i = 0; i < 6; i++) {
            try (NativeImage face = new NativeImage(size, size, false)) {
                for (int y = 0; y < size; y++) {
                    for (int x = 0; x < size; x++) {
                        // Shift binds tighter than |, so face 2 gets 0xFF000020 on its top row and
                        // 0xFF000002 below.
                        face.setPixel(x, y, y == 0 ? 0xFF000000 | i << 4 : 0xFF000000 | i);
                    }
                }
                face.writeToFile(new File(directory, "panorama_" + i + ".png"));
            }
        }
        return directory;
    }

    /**
     * A fresh cube map is registered under the title panorama id on each call, so the image
     * reflects the face files now on disk.
     */
    static NativeImage panorama() {
        minecraft.getTextureManager().registerAndLoad(TitleScreen.PANORAMA, new CubeMapTexture(TitleScreen.PANORAMA));
        return minecraft.getTextureManager().getContents(TitleScreen.PANORAMA).image();
    }

    /**
     * Matches the exact message text and clicks the first such widget by index, so a repeated
     * label like Rename picks the topmost one.
     */
    static String click(String label) {
        for (int i = 0; i < minecraft.screen.widgets.size(); i++) {
            if (minecraft.screen.widgets.get(i).getMessage().getString().equals(label)) {
                return Main.run("click " + i);
            }
        }
        throw new AssertionError("No widget " + label + " in\n" + Main.run("frames 0"));
    }

    @Test
    void titlePanoramaStacksTheActiveCaptureFaces() throws IOException {
        faces(new File(root, "mine"), 4);
        Files.writeString(new File(root, "active.txt").toPath(), "mine");
        NativeImage stacked = panorama();
        assertTrue(Main.run("title").startsWith("Screen: Title screen, panorama 4x24"));
        int[] order = {1, 3, 5, 4, 0, 2};
        for (int slot = 0; slot < 6; slot++) {
            // Copied upside down: the face's top row ends at the bottom of its slot.
            assertEquals(0xFF000000 | order[slot], stacked.getPixel(2, slot * 4));
            // For slot 0, which holds face 1, y 0 reads 0xFF000001 and y 3 reads 0xFF000010, the
            // face's top row.
            assertEquals(0xFF000000 | order[slot] << 4, stacked.getPixel(2, slot * 4 + 3));
        }
    }

    @Test
    void titlePanoramaFallsBackToThePlaceholderOrFailsOnMismatchedFaces() throws IOException {
        File mine = faces(new File(root, "mine"), 4);
        Files.writeString(new File(root, "active.txt").toPath(), "mine");
        // With face 3 missing from the active capture, loading falls back to the placeholder,
        // asserted here as 6 pixels high.
        new File(mine, "panorama_3.png").delete();
        assertEquals(6, panorama().getHeight());
        faces(root, 4);
        new File(root, "panorama_1.png").delete();
        assertEquals(6, panorama().getHeight());
        faces(new File(root, "mine"), 4);
        // All six faces are back, but face 4 is 2x2 against 4x4, and that mismatch makes the load
        // throw IOException instead of falling back.
        try (NativeImage small = new NativeImage(2, 2, false)) {
            small.writeToFile(new File(mine, "panorama_4.png"));
        }
        assertThrows(IOException.class, () -> new CubeMapTexture(WorldPanoramaClient.VANILLA_PANORAMA).loadContents(null));
    }

    @Test
    void captureSavesSixFacesAndRestoresTheView() throws IOException {
        Main.run("join");
        String chat = Main.run("press P") + Main.run("frames 80");
        assertTrue(chat.contains("Chat: Panorama capture queued\nChat: Capturing panorama...\nChat: Panorama saved"), chat);
        File capture = new File(root, WorldPanoramaClient.activeName(minecraft));
        // Side faces turn in 90 degree steps from the player's yaw of 30, so -60 stands for 300;
        // faces 4 and 5 keep yaw 30 and look up (-90) and down (90).
        float[] yaw = {30, 120, 210, -60, 30, 30};
        float[] pitch = {0, 0, 0, 0, -90, 90};
        for (int i = 0; i < 6; i++) {
            try (NativeImage face = NativeImage.read(new FileInputStream(new File(capture, "panorama_" + i + ".png")))) {
                assertEquals(1024, face.getWidth());
                assertEquals(1024, face.getHeight());
                // One colour throughout: no HUD band, no hand.
                for (int p = 0; p < 1024 * 1024; p++) {
                    assertEquals(GameRenderer.colour(yaw[i], pitch[i]), face.getPixel(p % 1024, p / 1024));
                }
            }
        }
        assertTrue(capture.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d"));
        // 6144 is 6 × 1024: the title panorama now stacks the new capture's six faces.
        assertEquals(6144, minecraft.getTextureManager().getContents(TitleScreen.PANORAMA).image().getHeight());
        assertView(10.0F);
    }

    /**
     * A capture must leave the view as it found it: yaw 30, pitch 10, player visible, field of
     * view 70, window and render target 854x480. oldPitch is the expected previous pitch.
     */
    static void assertView(float oldPitch) {
        assertEquals(30.0F, minecraft.player.getYRot());
        assertEquals(10.0F, minecraft.player.getXRot());
        assertEquals(30.0F, minecraft.player.yRotO);
        assertEquals(oldPitch, minecraft.player.xRotO);
        assertFalse(minecraft.player.isInvisible());
        assertEquals(70, minecraft.options.fov().get());
        assertEquals(854, minecraft.getWindow().getWidth());
        assertEquals(480, minecraft.getWindow().getHeight());
        assertEquals(854, minecraft.gameRenderer.mainRenderTarget().width);
        assertEquals(480, minecraft.gameRenderer.mainRenderTarget().height);
    }

    @Test
    void captureFailsCleanlyAndDropsPressesWithoutAWorldOrDuringACapture() throws IOException {
        assertFalse((Main.run("press P") + Main.run("frames 12")).contains("Chat:"));
        assertFalse(root.exists());
        root.getParentFile().mkdirs();
        // A plain file where the capture folder belongs makes folder creation fail.
        root.createNewFile();
        Main.run("join");
        minecraft.player.xRotO = 5.0F;
        assertTrue((Main.run("press P") + Main.run("frames 3")).contains("Chat: Couldn't save panorama: Could not create capture folder"));
        assertView(5.0F);
        root.delete();
        // The second press lands two frames in, while the first capture is still running, and must
        // be dropped.
        String chat = Main.run("press P") + Main.run("frames 2") + Main.run("press P") + Main.run("frames 80");
        // Occurrences are pieces minus one: one queued line splits the chat into two pieces.
        assertEquals(1, chat.split("queued").length - 1, chat);
        assertEquals(2, root.list().length);
    }

    @Test
    void libraryListsSelectsRenamesAndDeletesThroughItsButtons() throws IOException {
        click("Menu Captures");
        assertTrue(Main.run("frames 0").contains("No captures yet (inactive)"));
        // A modification time of 1000 ms makes old the older capture, so it lists after new.
        faces(new File(root, "old"), 2).setLastModified(1000L);
        faces(new File(root, "new"), 2);
        faces(root, 2);
        // Reopening rebuilds the list; each capture takes three widgets: its name, Rename and
        // Delete.
        String list = click("Done") + click("Menu Captures");
        assertTrue(list.endsWith("[0] new\n  [1] Rename\n  [2] Delete\n  [3] old\n  [4] Rename\n  [5] Delete\n"
                + "  [6] ✓ Legacy Capture\n  [7] Rename (inactive)\n  [8] Delete (inactive)\n  [9] Done"), list);
        assertTrue(click("old").contains("[3] ✓ old"));
        assertEquals("old", WorldPanoramaClient.activeName(minecraft));

        Main.run("click 4");
        assertTrue(Main.run("type    ").endsWith("[1] Rename (inactive)\n  [2] Cancel"));
        Main.run("type new");
        assertTrue(click("Rename").contains("[1] Couldn't rename (inactive)"));
        // The colon becomes an underscore and the trailing dots and spaces are dropped, giving my_
        // shot; the button keeps its failure label.
        Main.run("type my: shot. .");
        click("Couldn't rename");
        assertTrue(new File(root, "my_ shot").isDirectory());
        assertEquals("my_ shot", WorldPanoramaClient.activeName(minecraft));

        Main.run("click 2");
        assertTrue(click("Cancel").contains("[0] new"));
        Main.run("click 2");
        assertTrue(click("Delete").contains("Screen: Menu Captures\n  [0] ✓ my_ shot"));
        assertFalse(new File(root, "new").exists());
    }

    @Test
    void libraryRulesForNamesActiveFolderAndOldFolder() throws IOException {
        File legacy = new File(game, "config/world-panorama");
        faces(new File(legacy, "a"), 2).setLastModified(1000L);
        faces(new File(legacy, "b"), 2);
        assertEquals(2, WorldPanoramaClient.captures(minecraft).size());
        assertFalse(legacy.exists());

        // Refused: renaming the dot entry, a target that is blank once trimmed, a target that
        // exists, and an absent source.
        for (String[] refused : new String[][] {{".", "x"}, {"a", " . "}, {"a", "b"}, {"missing", "x"}}) {
            assertThrows(IOException.class, () -> WorldPanoramaClient.renamePanorama(minecraft, refused[0], refused[1]));
        }

        Files.writeString(new File(root, "active.txt").toPath(), "nowhere");
        // An active.txt naming an absent folder falls back to root.
        assertEquals(root, WorldPanoramaClient.panoramaDirectory(minecraft));

        WorldPanoramaClient.selectPanorama(minecraft, "b");
        WorldPanoramaClient.deletePanorama(minecraft, "b");
        assertEquals("a", WorldPanoramaClient.activeName(minecraft));
        WorldPanoramaClient.deletePanorama(minecraft, "a");
        // Removing the last capture deletes active.txt and brings back the 6-pixel-high
        // placeholder.
        assertFalse(new File(root, "active.txt").exists());
        assertEquals(6, minecraft.getTextureManager().getContents(TitleScreen.PANORAMA).image().getHeight());
    }
}
