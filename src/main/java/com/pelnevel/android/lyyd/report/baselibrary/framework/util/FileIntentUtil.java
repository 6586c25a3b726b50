/*
 * Builds an intent that views a local file, taking the MIME type from the file's extension.
 */
package com.pelnevel.android.lyyd.report.baselibrary.framework.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileIntentUtil {

    /** An intent that views the file, or null when its extension gives no known type. */
    public static Intent getOpenFileIntent(String path) {
        File file = new File(path);
        String name = file.getName();
        // Takes the text after the last dot and lower-cases it, so Report.PDF gives pdf; a name
        // with no dot gives lastIndexOf -1, so the whole name is looked up.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type);
        return intent;
    }
}
