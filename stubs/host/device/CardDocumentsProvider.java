// Stand-in for the system's documents provider of storage volumes, under Robolectric: serves the
// folder of the stand-in SD card (SdCard) as documents "<uuid>:<relative path>" over real files,
// answering the documents contract's tree queries, create calls and file opens. (Robolectric's
// resolver calls the query form that the framework's DocumentsProvider refuses, so this is a plain
// ContentProvider.)
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CardDocumentsProvider extends ContentProvider {
    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    private String uuid;
    private File root;

    void mount(String uuid, File root) {
        this.uuid = uuid;
        this.root = root;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private File file(String documentId) throws FileNotFoundException {
        if (!documentId.startsWith(uuid + ":")) {
            throw new FileNotFoundException("not on the card: " + documentId);
        }
        String path = documentId.substring(uuid.length() + 1);
        return path.isEmpty() ? root : new File(root, path);
    }

    private String documentId(File file) {
        String path = file.getAbsolutePath().substring(root.getAbsolutePath().length());
        return uuid + ":" + (path.startsWith("/") ? path.substring(1) : path);
    }

    private void addRow(MatrixCursor cursor, File file) {
        String mime = file.isDirectory() ? Document.MIME_TYPE_DIR : mimeType(file.getName());
        int flags = Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE
                | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0);
        cursor.newRow().add(documentId(file)).add(file.getName()).add(mime).add(flags).add(file.length())
                .add(file.lastModified());
    }

    private static String mimeType(String name) {
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1));
        return type != null ? type : "application/octet-stream";
    }

    /** A document's row, or its children's rows for a ".../children" URI. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor full = new MatrixCursor(DOCUMENT_COLUMNS);
        try {
            File file = file(DocumentsContract.getDocumentId(uri));
            if ("children".equals(uri.getLastPathSegment())) {
                File[] children = file.listFiles();
                for (File child : children != null ? children : new File[0]) {
                    addRow(full, child);
                }
            } else if (file.exists()) {
                addRow(full, file);
            }
        } catch (FileNotFoundException e) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        String[] columns = cursor.getColumnNames();
        while (full.moveToNext()) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : columns) {
                int index = full.getColumnIndex(column);
                // Every value is copied as a string, so flags, size and last-modified come back as
                // text, not as the numbers the system provider returns; MatrixCursor's getInt and
                // getLong still parse them.
                row.add(index < 0 ? null : full.getString(index));
            }
        }
        return cursor;
    }

    /** The documents contract's create call: a folder or an empty file under the parent. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method)) {
            return super.call(method, arg, extras);
        }
        Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
        try {
            File file = new File(file(DocumentsContract.getDocumentId(parent)), extras.getString(Document.COLUMN_DISPLAY_NAME));
            boolean made = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))
                    ? file.mkdir() : file.createNewFile();
            // When the name already exists, mkdir or createNewFile fails and null is returned; the
            // system's storage provider picks a unique name instead.
            if (!made) {
                return null;
            }
            Bundle out = new Bundle();
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, documentId(file)));
            return out;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, where the framework's DocumentsProvider gives the document's
        // MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns 0 without deleting anything; the framework's DocumentsProvider throws
        // UnsupportedOperationException here.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
