package com.calroren.jpegoptimizer;

import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.Toast;

/**
 * Access to the JPEG folder chosen in the JPEG folder dialog, which can be lost (for example after
 * the folder was moved or the app's data was restored).
 */
public class QFileAccessKt {

    /**
     * True when a JPEG folder is stored and the app no longer holds a persisted write permission
     * for it.
     */
    public static boolean needConfirmAccess(Activity activity) {
        Uri folder = Prefs.getJPEGDir(activity);
        if (folder == null) {
            return false;
        }
        for (UriPermission permission : activity.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().equals(folder) && permission.isWritePermission()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells the user and opens the folder picker at the stored folder. MainActivity's callback
     * stores the picked folder, takes its permission and saves again.
     */
    public static void checkJPEGFolderAccess(Activity activity) {
        Toast.makeText(activity, R.string.no_access_to_jpeg, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Prefs.getJPEGDir(activity));
        ((MainActivity) activity).jpegWriteActivityResultLauncher.launch(intent);
    }
}
