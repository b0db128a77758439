/*
 * Writes to the removable sdcard through the Storage Access Framework by mapping ordinary
 * java.io.File paths onto the document tree the user granted. The constructor pairs the saved tree
 * URI with the sdcard's file path, and findDocumentFile turns a path under that root into a
 * DocumentFile by walking one name at a time. createFolder, copyFolder and copyFile check
 * existence with java.io.File but create and write through DocumentFile and the ContentResolver.
 * Instances come only from create(), which fails with IOException until a tree URI has been
 * stored.
 */
package app.elrerex.com.libsaf;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SafFileWriter {
    /**
     * File path of the sdcard root. Paths are mapped to documents by their text after this prefix,
     * so it must correspond to the root of rootDocument.
     */
    private final File sdcardRoot;
    private DocumentFile rootDocument;

    private SafFileWriter(Context context) throws IOException {
        // Reads the URI saved by SdcardPermissionHelper; an empty value leaves rootDocument null
        // and leads to the first exception below.
        String rootUriStr = new SdcardPrefs(context).treeUriPref().get();
        final String sdcardDirPath;
        if (!TextUtils.isEmpty(rootUriStr)) {
            rootDocument = DocumentFile.fromTreeUri(context, Uri.parse(rootUriStr));
            sdcardDirPath = StorageUtil.getSdcardPath(context);
        } else {
            sdcardDirPath = null;
        }
        if (rootDocument == null) {
            throw new IOException("can't get sdcard root treeUri. Not give permission yet?");
        } else if (sdcardDirPath == null) {
            throw new IOException("can't find sdcard root file path.");
        }

        sdcardRoot = new File(sdcardDirPath);
    }

    public static SafFileWriter create(Context context) throws IOException {
        return new SafFileWriter(context);
    }

    // Walks the document tree from the sdcard root down to the given file.
    private DocumentFile findDocumentFile(File file) {

        // Example: with root /storage/AB12-34CD, the file /storage/AB12-34CD/DCIM/a.jpg gives
        // "/DCIM/a.jpg", which splits into "", "DCIM" and "a.jpg". The empty segment is skipped
        // and two lookups follow. The root itself yields rootDocument, and a path outside it
        // yields null.
        if (file.getAbsolutePath().startsWith(sdcardRoot.getAbsolutePath())) {
            String relativePath = file.getAbsolutePath().substring(sdcardRoot.getAbsolutePath().length());
            String[] paths = relativePath.split(File.separator);
            DocumentFile docFile = rootDocument;
            for (String path : paths) {
                if (!TextUtils.isEmpty(path)) {
                    docFile = docFile.findFile(path);
                    if (docFile == null) {
                        Logger.verbose("LibSAFUtil", "can't find file " + path);
                        return null;
                    }
                }
            }

            return docFile;
        }
        Logger.verbose("LibSAFUtil", "can't find file");
        return null;
    }

    public boolean createFolder(File folder) {
        boolean result;
        // Recurses upward until a parent exists on disk, then creates each level on the way back
        // down; a false from any level makes the whole call fail.
        if (!folder.getParentFile().isDirectory()) {
            Logger.debug("LibSAFUtil", "createFolder: create parent folder:" + folder.getParentFile().getAbsolutePath());
            if (!createFolder(folder.getParentFile())) {
                Logger.warn("LibSAFUtil", "createFolder: create folder failed:" + folder.getParentFile().getAbsolutePath());
                return false;
            }
        }

        // This is null when the parent lies outside the granted root, which makes the result
        // false.
        DocumentFile parent = findDocumentFile(folder.getParentFile());

        result = false;
        if (parent != null) {
            result = parent.createDirectory(folder.getName()) != null;
        }
        return result;
    }

    public void copyFolder(Context context, File srcDir, File destDir, FilenameFilter filter,
                           boolean overwriteExisting) throws IOException {
        if (!srcDir.isDirectory()) {
            throw new IOException("Can't find source folder." + srcDir.getAbsolutePath());
        } else if (!destDir.isDirectory() && !createFolder(destDir)) {
            throw new IOException("Can't create parent folder " + destDir.getAbsolutePath());
        }

        // Copies only the direct entries accepted by the filter and does not descend. A
        // subdirectory that passes the filter reaches copyFile, which throws and ends the loop.
        File[] srcFiles = srcDir.listFiles(filter);
        for (File srcFile : srcFiles) {
            File dest = new File(destDir, srcFile.getName());
            // Without overwriteExisting, a name already present as a file in destDir is left
            // untouched.
            if (overwriteExisting || !dest.isFile()) {
                copyFile(context, srcFile, destDir);
            }

        }
    }
    
    public void copyFile(Context context, File file, File destDir) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        if (!destDir.isDirectory() && !createFolder(destDir)) {
            throw new IOException("Can't create parent folder " + destDir.getAbsolutePath());
        } else if (!file.isFile()) {
            throw new IOException("It is not a file: " + file.getAbsolutePath());
        }

        // A source outside the granted tree gives null here and is read as a plain file below;
        // only the destination has to be inside the tree.
        DocumentFile src = findDocumentFile(file);
        DocumentFile destDirFile = findDocumentFile(destDir);
        if (destDirFile == null) {
            throw new IOException("can't find src file and dest folder");
        } else {
            // A file of the same name in destDir is written over, not created again beside it.
            DocumentFile destFile = destDirFile.findFile(file.getName());
            ContentResolver resolver = context.getContentResolver();
            try {
                try {
                    // Inside the tree the source's own MIME type and name are used; otherwise the
                    // type is guessed from the file extension.
                    if (src != null) {
                        inputStream = resolver.openInputStream(src.getUri());
                        if (destFile == null) destFile = destDirFile.createFile(src.getType(), src.getName());
                    } else {
                        inputStream = new FileInputStream(file);
                        if (destFile == null) destFile = destDirFile.createFile(StorageUtil.getMimeType(file.getName()), file.getName());
                    }
                    // "wt" truncates, so a shorter copy leaves nothing of the old file behind.
                    outputStream = resolver.openOutputStream(destFile.getUri(), "wt");
                    if (inputStream != null && outputStream != null) {
                        // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
                        byte[] buffer = new byte[8192];
                        while (true) {
                            int len = inputStream.read(buffer);
                            if (len <= 0) {
                                break;
                            } else {
                                outputStream.write(buffer, 0, len);
                            }

                        }
                    } else {
                        throw new IOException("Can't open inputStream or outputStream.");
                    }
                } catch (Throwable e) {
                    throw new IOException("Failed to copy file " + file.getAbsolutePath(), e);
                }
            } catch (Throwable error) {
                // On failure the opened streams are closed before the error is rethrown; the
                // success path closes them after the copy.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                throw error;
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }
}
