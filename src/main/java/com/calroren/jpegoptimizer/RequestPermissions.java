/*
 * Asks for the storage permissions that the image-loading paths need, then runs the pending
 * loading work once the permissions are in place. Each public entry point builds an anonymous
 * InternalRequestPermissions and stores it in the static internalRequest field. Its constructor
 * either runs process at once, when nothing is missing, or asks the system for the missing
 * permissions. onRequestPermissionsResult later reads that stored object back and calls process
 * only if every denied permission was the overlay one and overlay drawing is now allowed. Any
 * other denial shows an error dialog instead.
 */
package com.calroren.jpegoptimizer;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;

public class RequestPermissions {

    /**
     * Request codes 5, 6 and 7 label the three loading paths, and code 9 labels the overlay
     * settings screen.
     */
    public static final int RC_HANDLE_OPENIMAGE_PERM = 5;

    public static final int RC_HANDLE_OPENIMAGELIST_PERM = 6;

    public static final int RC_HANDLE_OPENIMAGELIST_URI_PERM = 7;

    public static final int RC_HANDLE_ALERT_WINDOW_PERM = 9;



    /**
     * Holds only the latest request, because each request method overwrites it.
     * onRequestPermissionsResult runs whatever is stored here, without comparing it to the request
     * code.
     */
    public static InternalRequestPermissions internalRequest;



    static void requestOpenImagePermission(final Activity activity, View layout) {

        String[] per = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        // If no permission is missing, the constructor calls process at once, so the image is
        // fetched before this assignment completes.
        internalRequest = new InternalRequestPermissions(activity, per, RC_HANDLE_OPENIMAGE_PERM, layout, R.string.permission_storage) {

            @Override
            public void process(Activity activity) {
                ImageFileUtils.getImage(activity);
            }

            @Override
            public void process(Fragment fragment) {
            }
        };
    }

    static void requestOpenImageListPermission(final Activity activity, View layout, String[] files) {

        String[] per = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        internalRequest = new InternalRequestPermissions(activity, per, RC_HANDLE_OPENIMAGELIST_PERM, layout, R.string.permission_storage) {

            @Override
            public void process(Activity activity1) {
                for (String file : files) {
                    Uri outputFileUriMultiple = Uri.fromFile(new File(file));
                    // The file is added with the captured outer activity, while the callbacks go
                    // to activity1, the object passed to process.
                    Document.getInstance().addFile(outputFileUriMultiple, activity);

                    if (activity1 instanceof ImageFileUtils.Callbacks)
                        ((ImageFileUtils.Callbacks) activity1).onPictureTaken(false);
                }

                // In this String-path variant, the multiple-pictures callback fires even for a
                // single file.
                if (activity1 instanceof ImageFileUtils.Callbacks)
                    ((ImageFileUtils.Callbacks) activity1).onMultiplePicturesTaken();
            }

            @Override
            public void process(Fragment fragment) {
            }
        };
    }


    static void requestOpenImageListPermission(final Activity activity, View layout, Uri[] files) {

        String[] per = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        internalRequest = new InternalRequestPermissions(activity, per, RC_HANDLE_OPENIMAGELIST_URI_PERM, layout, R.string.permission_storage) {

            @Override
            public void process(Activity activity1) {
                for (Uri file : files) {
                    Document.getInstance().addFile(file, activity);

                    if (activity1 instanceof ImageFileUtils.Callbacks)
                        ((ImageFileUtils.Callbacks) activity1).onPictureTaken(false);
                }

                // Unlike the String-path variant, the multiple-pictures callback fires only when
                // more than one Uri was given.
                if (activity1 instanceof ImageFileUtils.Callbacks && files.length > 1)
                    ((ImageFileUtils.Callbacks) activity1).onMultiplePicturesTaken();
            }

            @Override
            public void process(Fragment fragment) {
            }
        };
    }

    /**
     * Always returns true, including after showing an error or for a cancelled request.
     */
    public static boolean onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        boolean showDrawOver = false;

        // Code 9 arrives after the overlay settings screen, so the overlay ability is checked
        // again rather than read from grantResults.
        if (requestCode == RC_HANDLE_ALERT_WINDOW_PERM){
            if (!Settings.canDrawOverlays(activity)) {
                showError(activity);
            }
            else {
                internalRequest.process(activity);
            }
            return true;
        }

