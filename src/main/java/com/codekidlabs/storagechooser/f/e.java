/*
 * Picks an icon for a file by its extension. The method a takes the text after the last dot, and b
 * switches over the known extensions and sets the matching drawable on the given ImageView. Each
 * drawable is loaded through the context passed to the constructor.
 */
package com.codekidlabs.storagechooser.f;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.codekidlabs.storagechooser.R;

public class e {

    private Context a;

    public e(Context context) {
        this.a = context;
    }

    /**
     * Public entry point that only forwards to b.
     */
    public void a(ImageView icon, String fileName) {
        b(icon, fileName);
    }

    private void b(ImageView icon, String fileName) {


        String extension = a(fileName);


        // Matching is case-sensitive, so "photo.JPG" matches no case; an unmatched extension sets
        // no drawable and leaves the view as it was.
        switch(extension) {
            /**
             * Web File Set
             */
            case "html":
            case "php" :
            case "css" :
            case "crdownload" :
                icon.setImageDrawable(a(R.drawable.web));
                return;
            /**
             * Text File Set
             */
            case "txt" :
            case "csv" :
            case "doc" :
            case "prop" :
            case "log" :
                icon.setImageDrawable(a(R.drawable.doc));
                return;
            /**
             * Music FileSet
             */
            case "mp3" :
                icon.setImageDrawable(a(R.drawable.music));
                return;

            /**
             * Font File Set
             */
            case "ttf" :
            case "otf" :
                icon.setImageDrawable(a(R.drawable.font));
                return;
            /**
             * Pic File Set
             */
            case "jpeg" :
            case "jpg" :
            case "png" :
            case "gif" :
                icon.setImageDrawable(a(R.drawable.pic));
                return;
            /**
             * Archive File Set
             */
            case "zip" :
            case "rar" :
            case "tar" :
            case "gz" :
                icon.setImageDrawable(a(R.drawable.zip));
                return;
            /**
             * APK File Set
             */
            case "apk" :
                icon.setImageDrawable(a(R.drawable.apk));
                return;
            /**
             * PDF File Set
             */
            case "pdf" :
                icon.setImageDrawable(a(R.drawable.pdf));
                return;
            /**
             * Mov File Set
             */
            case "mp4" :
            case "avi" :
            case "mov" :
            case "mkv" :
                icon.setImageDrawable(a(R.drawable.mov));
                return;

            /**
             * Torrent File Set
             */

            case "torrent" :
                icon.setImageDrawable(a(R.drawable.torrent));
                return;
        }
    }

    /**
     * ContextCompat resolves the drawable against the stored context's theme.
     */
    private Drawable a(int id) {
        Drawable dw = ContextCompat.getDrawable(a, id);
        return dw;
    }

    /**
     * With no dot, lastIndexOf returns -1, so the whole name is taken ("README" gives "README"). A
     * trailing dot gives "", and "a.tar.gz" gives "gz".
     */
    private String a(String filename) {
        int splitIndex = filename.lastIndexOf(".");
        String extension = filename.substring(splitIndex + 1, filename.length());
        return extension;
    }
}
