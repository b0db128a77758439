// Stand-in for the device's removable SD card, under Robolectric (the app's host here): a folder of
// this machine mounted as a removable volume beside the primary shared storage, with the free space
// that the test gives, and the system's documents provider serving it as a tree.
package device;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

public final class SdCard {
    /** The authority of the system's documents provider for storage volumes. */
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    private final File root;
    private final String uuid;

    private SdCard(File root, String uuid) {
        this.root = root;
        this.uuid = uuid;
    }

    /** Mounts root as the removable card, with freeMb megabytes free. */
    public static SdCard insert(Context context, File root, String uuid, int freeMb) {
        root.mkdirs();
        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).resetStorageVolumeList();
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("emulated", Environment.getExternalStorageDirectory(),
                "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).build());
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("public:" + uuid, root, "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).setFsUuid(uuid).build());
        int blocks = (int) (freeMb * 1024L * 1024L / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(root, blocks * 2, blocks, blocks);

        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(CardDocumentsProvider.class).create(info).get()
                .mount(uuid, root);
        return new SdCard(root, uuid);
    }

    public File root() {
        return root;
    }

    /** The tree URI that the system's folder picker answers with for a folder of this card. */
    public Uri treeUri(String relativePath) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, uuid + ":" + relativePath);
    }

    /** The tree URI of the primary shared storage's root, a folder off the card. */
    public static Uri internalTreeUri() {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:");
    }
}