        // Empty arrays mean the request was cancelled, so the pending work does not run.
        if (permissions.length == 0) {
            return true;
        }

        // For example, permissions [WRITE, READ] with results [GRANTED, DENIED] reach the else
        // branch on index 1, which shows the error and returns, so process never runs.
        for (int res = 0; res < permissions.length; res++) {

            if (grantResults[res] != PackageManager.PERMISSION_GRANTED){
                // A denied overlay permission does not fail the request by itself; the user is
                // sent to the settings screen and the result comes back with code 9.
                if (permissions[res].compareTo(Manifest.permission.SYSTEM_ALERT_WINDOW) == 0){
                    if (!Settings.canDrawOverlays(activity)) {
                        showDrawOver = true;
                    }
                }
                else {
                    showError(activity);
                    return true;
                }
            }
        }

        if (showDrawOver){
            requestAlertWindowPerm(activity);
        }
        else{
            internalRequest.process(activity);
        }

        return true;
    }

    static void requestAlertWindowPerm(Activity activity){
        String packageName = activity.getPackageName();
        // The package: Uri opens the overlay settings page for this app.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        activity.startActivityForResult(intent, RC_HANDLE_ALERT_WINDOW_PERM);
    }

    private static void showError(Activity activity){

            // The listener does nothing; the OK button only dismisses the dialog.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public    void onClick(DialogInterface dialog, int which) {}
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getTitle())
                .setMessage(R.string.no_permission)
                .setPositiveButton(android.R.string.ok, dialogClickListener).show();
    }

    /**
     * Subclasses supply the work in process, and the constructor performs the whole permission
     * check and request.
     */
    public static abstract class InternalRequestPermissions {

        /**
         * Passed as the request code, so the system reports back with this value.
         */
        public int rcID;

        public abstract void process(Activity act);
        public abstract void process(Fragment fragment);


        public InternalRequestPermissions(final Object obj, String[] perm, int rc, View lay, int stringpermissionID) {

            // obj may be an Activity or a Fragment; the fragment's host activity is used for the
            // permission checks.
            final Activity activity = (obj instanceof Activity? (Activity) obj: null);
            final Fragment fragment = (obj instanceof Fragment ? (Fragment) obj : null);
            final Activity activity_fragment;

            if (fragment != null)
                activity_fragment = fragment.getActivity();
            else
                activity_fragment = activity;

            rcID = rc;

            ArrayList<String> per = new ArrayList<>();
            for (int i = 0; i < perm.length; i++) {
                // Storage permissions are not requested on Android 13 and later
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && perm[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    continue;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && perm[i] == Manifest.permission.READ_EXTERNAL_STORAGE)
                    continue;
                // Only permissions that are not yet granted are kept. For example, on API 33 both
                // storage entries are skipped, the list stays empty, and process runs straight
                // away.
                if (ActivityCompat.checkSelfPermission(activity_fragment, perm[i]) != PackageManager.PERMISSION_GRANTED) {
                    per.add(perm[i]);
                }
            }

            if (per.size() == 0) {
                // Runs synchronously inside the constructor, before the subclass instance has been
                // returned to the caller.
                if (fragment == null)
                    process(activity);
                else
                    process(fragment);
            }
            else {
                final String[] pre = new String[per.size()];

                boolean rat = false;

                for (int i = 0; i < per.size(); i++) {
                    pre[i] = per.get(i);

                    // One permission that needs a rationale is enough to show the Snackbar for the
                    // whole set.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity_fragment, pre[i]))
                        rat = true;
                }

                if (!rat) {
                    if (fragment != null)
                        fragment.requestPermissions(pre, rcID);
                    else
                        ActivityCompat.requestPermissions(activity_fragment, pre, rcID);
                }
                else {

                    View.OnClickListener listen = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (fragment != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                                fragment.requestPermissions(pre, rcID);
                            else
                                ActivityCompat.requestPermissions(activity_fragment, pre, rcID);
                        }
                    };

                    // LENGTH_INDEFINITE keeps the message on screen until OK is pressed, and only
                    // that press sends the request.
                    Snackbar.make(lay, stringpermissionID,  Snackbar.LENGTH_INDEFINITE)
                            .setAction(android.R.string.ok, listen)
                            .show();
                }
            }
        }

    }
}
