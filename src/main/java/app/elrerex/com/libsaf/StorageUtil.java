/*
 * Helpers for locating storage volumes and for mapping between SAF tree URIs and file paths.
 * Volume lookups call StorageManager.getVolumeList and StorageVolume methods through reflection
 * and return null on any failure. getSdcardPath finds the removable card's path, which
 * isOnSecondaryStorage caches. uriToFile turns a picked tree URI into a File by resolving its
 * volume id through getVolumePathByUuid and appending the path inside the volume. The rest covers
 * free space, folder size, MIME types and whether any persisted grant exists.
 */
package app.elrerex.com.libsaf;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.List;

public class StorageUtil {
    private static final String[] secondaryStoragePaths = new String[] {
            "/storage/sdcard1",
            "/storage/extsdcard",
            "/storage/external_sd",
            "/mnt/sdcard1",
            "/mnt/extsdcard",
            "/mnt/external_sd",
            "/removable/microsd",
            "/mnt/removable/microsd",
            "/mnt/emmc",
            "/storage/ext_sd",
            "/storage/removable/sdcard1",
    };
    /**
     * Set from the first non-null result of getSdcardPath and kept for the life of the process;
     * while it is null, the path is looked up again on each call.
     */
    private static String cachedSdcardPath = null;
    /**
     * 10 MiB, that is 10,485,760 bytes.
     */
    private static long minFreeBytes = 10 * 1024 * 1024;

    /**
     * Integer division rounds down: 4000 KB gives 3 MB.
     */
    public static long getFreeSpaceMb(String path) {
        return getFreeSpaceKb(path) / 1024;
    }

    public static long getFreeSpaceKb(String path) {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        // The product is taken as a long before dividing: 1000 free blocks of 4096 bytes give
        // 4,096,000 bytes, which is 4000 KB.
        return availableBlocks * blockSize / 1024;
    }

    /**
     * Returns the path of the first volume whose removable flag equals the argument, so false
     * gives the first built-in volume. It returns null if there is no match, the service is
     * missing, or reflection fails; a reflection failure is also logged.
     */
    public static String getRemovableStoragePath(Context context, boolean isRemovable) {
        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (mStorageManager == null) {
            return null;
        }

        try {
            Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
            Method getPath = volumeClass.getMethod("getPath");
            Method isCardRemovable = volumeClass.getMethod("isRemovable");

            Object result = getVolumeList.invoke(mStorageManager);
            int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object volume = Array.get(result, i);
                String path = (String) getPath.invoke(volume);
                boolean removable = (Boolean) isCardRemovable.invoke(volume);

                if (isRemovable == removable) {
                    return path;
                }
            }
        } catch (Throwable e) {
            Logger.error("StorageUtil", "can't get ext storage: ", e);
        }

