/*
 * Runs the client side of the mod. It registers a capture key, default P, and a title-screen
 * button that opens the library. It captures the current view as six square cube faces into a
 * fresh folder, and it manages capture folders under the config root by listing, selecting,
 * renaming and deleting them. A capture is a state machine in static fields: a key press sets
 * captureRequested at tick end, beforeFrame starts the capture and points the player at the
 * current face, and afterFrame waits for settle frames and then screenshots. The screenshot
 * callback queues a client task that advances face or finishes. begin saves view, window and FOV
 * settings, and restore puts them back from either finish or fail. The selected capture is the
 * folder name stored in active.txt.
 */
package com.dalbevia.worldpanorama;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.texture.CubeMapTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class WorldPanoramaClient implements ClientModInitializer {
    /**
     * Texture id that reloadPanorama and deletePanorama register again to reload the title
     * panorama.
     */
    public static final Identifier VANILLA_PANORAMA = Identifier.withDefaultNamespace("textures/gui/title/background/panorama");
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath(WorldPanoramaMod.MOD_ID, "controls"));
    /**
     * Used to name each capture folder from the local time at begin. If that name is taken, _2, _3
     * and so on are appended.
     */
    private static final DateTimeFormatter CAPTURE_NAME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
    /**
     * Indexed by face 0 to 5. Faces 0 to 3 add 0, 90, 180 and -90 degrees to the starting yaw,
     * while faces 4 and 5 keep the starting yaw.
     */
    private static final float[] FACE_YAW = {0f, 90f, 180f, -90f, 0f, 0f};
    /**
     * Faces 4 and 5 are absolute pitches of -90 and 90, which in Minecraft look straight up and
     * straight down. The other faces are level.
     */
    private static final float[] FACE_PITCH = {0f, 0f, 0f, 0f, -90f, 90f};
    /**
     * Size in pixels that the window and the main render target are resized to for the capture.
     */
    private static final int CAPTURE_SIZE = 1024;
    /**
     * renderedFramesOnFace counts 1 to 8 and returns each time, so a face is grabbed on its ninth
     * afterFrame call.
     */
    private static final int SETTLE_FRAMES = 8;

    private static KeyMapping captureKey;
    private static boolean captureRequested;
    private static boolean captureRunning;
    private static boolean savePending;
    /**
     * Index into FACE_YAW and FACE_PITCH. When it reaches 6, finish runs.
     */
    private static int face;
    private static int renderedFramesOnFace;
    private static File captureDirectory;
    /**
     * These original values, down to originalTargetHeight, are written by begin and read back by
     * restore.
     */
    private static float originalYaw;
    private static float originalPitch;
    private static float originalYawOld;
    private static float originalPitchOld;
    private static int originalFov;
    private static boolean originalInvisible;
    private static int originalWindowWidth;
    private static int originalWindowHeight;
    private static int originalTargetWidth;
    private static int originalTargetHeight;

    /**
     * Moves the old config/world-panorama folder to config/menu-captures when only the old one
     * exists. If the move fails, the old folder keeps being used. Nearly every operation calls
     * this, so the move is retried each time until it succeeds.
     */
    public static File rootDirectory(Minecraft minecraft) {
        File current = new File(minecraft.gameDirectory, "config/menu-captures");
        File legacy = new File(minecraft.gameDirectory, "config/world-panorama");
        if (!current.exists() && legacy.exists()) {
            try {
                Files.move(legacy.toPath(), current.toPath());
            } catch (IOException ignored) {
                return legacy;
            }
        }
        return current;
    }

    public static File activeFile(Minecraft minecraft) {
        return new File(rootDirectory(minecraft), "active.txt");
    }

    /**
     * Falls back to the root folder when active.txt is absent or unreadable, or when the named
     * folder lacks any of the six faces. A stored "." resolves to the root itself.
     */
    public static File panoramaDirectory(Minecraft minecraft) {
        File root = rootDirectory(minecraft);
        File active = activeFile(minecraft);
        if (active.isFile()) {
            try {
                File selected = new File(root, Files.readString(active.toPath(), StandardCharsets.UTF_8).trim());
                if (isComplete(selected)) {
                    return selected;
                }
                return root;
            } catch (IOException ignored) {
                return root;
            }
        }
        return root;
    }

    @Override
    public void onInitializeClient() {
        captureKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.world-panorama.capture",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_P,
                CATEGORY));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drains every queued click. Presses with no world loaded or during a capture are
            // dropped, and repeated presses only set the same flag again.
            while (captureKey.consumeClick()) {
                if (client.player == null || client.level == null || captureRunning) {
                    continue;
                }
                captureRequested = true;
                client.player.sendSystemMessage(Component.translatable("message.world-panorama.queued"));
            }
        });
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (screen instanceof TitleScreen) {
                Screens.getButtons(screen).add(Button.builder(Component.translatable("screen.menu-captures.library"),
                                button -> client.setScreenAndShow(new PanoramaLibraryScreen(screen)))
                        .bounds(scaledWidth / 2 - 100, 8, 200, 20).build());
            }
        });
    }

    public static void beforeFrame(Minecraft client) {
        // Starting here, before the frame renders, means the resize and camera changes from begin
        // already apply to this frame.
        if (captureRequested && !captureRunning && client.player != null && client.level != null) {
            captureRequested = false;
            try {
                begin(client);
            } catch (Throwable throwable) {
                fail(client, throwable);
            }
        }

        // Re-applied every frame. Both the current and the previous-tick rotations are set so
        // interpolation between ticks cannot blend toward another direction.
        if (captureRunning && client.player != null) {
            float yaw = originalYaw + FACE_YAW[face];
            float pitch = FACE_PITCH[face];
            client.player.setYRot(yaw);
            client.player.setXRot(pitch);
            client.player.yRotO = yaw;
            client.player.xRotO = pitch;
        }
    }

    public static void afterFrame(Minecraft client) {
        // savePending blocks further screenshots while the current face is still being saved.
        if (!captureRunning || savePending || client.player == null) {
            return;
        }
        // Let a few frames render with the new view before grabbing the face
        if (++renderedFramesOnFace <= SETTLE_FRAMES) {
            return;
        }

        try {
            RenderTarget target = client.gameRenderer.mainRenderTarget();
            // Held in a local so the file name and the error message refer to this face even after
            // face moves on.
            int currentFace = face;
            File output = new File(captureDirectory, "panorama_" + currentFace + ".png");
            savePending = true;
            Screenshot.takeScreenshot(target, image -> {
                Throwable saveError = null;
                // The try-with-resources closes the screenshot image once the square copy is
                // written or has failed.
                try (NativeImage ignored = image) {
                    saveSquare(image, output);
                } catch (Throwable throwable) {
                    saveError = throwable;
                }
                Throwable finalError = saveError;
                // Face and flag updates are queued as a client task through execute rather than
                // being made inside the screenshot callback.
                client.execute(() -> {
                    savePending = false;
                    if (finalError != null) {
                        fail(client, finalError);
                        return;
                    }
                    // A face counts only if its file exists and is non-empty. Otherwise the
                    // capture stops through fail.
                    if (!output.isFile() || output.length() == 0L) {
                        fail(client, new IOException("Panorama face " + currentFace + " was not written"));
                        return;
                    }
                    face++;
                    renderedFramesOnFace = 0;
                    // After face 5 is saved, face becomes 6 and finish runs.
                    if (face >= 6) {
                        try {
                            finish(client);
                        } catch (Throwable throwable) {
                            fail(client, throwable);
                        }
                    }
                });
            });
        } catch (Throwable throwable) {
            savePending = false;
            fail(client, throwable);
        }
    }

    /**
     * Creates the capture folder first, so a folder failure throws before any game setting has
     * changed.
     */
    private static void begin(Minecraft client) throws Exception {
        File root = rootDirectory(client);
        if (!root.exists() && !root.mkdirs()) {
            throw new IOException("Could not create panorama folder");
        }
        String name = CAPTURE_NAME.format(LocalDateTime.now());
        captureDirectory = new File(root, name);
        int suffix = 2;
        // For example, if name is taken, this tries name_2, then name_3, until a free name is
        // found.
        while (captureDirectory.exists()) {
            captureDirectory = new File(root, name + "_" + suffix++);
        }
        if (!captureDirectory.mkdirs()) {
            throw new IOException("Could not create capture folder");
        }

        // Saved before any change below so that restore can put everything back.
        originalYaw = client.player.getYRot();
        originalPitch = client.player.getXRot();
        originalYawOld = client.player.yRotO;
        originalPitchOld = client.player.xRotO;
        originalFov = client.options.fov().get();
        originalInvisible = client.player.isInvisible();

        RenderTarget target = client.gameRenderer.mainRenderTarget();
        originalWindowWidth = client.getWindow().getWidth();
        originalWindowHeight = client.getWindow().getHeight();
        originalTargetWidth = target.width;
        originalTargetHeight = target.height;

        client.player.setInvisible(true);
        client.gameRenderer.setRenderBlockOutline(false);
        client.gameRenderer.mainCamera().enablePanoramicMode();
        // The window and the render target both become 1024 by 1024, so each face renders square.
        client.getWindow().setWidth(CAPTURE_SIZE);
        client.getWindow().setHeight(CAPTURE_SIZE);
        client.gameRenderer.resize(CAPTURE_SIZE, CAPTURE_SIZE);
        client.options.fov().set(91);

        face = 0;
        renderedFramesOnFace = 0;
        savePending = false;
        // Set only after every setting has changed, so beforeFrame starts steering the player only
        // once setup has completed.
        captureRunning = true;
        client.player.sendSystemMessage(Component.translatable("message.world-panorama.capturing"));
    }

    /**
     * Restores the view before selecting the new capture, which writes active.txt and reloads the
     * texture. An incomplete folder throws here, and afterFrame passes that to fail, which by then
     * sees captureRunning false and does not restore twice.
     */
    private static void finish(Minecraft client) throws IOException {
        restore(client);
        captureRunning = false;
        savePending = false;
        if (isComplete(captureDirectory)) {
            selectPanorama(client, captureDirectory.getName());
            client.player.sendSystemMessage(Component.translatable("message.world-panorama.ready"));
        } else {
            throw new IOException("One or more panorama faces were not saved");
        }
    }

    /**
     * Player fields are restored only while a player exists, but the camera, outline, window size,
     * render target and FOV are always restored.
     */
    private static void restore(Minecraft client) {
        if (client.player != null) {
            client.player.setYRot(originalYaw);
            client.player.setXRot(originalPitch);
            client.player.yRotO = originalYawOld;
            client.player.xRotO = originalPitchOld;
            client.player.setInvisible(originalInvisible);
        }
        client.gameRenderer.mainCamera().disablePanoramicMode();
        client.gameRenderer.setRenderBlockOutline(true);
        client.getWindow().setWidth(originalWindowWidth);
        client.getWindow().setHeight(originalWindowHeight);
        client.gameRenderer.resize(originalTargetWidth, originalTargetHeight);
        client.options.fov().set(originalFov);
    }

    /**
     * Logs the error, restores settings only if a capture was running, clears all three flags, and
     * reports the message in chat when a player exists.
     */
    private static void fail(Minecraft client, Throwable throwable) {
        WorldPanoramaMod.LOGGER.error("Could not capture panorama", throwable);
        if (captureRunning) {
            restore(client);
        }
        captureRunning = false;
        captureRequested = false;
        savePending = false;
        if (client.player != null) {
            client.player.sendSystemMessage(Component.literal("Couldn't save panorama: " + throwable.getMessage()));
        }
    }

    /**
     * Copies the centred square crop of the screenshot pixel by pixel. For a 1024 by 1024 source
     * the offsets are 0, so it copies as is. For 1280 by 1024, size is 1024, ox is 128 and oy is
     * 0.
     */
    private static void saveSquare(NativeImage source, File output) throws IOException {
        int size = Math.min(source.getWidth(), source.getHeight());
        int ox = (source.getWidth() - size) / 2;
        int oy = (source.getHeight() - size) / 2;
        try (NativeImage square = new NativeImage(size, size, false)) {
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    square.setPixel(x, y, source.getPixel(x + ox, y + oy));
                }
            }
            square.writeToFile(output);
        }
    }

    public static boolean isCaptureRunning() {
        return captureRunning;
    }

    /**
     * Lists complete subfolders, most recently modified first. The root itself is appended last as
     * "." when it holds all six faces.
     */
    public static List<File> captures(Minecraft minecraft) {
        File root = rootDirectory(minecraft);
        // listFiles returns null when the root is missing or cannot be listed, and that case
        // yields an empty list.
        File[] files = root.listFiles(file -> file.isDirectory() && isComplete(file));
        List<File> result = new ArrayList<>();
        if (files != null) {
            result.addAll(Arrays.asList(files));
        }
        result.sort(Comparator.comparingLong(File::lastModified).reversed());
        // Faces stored directly in the root folder form the legacy capture
        if (isComplete(root)) {
            result.add(new File(root, "."));
        }
        return result;
    }

    /**
     * Overwrites active.txt with the folder name and then reloads the title panorama.
     */
    public static void selectPanorama(Minecraft minecraft, String folderName) throws IOException {
        File root = rootDirectory(minecraft);
        if (!root.exists()) {
            root.mkdirs();
        }
        Files.writeString(activeFile(minecraft).toPath(), folderName, StandardCharsets.UTF_8);
        reloadPanorama(minecraft);
    }

    /**
     * Returns "." both when active.txt is absent and when it cannot be read.
     */
    public static String activeName(Minecraft minecraft) {
        try {
            return activeFile(minecraft).isFile()
                    ? Files.readString(activeFile(minecraft).toPath(), StandardCharsets.UTF_8).trim()
                    : ".";
        } catch (IOException ignored) {
            return ".";
        }
    }

    /**
     * Only checks that panorama_0.png through panorama_5.png exist as files. Their contents are
     * not examined.
     */
    public static boolean isComplete(File directory) {
        for (int i = 0; i < 6; i++) {
            if (!new File(directory, "panorama_" + i + ".png").isFile()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks run in order: the legacy entry is rejected, then the name is sanitized, blank names
     * are rejected, a missing or incomplete source is rejected, and an existing target is rejected
     * unless it is the source itself. Only then does the move happen. For example, "  My/Cap. "
     * becomes "My_Cap".
     */
    public static void renamePanorama(Minecraft minecraft, String folderName, String requestedName)
            throws IOException {
        if (folderName.equals(".")) {
            throw new IOException("Legacy capture cannot be renamed");
        }
        String safeName = sanitizeName(requestedName);
        if (safeName.isBlank()) {
            throw new IOException("Capture name cannot be empty");
        }
        File root = rootDirectory(minecraft);
        File source = new File(root, folderName);
        File target = new File(root, safeName);
        if (!source.isDirectory() || !isComplete(source)) {
            throw new IOException("Capture does not exist");
        }
        if (target.exists() && !source.equals(target)) {
            throw new IOException("A capture with that name already exists");
        }

        // Read before the move, while active.txt still holds the old name, so the selection can
        // follow the folder to its new name.
        boolean wasActive = folderName.equals(activeName(minecraft));
        if (!source.equals(target)) {
            Files.move(source.toPath(), target.toPath());
        }
        if (wasActive) {
            selectPanorama(minecraft, target.getName());
        }
    }

    /**
     * Deletes the folder recursively. An IOException from inside the lambda is wrapped so it can
     * escape forEach, then unwrapped and rethrown as the original IOException.
     */
    public static void deletePanorama(Minecraft minecraft, String folderName) throws IOException {
        if (folderName.equals(".")) {
            throw new IOException("Legacy capture cannot be deleted here");
        }
        File target = new File(rootDirectory(minecraft), folderName);
        if (!target.isDirectory()) {
            throw new IOException("Capture does not exist");
        }

        // Read before deleting, so the code knows whether a new active capture must be chosen.
        boolean wasActive = folderName.equals(activeName(minecraft));
        try (Stream<Path> paths = Files.walk(target.toPath())) {
            // Reverse path order puts children before their parent, so each directory is already
            // empty when it is deleted.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            });
        } catch (UncheckedIOException exception) {
            throw exception.getCause();
        }

        if (wasActive) {
            List<File> remaining = captures(minecraft);
            if (!remaining.isEmpty()) {
                // The newest remaining capture takes over; with none left active.txt is removed
                // and the vanilla panorama is loaded again in place of the deleted one.
                selectPanorama(minecraft, remaining.get(0).getName());
            } else {
                Files.deleteIfExists(activeFile(minecraft).toPath());
                minecraft.getTextureManager().registerAndLoad(VANILLA_PANORAMA, new CubeMapTexture(VANILLA_PANORAMA));
            }
        }
    }

    /**
     * Trims the name and turns each of \ / : * ? " < > | into an underscore, then strips trailing
     * dots and spaces. A name such as ".." ends up empty, which renamePanorama rejects as blank.
     */
    private static String sanitizeName(String name) {
        String safe = name.trim().replaceAll("[\\\\/:*?\"<>|]", "_");
        while (safe.endsWith(".") || safe.endsWith(" ")) {
            safe = safe.substring(0, safe.length() - 1);
        }
        return safe;
    }

    /**
     * Reloads only when the resolved panorama folder has all six faces. Otherwise the texture
     * currently loaded stays.
     */
    public static void reloadPanorama(Minecraft minecraft) {
        if (!isComplete(panoramaDirectory(minecraft))) {
            return;
        }
        minecraft.getTextureManager().registerAndLoad(
                VANILLA_PANORAMA,
                new CubeMapTexture(VANILLA_PANORAMA));
    }
}
