// Replacement for the StorageChooser library: a small working folder chooser shown as an
// android.app.AlertDialog. It keeps the library's short shipped method names that the app calls.
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.codekidlabs.storagechooser.f.c;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StorageChooser {

    private static final String PARENT_ENTRY = "..";

    private final Activity activity;
    private final boolean showMemoryBar;
    private final boolean allowCustomPath;
    private final String rootPath;

    /** Folders entered so far; the first one is the start root, the last one is shown. */
    private final List<String> trail = new ArrayList<>();
    private OnSelectListener listener;

    private StorageChooser(Builder builder) {
        this.activity = builder.activity;
        this.showMemoryBar = builder.showMemoryBar;
        this.allowCustomPath = builder.allowCustomPath;
        this.rootPath = builder.skipOverview && builder.rootPath != null
                ? builder.rootPath
                : Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Shows the chooser at the start root. */
    public void a() {
        if (activity == null) {
            throw new IllegalStateException("StorageChooser needs withActivity(...)");
        }
        trail.clear();
        trail.add(rootPath);
        showCurrentFolder();
    }

    /** Sets the listener told about the chosen folder; it is read when the user picks. */
    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Shows one dialog for the current folder. Tapping an entry closes it (AlertDialog lists do
     * that) and a new dialog for the folder tapped takes its place.
     */
    private void showCurrentFolder() {
        final String current = trail.get(trail.size() - 1);
        final List<String> entries = new ArrayList<>();
        // a custom path may lie above the start root, so ".." leads out of it too
        final String parent = new File(current).getParent();
        if (trail.size() > 1 || (allowCustomPath && parent != null)) {
            entries.add(PARENT_ENTRY);
        }
        entries.addAll(subfolderNames(current));

        new AlertDialog.Builder(activity)
                .setTitle(title(current))
                .setItems(entries.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = entries.get(which);
                        if (PARENT_ENTRY.equals(name) && trail.size() > 1) {
                            trail.remove(trail.size() - 1);
                        } else if (PARENT_ENTRY.equals(name)) {
                            trail.set(0, parent);
                        } else {
                            trail.add(current.endsWith("/") ? current + name : current + "/" + name);
                        }
                        showCurrentFolder();
                    }
                })
                .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onSelect(current);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** The path, plus its free space when the memory bar is on. Theme colours are not used. */
    private CharSequence title(String folder) {
        if (!showMemoryBar) {
            return folder;
        }
        try {
            c sizes = new c();
            return folder + " (" + sizes.a(sizes.a(folder)) + " free)";
        } catch (RuntimeException e) {
            return folder;
        }
    }

    /** Names of the non-hidden subfolders, sorted by name ignoring case. */
    private static List<String> subfolderNames(String folder) {
        List<String> names = new ArrayList<>();
        File[] children = new File(folder).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !child.getName().startsWith(".")) {
                    names.add(child.getName());
                }
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /** Told the folder the user selected. */
    public interface OnSelectListener {
        void onSelect(String path);
    }

    /** Colour scheme for the chooser. This replacement draws with default colours. */
    public static class Theme {

        /** The context is accepted for compatibility; the default colours need no resources. */
        public Theme(Context context) {
        }

        /** Returns a colour array of the scheme's length; its entries are not used. */
        public int[] a() {
            return new int[16];
        }

        /** Accepts the scheme and ignores it. */
        public void setScheme(int[] scheme) {
        }
    }

    public static class Builder {

        private Activity activity;
        private boolean showMemoryBar;
        private boolean skipOverview;
        private String rootPath;
        private boolean allowCustomPath;

        /** Sets the activity the dialog is shown from (required). */
        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** Sets the fragment manager; kept for compatibility, the plain dialog does not need it. */
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        /** Accepts the colour scheme and ignores it. */
        public Builder setTheme(Theme theme) {
            return this;
        }

        /** Shows the memory bar: the free space of the current folder in the title. */
        public Builder b(boolean showMemoryBar) {
            this.showMemoryBar = showMemoryBar;
            return this;
        }

        /** Accepts the chooser type and ignores it: this chooser always picks a folder ("dir"). */
        public Builder a(String type) {
            return this;
        }

        /** Accepts single selection and ignores it: one folder is always the result. */
        public Builder a() {
            return this;
        }

        /** Skips the storage overview and starts at rootPath when skip is true. */
        public Builder a(boolean skip, String rootPath) {
            this.skipOverview = skip;
            this.rootPath = rootPath;
            return this;
        }

        /** Allows a custom path: ".." then leads above the start root too. */
        public Builder a(boolean allowCustomPath) {
            this.allowCustomPath = allowCustomPath;
            return this;
        }

        /** Builds the chooser; call a() on it to show it. */
        public StorageChooser build() {
            return new StorageChooser(this);
        }
    }
}