        return null;
    }

    public static String getSdcardPath(Context context) {
        String sdcardPath = StorageUtil.getRemovableStoragePath(context, true);
        File path = Environment.getExternalStorageDirectory();

        // On devices where the removable volume is the primary external storage, it is not treated
        // as a separate sdcard, and null is returned.
        if (!TextUtils.isEmpty(sdcardPath) && sdcardPath.equals(path.getAbsolutePath())) {
            Logger.debug("StorageUtil", "getRemovableSdcardPath: sdcard is same as internal storage. path:" + sdcardPath);
            sdcardPath = null;
        }

        return sdcardPath;
    }

    public static boolean isOnSecondaryStorage(Context context, File hintFile) {
        if (hintFile == null) return false;

        if (cachedSdcardPath == null) {
            cachedSdcardPath = getSdcardPath(context);
        }

        // A plain prefix test on the absolute path, so the card root itself and anything below it
        // both count.
        if (cachedSdcardPath != null && hintFile.getAbsolutePath().startsWith(cachedSdcardPath)) {
            Logger.debug("StorageUtil", "guess is on secondary storage. " + hintFile + " on " + cachedSdcardPath);
            return true;
        }

        return false;
    }

    /**
     * True when any persisted URI grant exists for this app, whatever tree it covers; always false
     * below Lollipop.
     */
    public static boolean hasPersistedPermission(Context context) {
        boolean result = false;
        if (isSafSupported()) {
            List<UriPermission> persistedUris = context.getContentResolver().getPersistedUriPermissions();
            if (persistedUris != null && persistedUris.size() > 0) {
                result = true;
            }
        }

        return result;
    }

    public static boolean isSafSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Builds a file-scheme URI from the path through DocumentFile.fromFile, not a document tree
     * URI.
     */
    public static Uri getTreeUri(File file) {
        return DocumentFile.fromFile(file).getUri();
    }

    public static File uriToFile(Context activity, Uri treeUri) {
        // For a tree URI the decoded path has the form /tree/<volume id>:<path>; everything after
        // the last colon is the path inside the volume.
        String path = treeUri.getPath();
        if (path == null) {
            return null;
        }

        // A path without a colon returns null.
        File f = null;
        if (path.contains(":")) {
            // Example: a path ending in ":DCIM" gives "DCIM", and with the volume at
            // /storage/AB12-34CD the result is /storage/AB12-34CD/DCIM. A volume root ending in
            // ":" leaves an empty rest, and java.io.File drops the trailing separator, so the
            // result equals the plain volume path.
            String truncatedPath = path.substring(path.lastIndexOf(":") + 1);
            if (truncatedPath.startsWith(File.separator)) {
                truncatedPath = truncatedPath.substring(1);
            }

            // The text after the colon already starts at the volume's root, so only the volume is
            // put before it; an unresolved volume maps to "/".
            String volumePath = getVolumePathByUuid(getVolumeIdFromUri(treeUri), activity);
            f = new File((volumePath == null ? "" : volumePath) + File.separator + truncatedPath);
        }

        return f;
    }
    
    /**
     * Builds the full path of a tree URI from the volume path, minus any trailing separator, and
     * the document path. Example: volume /storage/emulated/0 with document path Music gives
     * /storage/emulated/0/Music. A root document path of "/" is trimmed to empty and gives the
     * volume path alone, and an unresolved volume gives "/".
     */
    private static String resolveTreeUriPath(Uri treeUri, Context activity) {
        if (treeUri == null) {
            return null;
        }

        String volumePath = getVolumePathByUuid(getVolumeIdFromUri(treeUri), activity);
        if (volumePath == null) {
            return File.separator;
        }

        if (volumePath.endsWith(File.separator)) {
            volumePath = volumePath.substring(0, volumePath.length() - 1);
        }

        String documentPath = getRelativePathFromUri(treeUri);
        if (documentPath.endsWith(File.separator)) {
            documentPath = documentPath.substring(0, documentPath.length() - 1);
        }

        if (documentPath.length() > 0) {
            if (documentPath.startsWith(File.separator)) {
                return volumePath + documentPath;
            } else {
                return volumePath + File.separator + documentPath;
            }
        }

        return volumePath;
    }

    /**
     * Matches the id "primary" to the primary volume and any other id to the volume with the same
     * UUID. Returns null below Lollipop, when nothing matches, or on any reflection error.
     */
    private static String getVolumePathByUuid(String uuid, Context activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        try {
            StorageManager storage = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method method_getVolumeList = storage.getClass().getMethod("getVolumeList");
            Method method_getUuid = storageVolumeClazz.getMethod("getUuid");
            Method method_getPath = storageVolumeClazz.getMethod("getPath");
            Method method_isPrimary = storageVolumeClazz.getMethod("isPrimary");
            Object result = method_getVolumeList.invoke(storage);

            for (int i = 0; i < Array.getLength(result); i++) {
                Object storageVolumeElement = Array.get(result, i);
                String uuidValue = (String) method_getUuid.invoke(storageVolumeElement);
                boolean primary = (Boolean) method_isPrimary.invoke(storageVolumeElement);

                // primary volume?
                if (primary && "primary".equals(uuid)) {
                    return (String) method_getPath.invoke(storageVolumeElement);
                }

                // other volumes?
                if (uuid != null && uuid.equals(uuidValue)) {
                    return (String) method_getPath.invoke(storageVolumeElement);
                }
            }

            // not found.
            return null;
        }
        catch (Exception ex) {
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getVolumeIdFromUri(Uri treeUri) {
        // Takes the text before the first colon of the tree document id, e.g. "primary" from
        // "primary:Music". String.split drops trailing empty parts, so a bare "primary:" still
        // gives "primary".
        String docId = DocumentsContract.getTreeDocumentId(treeUri);
        String[] split = docId.split(":");

        if (split.length > 0) {
            return split[0];
        }
        else {
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getRelativePathFromUri(Uri treeUri) {
        // Takes the text between the first and second colon, so "primary:Music" gives "Music",
        // while "primary:" splits into one part and gives "/".
        String docId = DocumentsContract.getTreeDocumentId(treeUri);
        String[] split = docId.split(":");

        if (split.length >= 2 && split[1] != null) {
            return split[1];
        }
        else {
            return File.separator;
        }
    }

    public static String getMimeType(String filePath) {
        // Falls back to the generic binary type when the name has no extension or the platform map
        // does not know it.
        String mimeType = "application/octet-stream";
        String ext = FilenameUtils.getExtension(filePath);

        if (!TextUtils.isEmpty(ext)) {
            String systemMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (!TextUtils.isEmpty(systemMimeType)) {
                mimeType = systemMimeType;
            }
        }

        return mimeType;

    }

    public static long getFolderSizeMb(File dir) {
        // Returns 0 for anything that is not a directory; otherwise the total size in whole MiB,
        // rounded down.
        return !dir.isDirectory() ? 0 : FileUtils.sizeOfDirectory(dir) / (1024 * 1024);

    }
}
