/*
 * Shows the capture folders from WorldPanoramaClient.captures as up to eight rows, each with a
 * select button, a rename button and a delete button, plus a Done button that returns to the
 * parent screen. Selecting writes the folder as active and rebuilds the widgets so the check mark
 * moves. Rename opens a nested screen and delete goes through a confirmation screen, and both show
 * this same instance again, so its init runs again and relists the folders. The legacy capture,
 * whose folder is ".", can be selected but its rename and delete buttons are disabled.
 */
package com.dalbevia.worldpanorama;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public final class PanoramaLibraryScreen extends Screen {
    /**
     * Screen that onClose returns to.
     */
    private final Screen parent;
    /**
     * Folder whose delete threw. The confirm callback sets it, the next init reads it while
     * building rows, and init clears it at the end, so the failure label shows for one rebuild
     * only.
     */
    private String failedDelete;

    public PanoramaLibraryScreen(Screen parent) {
        super(Component.translatable("screen.menu-captures.library"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The list comes newest first with the legacy "." entry appended last, so once more than
        // eight captures exist the legacy row is the first to be left out.
        List<File> captures = WorldPanoramaClient.captures(minecraft);
        // activeName yields "." when no active.txt exists, so the legacy row carries the check
        // mark in that case.
        String active = WorldPanoramaClient.activeName(minecraft);
        int y = 36;
        int shown = 0;

        for (File capture : captures) {
            // Because of the post-increment, only shown values 0 through 7 pass, which gives at
            // most eight rows at y 36, 60, and so on up to 204.
            if (shown++ >= 8) {
                break;
            }
            String folder = capture.getName();
            // The legacy entry is built as new File(root, "."), whose getName() is ".", so it gets
            // a readable label instead.
            String displayName = capture.getName().equals(".") ? "Legacy Capture" : capture.getName();
            Component label = Component.literal((folder.equals(active) ? "✓ " : "") + displayName);
            addRenderableWidget(Button.builder(label, button -> {
                try {
                    WorldPanoramaClient.selectPanorama(minecraft, folder);
                    // rebuildWidgets runs init again, so the check mark follows the name just
                    // written to active.txt.
                    rebuildWidgets();
                } catch (IOException exception) {
                    // The failure label stays on this button until the next rebuild.
                    button.setMessage(Component.translatable("screen.menu-captures.select_failed"));
                }
            }).bounds(width / 2 - 100, y, 120, 20).build());
            Button rename = Button.builder(Component.translatable("screen.menu-captures.rename"),
                            button -> minecraft.setScreenAndShow(new RenameCaptureScreen(this, folder, displayName)))
                    .bounds(width / 2 + 24, y, 36, 20).build();
            // renamePanorama rejects ".", so the button is disabled for the legacy row instead.
            rename.active = !folder.equals(".");
            addRenderableWidget(rename);
            Button delete = Button.builder(Component.translatable("screen.menu-captures.delete"), button ->
                            minecraft.setScreenAndShow(new ConfirmScreen(confirmed -> {
                                if (confirmed) {
                                    try {
                                        WorldPanoramaClient.deletePanorama(minecraft, folder);
                                    } catch (IOException exception) {
                                        // This screen's widgets are rebuilt when it is shown
                                        // again, so the button is not relabelled here. The folder
                                        // is recorded so the next init can relabel the matching
                                        // row.
                                        failedDelete = folder;
                                    }
                                }
                                // Runs after confirm, cancel and a failed delete alike, and it
                                // re-runs init so a deleted folder drops out of the list.
                                minecraft.setScreenAndShow(this);
                            }, Component.translatable("screen.menu-captures.delete_title"),
                                    Component.translatable("screen.menu-captures.delete_message", displayName),
                                    Component.translatable("screen.menu-captures.delete"),
                                    CommonComponents.GUI_CANCEL)))
                    .bounds(width / 2 + 64, y, 36, 20).build();
            delete.active = !folder.equals(".");
            if (folder.equals(failedDelete)) {
                // A failed delete relabels this row's button once, as a failed select does.
                delete.setMessage(Component.translatable("screen.menu-captures.delete_failed"));
            }
            addRenderableWidget(delete);
            y += 24;
        }

        // With no captures at all, a disabled placeholder button fills the first row position.
        if (captures.isEmpty()) {
            Button none = Button.builder(Component.translatable("screen.menu-captures.no_captures"), button -> {})
                    .bounds(width / 2 - 100, y, 200, 20).build();
            none.active = false;
            addRenderableWidget(none);
        }

        // Cleared only after every row has checked it, so the failure label survives exactly one
        // rebuild.
        failedDelete = null;
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(width / 2 - 100, height - 28, 200, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.setScreenAndShow(parent);
    }

    /**
     * Edits a capture's folder name. It returns to the library screen on success or cancel, and
     * the library's init then lists the renamed folder.
     */
    private static final class RenameCaptureScreen extends Screen {
        private final PanoramaLibraryScreen parent;
        private final String originalFolder;
        private final String originalDisplayName;
        private EditBox nameBox;
        private Button renameButton;

        private RenameCaptureScreen(PanoramaLibraryScreen parent, String originalFolder, String originalDisplayName) {
            super(Component.translatable("screen.menu-captures.rename_title"));
            this.parent = parent;
            this.originalFolder = originalFolder;
            this.originalDisplayName = originalDisplayName;
        }

        @Override
        protected void init() {
            nameBox = new EditBox(font, width / 2 - 100, height / 2 - 24, 200, 20,
                    Component.translatable("screen.menu-captures.rename_name"));
            // Limits typed names to 64 characters. renamePanorama still sanitizes whatever is
            // entered.
            nameBox.setMaxLength(64);
            // For any row whose rename button is active, the display name equals the folder name,
            // so the box starts with the current folder name.
            nameBox.setValue(originalDisplayName);
            // setValue runs before the responder is attached, so the prefilled value does not
            // trigger it. Later edits enable renaming only when the text is not blank after
            // trimming.
            nameBox.setResponder(value -> renameButton.active = !value.trim().isEmpty());
            addRenderableWidget(nameBox);
            setInitialFocus(nameBox);
            renameButton = addRenderableWidget(Button.builder(
                            Component.translatable("screen.menu-captures.rename"), button -> rename())
                    .bounds(width / 2 - 100, height / 2 + 8, 98, 20).build());
            addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> onClose())
                    .bounds(width / 2 + 2, height / 2 + 8, 98, 20).build());
        }

        /**
         * On success it returns to the library, which relists under the new name. On an
         * IOException, such as a name already taken, the button is relabelled and disabled. The
         * next edit that leaves non-blank text re-enables it through the responder, while the
         * failure label stays.
         */
        private void rename() {
            try {
                WorldPanoramaClient.renamePanorama(minecraft, originalFolder, nameBox.getValue());
                minecraft.setScreenAndShow(parent);
            } catch (IOException exception) {
                renameButton.setMessage(Component.translatable("screen.menu-captures.rename_failed"));
                renameButton.active = false;
            }
        }

        @Override
        public void onClose() {
            minecraft.setScreenAndShow(parent);
        }
    }
}
