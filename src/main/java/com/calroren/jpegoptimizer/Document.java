/*
 * Process-wide singleton holding the list of JPEG files the user added, together with the save,
 * share and ZIP flows built on it. Adding a file starts its compression at once. Save, share and
 * ZIP each run in a MyAsyncTask whose background step writes the files and whose post step reports
 * the result on the UI. Errors travel through one static error code that setError sets and
 * showError reports and resets. The ZIP save is split in two: ZipTask stores the temporary archive
 * path in mZIPOutput and opens a create-document picker, then writeZIP copies the archive to the
 * Uri the user chose.
 */
package com.calroren.jpegoptimizer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Document {

    /**
     * Created eagerly when the class loads. The list inside stays null until the first addFile or
     * restoreInstanceState.
     */
    private static final Document ourInstance = new Document();

    /**
     * Order matters: each file's position is the index passed to startCompress. It is also saved
     * whole into the instance-state bundle, so its elements must stay serializable.
     */
    ArrayList<JPEGFile> mFiles;

    public static Document getInstance() {
        return ourInstance;
    }

    private Document() {
        mFiles = null;
    }


    /**
     * Creates the list lazily. A duplicate found by myEquals is dropped without starting work,
     * otherwise the file is appended and compressed with its new index (size minus one, e.g. 2
     * when two files were already loaded).
     */
    public void addFile(Uri uri, Activity context){
        if(mFiles == null){
            mFiles = new ArrayList<JPEGFile>();
        }
        JPEGFile f = new JPEGFile(uri, context);
        if(isLoaded(f)){
            return;
        }
        mFiles.add(f);
        f.startCompress(context, mFiles.size()-1);
    }

    /**
     * Linear scan using JPEGFile.myEquals. addFile calls it only after the list has been created.
     */
    private boolean isLoaded(JPEGFile it) {
        for(JPEGFile i : mFiles){
            if(i.myEquals(it)){
                return true;
            }
        }
        return false;
    }

    public int numFiles(){
        if(mFiles == null){
            return 0;
        }
        return mFiles.size();
    }
    /**
     * Returns null for a missing list or an index outside 0..size-1 instead of throwing.
     */
    public JPEGFile getFile(int i){
        if((mFiles != null)
            && i < mFiles.size()
            && i >= 0
        ){
            return mFiles.get(i);
        }
        return null;
    }

    /**
     * Matches when the given file's path is exactly equal, by compareTo, to the compressed output
     * path of any loaded file.
     */
    public boolean compressedExist(File file, Context context) {
        for(JPEGFile j : mFiles){
            String path = j.getCompressedImagePath();
            if((path != "") && (file.getPath().compareTo(path) == 0)){
                return true;
            }
        }
        return false;
    }

    /**
     * Sums getOriginalSize over all loaded files as a long.
     */
    public long initialSize() {
        long rv = 0;
        for(JPEGFile j : mFiles){
            rv += j.getOriginalSize();
        }
        return rv;
    }

    /**
     * Returns 0 as soon as any file reports a non-positive compressed size. For example, sizes 120
     * and 0 give 0, not 120, which signals that totals are not ready.
     */
    public long compressedSize() {
        long rv = 0;
        for(JPEGFile j : mFiles){
            long sz = j.getcompressedSize();
            if(sz <= 0){
                return 0;//not yet calculated totals
            }
            rv += sz;
        }
        return rv;
    }

    /**
     * Restarts compression of every file, passing each its current list index.
     */
    public void compressAll(Context context) {
        if(mFiles != null){
            int nFiles = mFiles.size();
            for(int i = 0; i < nFiles; i++){
                mFiles.get(i).startCompress(context, i);
            }
        }
    }


    /**
     * Stores the file list under "files" and the pending ZIP path under "zip".
     * restoreInstanceState reads the same keys.
     */
    public void saveInstanceState(Bundle outState) {
        outState.putSerializable("files", mFiles);
        outState.putString("zip", mZIPOutput);
    }

    /**
     * Replaces the current list outright. If the bundle has no "files" entry, the list becomes
     * null and the null checks elsewhere treat it as empty.
     */
    public void restoreInstanceState(Bundle inState) {
        mFiles = (ArrayList)inState.getSerializable("files");
        mZIPOutput = inState.getString("zip");
    }

    /**
     * Runs in the background. Returns the message for onFilesSaved, or null when the snapshot is
     * empty. In URI mode the first failed saveUri stops the rest. Otherwise the message names the
     * last saved path.
     */
    private String saveInternal(Activity activity, ArrayList<JPEGFile>files) {
        String toast = null;
        boolean mdScan = false;
        // mdScan stays false when the activity does not implement Callbacks. It is passed to each
        // save call.
        if(activity instanceof ImageFileUtils.Callbacks){
            mdScan = ((ImageFileUtils.Callbacks)activity).fromMDScan();
        }
        if(files.size() == 0){
            return null;
        }
        // This cast assumes the activity implements ImageFileUtils.Callbacks. A non-implementing
        // activity would throw ClassCastException here.
        if(((ImageFileUtils.Callbacks)activity).useUri()){
            for(JPEGFile file : files){
                if(!file.saveUri(activity)){
                    return "ERROR!";
                }
            }
            return activity.getString(android.R.string.ok);
        }else {
            // For a single file, a null result from save means failure and gives the error_save
            // message. Otherwise the saved path is appended to the saved_as_multi text.
            if (files.size() == 1) {
                String saved = files.get(0).save(activity, mdScan);
                if (saved == null) {
                    toast = activity.getString(R.string.error_save);
                } else {
                    toast = activity.getString(R.string.saved_as_multi);
                    toast += " " + saved;
                }
            } else {
                boolean error = false;
                String saved = null;
                // Stops at the first file whose save returns null, so files after it are not
                // written. Files before it stay saved, yet only the error message is reported.
                for (JPEGFile file : files) {
                    saved = file.save(activity, mdScan);
                    if (saved == null) {
                        error = true;
                        break;
                    }
                }
                if (error) {
                    toast = activity.getString(R.string.error_save);
                } else {
                    toast = activity.getString(R.string.saved_as_multi);
                    toast += " " + saved;
                }
            }
        }
        return toast;
    }

    /**
     * Out-of-range indices are ignored. Indices of later files shift down by one after a removal.
     */
    public void deleteFile(int index) {
        if(index >= 0 && index < mFiles.size()) {
            mFiles.remove(index);
        }
    }

    public static final int ERROR_OK = 0;
    public static final int ERROR_CANT_READ = 1;
    public static final int ERROR_CANT_WRITE = 2;
    /**
     * Static and shared by every task and instance. save and share reset it to OK before starting,
     * and showError resets it after reporting.
     */
    private static int mError = ERROR_OK;
    public static void setError(int error){mError = error;}
    public static int getError(int error) { return mError; }

    /**
     * ERROR_OK, or any other unknown code, leaves str_id at 0, so no toast is shown. The code is
     * reset either way.
     */
    public static void showError(Activity context) {
        int str_id = 0;
        switch(mError){
            case ERROR_CANT_READ: str_id = R.string.error_cant_read; break;
            case ERROR_CANT_WRITE:  str_id = R.string.error_save; break;
        }
        if(str_id != 0) {
            Toast.makeText(context, str_id, Toast.LENGTH_LONG).show();
        }
        mError = ERROR_OK;
    }

    public void removeAll() {
        if(mFiles != null) {
            mFiles.clear();
        }
    }

    /**
     * On Android Q and later, when needConfirmAccess says folder access must be confirmed, only
     * the access check runs and nothing is saved in this call. Otherwise an empty or missing list
     * returns early, before SaveTask would read it.
     */
    public void save(Activity activity) {
        if (QFileAccessKt.needConfirmAccess(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            QFileAccessKt.checkJPEGFolderAccess(activity);
        } else {
            setError(Document.ERROR_OK);
            if (mFiles == null || mFiles.size() == 0) {
                return;
            }
            SaveTask task = new SaveTask(activity);
            task.execute();
        }
    }

    /**
     * Same empty-list guard as save, but with no folder-access check.
     */
    public void share(Activity activity){
        setError(Document.ERROR_OK);
        if(mFiles == null || mFiles.size() == 0){
            return;
        }
        ShareTask task = new ShareTask(activity);
        task.execute();
    }

    /**
     * Unlike save and share, there is no empty-list check. ZipTask reports an error itself when no
     * temp files could be produced.
     */
    public void saveZip(Activity activity) {
        ZipTask task = new ZipTask(activity, false);
        task.execute();
    }
    public void shareZip(Activity activity){
        ZipTask task = new ZipTask(activity, true);
        task.execute();
    }

    /**
     * Writes fresh temp copies of all files in the background, then starts a share chooser with
     * them on the UI thread.
     */
    class ShareTask extends MyAsyncTask<Void, Void, File[]> {
        Activity mActivity;
        ShareTask(Activity activity){
            mActivity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected File[] doInBackground(Void... voids) {
            //1 delete all temp files
            File[] files = ImageFileUtils.getTmpFileDir(mActivity).listFiles();
            // Clearing the temp directory first means the share only carries copies made in this
            // run.
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            //2 generate all tmp files
            int nFiles = numFiles();
            List<File> newFiles = new ArrayList<>();
            // Files whose saveInTemp returns null are skipped, so the share can hold fewer files
            // than the list.
            for (int i = 0; i < nFiles; i++) {
                JPEGFile file = mFiles.get(i);
                File ff = file.saveInTemp(mActivity);
                if (ff != null) {
                    newFiles.add(ff);
                }
            }

            return newFiles.toArray(new File[0]);
        }

        @Override
        protected void onPostExecute(File[] file) {
            // Here mError is Document's static error code. Any error set during the temp writes is
            // reported and the share is dropped.
            if (mError != Document.ERROR_OK) {
                Document.showError(mActivity);
                return;
            }
            // With no temp files at all, the task reports a write error instead of opening an
            // empty chooser.
            if (file == null || file.length == 0) {
                Document.setError(Document.ERROR_CANT_WRITE);
                Document.showError(mActivity);
                return;
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // One file goes as a single EXTRA_STREAM with ACTION_SEND. Two or more go as a Uri
            // list under ACTION_SEND_MULTIPLE.
            if (file.length == 1) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, ImageFileUtils.getUriForFile(mActivity, file[0]));
                shareIntent.setType("image/jpeg");
            } else {
                ArrayList<Uri> files = new ArrayList<>();
                for (File f : file) {
                    Uri uri = ImageFileUtils.getUriForFile(mActivity, f);
                    files.add(uri);
                }
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                shareIntent.setType("image/*");
            }
            // This overrides the type set in either branch above, so the intent always carries
            // image/jpeg.
            shareIntent.setType("image/jpeg");
            // Lets the receiving app read the content Uris returned by getUriForFile.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mActivity.startActivity(Intent.createChooser(shareIntent, mActivity.getResources().getText(R.string.action_share)));
        }
    }

    /**
     * Path of the last temporary archive built for saving. It is written by ZipTask, persisted in
     * saveInstanceState, and read by writeZIP once the user has picked a destination.
     */
    private String mZIPOutput;

    /**
     * Builds all temp copies into one archive under an indeterminate progress dialog, then either
     * shares it or asks the user where to save it.
     */
    class ZipTask extends MyAsyncTask<Void, Void, String>{
        Activity mActivity;
        ProgressDialog mProgress;
        /**
         * This field shadows Document's static mError, so inside ZipTask mError refers to this
         * boolean and not to the shared error code.
         */
        boolean mError = false;
        boolean mShare;

        ZipTask(Activity activity, boolean share){
            mShare = share;
            mActivity = activity;
        }
        @Override
        protected void onPreExecute() {
            // Shown before the background step starts. It is dismissed in onPostExecute.
            mProgress = ProgressDialog.show(mActivity,
                "",
                    mActivity.getString(R.string.processing),
                    true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            //1 delete all temp files
            File[] files = ImageFileUtils.getTmpFileDir(mActivity).listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            //2 generate all tmp files
            int nFiles = numFiles();
            List<File> newFiles = new ArrayList<>();
            for (int i = 0; i < nFiles; i++) {
                JPEGFile file = mFiles.get(i);
                File ff = file.saveInTemp(mActivity);
                if (ff != null) {
                    newFiles.add(ff);
                }
            }

            File files0[] = newFiles.toArray(new File[0]);
            // When no temp file could be written, the task flags an error and returns an empty
            // path so that onPostExecute shows the error toast.
            if(files0.length == 0){
                mError = true;
                return "";
            }
            // The archive is built at the temp ZIP location. mError becomes true when Compress.zip
            // reports failure.
            String dstZip = ImageFileUtils.getTmpZip(mActivity);
            Compress compress = new Compress(files0, dstZip);
            mError = !compress.zip(mActivity);
            return dstZip;
        }

        @Override
        protected void onPostExecute(String s) {
            // Any failure from dismissing the dialog is swallowed so the result is still handled.
            try {
                mProgress.dismiss();
            }catch(Throwable t){}
            if(mError){
                String errorstr = mActivity.getString(R.string.error_save);
                Toast.makeText(mActivity, errorstr, Toast.LENGTH_LONG).show();
            }else {
                if(mShare) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, ImageFileUtils.getUriForFile(mActivity, new File(s)));
                    shareIntent.setType("application/zip");
                    mActivity.startActivity(Intent.createChooser(shareIntent, mActivity.getResources().getText(R.string.action_share)));
                }else{
                    // The path is stored before the picker opens, because writeZIP reads
                    // mZIPOutput once the user has chosen where to save.
                    mZIPOutput = s;
                    Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("application/zip");
                    i.putExtra(Intent.EXTRA_TITLE, new File(s).getName());
                    // Only a MainActivity launches the picker. For any other activity, the archive
                    // is built but nothing more happens.
                    if(mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).zipActivityResultLauncher.launch(i);
                    }
                }
            }
        }
    }

    /**
     * Copies the archive at mZIPOutput to the Uri the user chose. It relies on a prior non-share
     * ZipTask, or a restored "zip" entry, having set that path.
     */
    public void writeZIP(Activity activity, Uri uri){
        ImageFileUtils.copyFile(activity, Uri.fromFile(new File(mZIPOutput)), uri);
    }

    /**
     * Saves a snapshot of the file list in the background and hands the result message to the
     * activity's onFilesSaved.
     */
    class SaveTask extends MyAsyncTask<Void, Void, String> {
        Activity mActivity;
        ArrayList<JPEGFile>files;

        SaveTask(Activity activity){
            mActivity = activity;
        }

        @Override
        protected void onPreExecute() {
            // The snapshot is taken on the UI thread before the background step, so later
            // additions or removals in mFiles don't change the list being saved. The JPEGFile
            // objects themselves are shared, not copied.
            files = new ArrayList<>();
            int nFiles = Document.this.mFiles.size();

            for (int i = 0; i < nFiles; i++) {
                files.add(Document.this.mFiles.get(i));
            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Returns the message from saveInternal, or null when the snapshot is empty.
            return saveInternal(mActivity, files);
        }

        @Override
        protected void onPostExecute(String s) {
            // The static error code takes priority. When it is set, the error toast replaces the
            // onFilesSaved callback.
            if (mError != Document.ERROR_OK) {
                Document.showError(mActivity);
            }else {
                if(mActivity instanceof ImageFileUtils.Callbacks) {
                    ((ImageFileUtils.Callbacks) mActivity).onFilesSaved(s);
                }
            }
        }
    }


}
