/*
 * Main screen that loads images from the add button, from share intents or from a launch carrying
 * the MDSCAN extra, lists them through JPEGAdapter, and offers popup menus to save or share them
 * as images, ZIP or PDF. The file list lives in the object returned by Document.getInstance(), and
 * the ImageFileUtils.Callbacks methods refresh the adapter and the summary text whenever loading,
 * compression or deletion changes it. Output folder and compression settings are edited in dialogs
 * and stored through Prefs, and changed compression settings trigger compressAll. Result launchers
 * registered in onCreate carry picker results back into Prefs, Document and PDFUtils. In MDSCAN
 * mode the add button is hidden, saving happens directly and the activity finishes with RESULT_OK.
 */
package com.calroren.jpegoptimizer;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callbacks that image loading and compression report to, the listener for the save
 * and share popup menus, and the hook run after an interstitial ad.
 */
public class MainActivity extends AppCompatActivity implements ImageFileUtils.Callbacks, PopupMenu.OnMenuItemClickListener, AdsManagerBase.AfterInterstitial {
    RecyclerView mRecyclerView;
    JPEGAdapter mAdapter;

    /**
     * True while the activity was started with the MDSCAN extra; it removes the share action,
     * makes save write directly, blanks the empty-list text and makes onFilesSaved finish with a
     * result. It is cleared once that result is sent.
     */
    boolean mFromMdscan = false;
    /**
     * Set only when an MDSCAN launch carried at least one ClipData URI, so the files are opened as
     * URIs instead of as the FILES path strings; reported through useUri().
     */
    boolean mUseUri = false;

    AdsManager mAdsManager = new AdsManager();


    /**
     * Collects the stream URIs of a share intent and passes them to RequestPermissions for
     * loading. Returns true once a send intent yielded a URI source, even if collecting or
     * requesting throws, because every Throwable is caught; returns false for other actions or
     * when neither extras nor ClipData hold anything.
     */
    private boolean checkFromShareMenu(Intent intent) {
        // Get intent, action and MIME type
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        String type = intent.getType();

        // A single share normally puts the URI in EXTRA_STREAM; when that extra is absent the
        // ClipData items are used instead.
        if (Intent.ACTION_SEND.equals(action)) {
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    // A one-element array is built so the single URI goes through the same
                    // list-loading call as a multiple share.
                    Uri uris[] = new Uri[1];
                    uris[0] = extras.getParcelable(Intent.EXTRA_STREAM);
                    RequestPermissions.requestOpenImageListPermission(this, findViewById(R.id.fab), uris);
                } catch (Throwable e) {
                }
                return true;
            } else {
                // Fallback for senders that deliver the content only through ClipData; each item's
                // URI is taken in order.
                ClipData cd = intent.getClipData();
                if (cd != null) {
                    int c = cd.getItemCount();
                    Uri[] uris = new Uri[c];
                    try {
                        for (int i = 0; i < c; i++) {
                            uris[i] = cd.getItemAt(i).getUri();
                        }
                        RequestPermissions.requestOpenImageListPermission(this, findViewById(R.id.fab), uris);
                    } catch (Throwable e) {
                    }
                    return true;
                }
            }
        }

        // A multiple share puts an ArrayList of Parcelables in EXTRA_STREAM; each element is cast
        // to Uri, so an element of another type throws and the throw is swallowed below.
        if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Parcelable> parcels = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (parcels != null && parcels.size() > 0) {
                int c = parcels.size();
                Uri[] uris = new Uri[c];
                try {
                    for (int i = 0; i < c; i++) {
                        uris[i] = (Uri) parcels.get(i);
                    }
                    RequestPermissions.requestOpenImageListPermission(this, findViewById(R.id.fab), uris);
                } catch (Throwable e) {
                }
                return true;
            }
            else {
                // An empty or missing stream list falls back to ClipData, as in the single-share
                // branch.
                ClipData cd = intent.getClipData();
                if (cd != null) {
                    int c = cd.getItemCount();
                    Uri[] uris = new Uri[c];
                    try {
                        for (int i = 0; i < c; i++) {
                            uris[i] = cd.getItemAt(i).getUri();
                        }
                        RequestPermissions.requestOpenImageListPermission(this, findViewById(R.id.fab), uris);
                    } catch (Throwable e) {
                    }
                    return true;
                }
            }
        }
        // Reached for actions other than the two send actions, or when a send intent carries
        // neither a stream extra nor ClipData.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestPermissions.requestOpenImagePermission(MainActivity.this, view);
            }
        });
        Utils.offsetBar(fab);

        mRecyclerView = findViewById(R.id.rv);
        // A staggered layout with a single vertical span, so cards stack in one column; the
        // decoration below uses the same span count of 1.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        // Adds 10dp around every card: with one span and includeEdge set, each item gets the full
        // spacing on left, right and bottom, and the first item also gets it on top.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new JPEGAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // The launch intent is handled only on a fresh start; after recreation the file list comes
        // back through onRestoreInstanceState, so reading the intent again would load the files
        // twice.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent!= null) {
                mFromMdscan = false;
                mUseUri = false;
                // An MDSCAN launch clears any files held from before, then loads either the
                // ClipData URIs or, when there are none, the path strings from the FILES extra.
                if (intent.getBooleanExtra("MDSCAN", false)) {
                    mFromMdscan = true;
                    Uri[] uris = null;

                    String[] filesToProcess = intent.getStringArrayExtra("FILES");
                    Document.getInstance().removeAll();

                    ClipData cd = intent.getClipData();
                    if (cd != null) {
                        int c = cd.getItemCount();
                        // An empty ClipData leaves uris null and mUseUri false, so the FILES array
                        // is used.
                        if (c>0) {
                            uris = new Uri[c];
                            mUseUri = true;
                            for (int i = 0; i < c; i++) {
                                uris[i] = cd.getItemAt(i).getUri();
                            }
                        }
                    }

                    if ( uris == null) {
                        RequestPermissions.requestOpenImageListPermission(this, findViewById(R.id.fab), filesToProcess);
                    } else {
                        RequestPermissions.requestOpenImageListPermission(this, findViewById(R.id.fab), uris);
                    }
                    // The add button is hidden so that only the files handed over by the caller
                    // are processed.
                    fab.hide();
                } else {
                    checkFromShareMenu(intent);
                }
            }
        }

        // All launchers are registered in onCreate on every creation, including recreation,
        // because the AndroidX result API requires registration before the activity is started.
        jpegFolderActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // On success the chosen tree becomes the output folder, the gallery
                        // sub-location is cleared, and persistable read/write permission is taken
                        // so the folder stays writable after a restart. A cancel clears the
                        // folder, which sends output back to the gallery.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Uri uri = result.getData().getData();
                            Prefs.setJPEGDir(MainActivity.this, uri);
                            Prefs.setGalleryLocation(MainActivity.this, null);
                            getContentResolver().takePersistableUriPermission(uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            Prefs.setJPEGDir(MainActivity.this, null);
                        }
                        // refresh the folder dialog that started the picker
                        if (dialogView != null) {
                            updateJpegFoldersControls(dialogView);
                            dialogView = null;
                        }
                    }
                });

        galleryLauncher = registerForActivityResult(new ActivityResultContracts.GetMultipleContents(),
                new ActivityResultCallback<List<Uri>>() {
                    @Override
                    public void onActivityResult(List<Uri> uris) {
                        // GetMultipleContents returns an empty list when the user backs out, so
                        // nothing is loaded then.
                        if (!uris.isEmpty()) {
                            ImageFileUtils.loadUris(MainActivity.this, uris, null);
                        }
                    }
                });

        filesActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only successful picks are forwarded; ProcessResult still receives the
                        // result code and the returned intent to extract the selected files.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            ImageFileUtils.ProcessResult(MainActivity.this, 1309, result.getResultCode(), result.getData());
                        }
                    }
                });

        jpegWriteActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Same folder handling as the folder picker, followed by saving every file
                        // into the newly chosen folder.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Uri uri = result.getData().getData();
                            Prefs.setJPEGDir(MainActivity.this, uri);
                            Prefs.setGalleryLocation(MainActivity.this, null);
                            getContentResolver().takePersistableUriPermission(uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Document.getInstance().save(MainActivity.this);
                        }
                    }
                });

        pdfWriteActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // The URI returned by the create-document picker is the PDF target.
                            PDFUtils.writePDF(MainActivity.this, result.getData().getData());
                        }
                    }
                });

        zipActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Uri uri = result.getData().getData();
                            // The returned URI is the ZIP file to write.
                            Document.getInstance().writeZIP(MainActivity.this, uri);
                        }
                    }
                });

        fileViewActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Runs whatever the result, so the interstitial follows every return from
                        // the launched viewer.
                        mAdsManager.showInterstitial(MainActivity.this);
                    }
                });

        new Customization();

        // The rating prompt is skipped in MDSCAN mode.
        if (!mFromMdscan) AppRater.app_launched(this);
        // Called after intent handling so the summary reflects the files already cleared or
        // queued.
        updateInfo();

        mAdsManager.onCreate(this);
        HuaweiDRM.check(this);

        InApp.onCreate(this);

        OptOutAds.prepareButton(this);
    }


    /**
     * Launchers are assigned in onCreate and used by this class and by helpers that receive the
     * activity.
     */
    ActivityResultLauncher<Intent> jpegFolderActivityResultLauncher;

    ActivityResultLauncher galleryLauncher;
    ActivityResultLauncher<Intent> filesActivityResultLauncher;
    ActivityResultLauncher<Intent> jpegWriteActivityResultLauncher;
    ActivityResultLauncher<Intent> pdfWriteActivityResultLauncher;
    ActivityResultLauncher<Intent> zipActivityResultLauncher;
    ActivityResultLauncher<Intent> fileViewActivityResultLauncher;

    /**
     * Folder dialog view waiting for a folder picker result; see the folder launcher callback.
     */
    View dialogView = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // In MDSCAN mode sharing is removed and save shows a done icon, since save then returns
        // the files to the caller.
        if (mFromMdscan)
        {
            menu.removeItem(R.id.action_share);
            MenuItem item = menu.findItem(R.id.action_save);
            if (item!=null) item.setIcon(R.drawable.done);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            case R.id.action_save:
                // The toolbar view of the action serves as the popup anchor; if it cannot be
                // found, save falls back to the action bar's custom view.
                save(findViewById(R.id.action_save));
                return true;
            case R.id.action_support:
                Utils.mailToSupport(this);
                return true;
            case R.id.action_params:
                params();
                return true;
            case R.id.action_about:
                Utils.about(this);
                return true;
            case R.id.action_privacypolicy:
                gotoWeb("https://www.vendor.example/appprivacypolicy");
                return true;
            case R.id.action_licenseagreement:
                gotoWeb("https://www.vendor.example/appeula");
                return true;
            case R.id.action_share:
                share(findViewById(R.id.action_share));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void gotoWeb(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * A batch load can change many rows, so the whole list is rebound and the summary refreshed.
     */
    @Override
    public void onMultiplePicturesTaken() {
        mAdapter.notifyDataSetChanged();
        updateInfo();
    }

    @Override
    public void onPictureTaken(boolean processTag) {
        mAdapter.notifyDataSetChanged();
        // Scrolls to the last row so the newest file is visible.
        mRecyclerView.scrollToPosition(Document.getInstance().numFiles()-1);
        updateInfo();
    }

    /**
     * Marks the row as being compressed and rebinds just that row so its progress state shows.
     */
    @Override
    public void startCompress(int position) {
        mAdapter.setInWork(position);
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void stopCompress(int position) {
        mAdapter.removeFromWork(position);
        mAdapter.notifyItemChanged(position);
        // The summary is refreshed because it shows the total compressed size, which changes when
        // a file finishes.
        updateInfo();
    }

    @Override
    public void onFileDeleted(int position) {
        // The file is removed from the shared document first and then the whole list is rebound,
        // because every row after the deleted one shifts up.
        Document.getInstance().deleteFile(position);
        mAdapter.notifyDataSetChanged();
        updateInfo();
    }

    @Override
    public void onFilesSaved(String msg) {
        // In normal mode a non-null message is shown as a toast; in MDSCAN mode the caller gets
        // RESULT_OK, the file list is emptied and the activity closes.
        if (!mFromMdscan) {
            if (msg != null) {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        } else {
            // send result
            setResult(Activity.RESULT_OK, new Intent());
            Document.getInstance().removeAll();
            mFromMdscan = false;
            finish();
        }
    }

    @Override
    public boolean fromMDScan()
    {
        return mFromMdscan;
    }

    @Override
    public boolean useUri()
    {
        return mUseUri;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // RequestPermissions returns true for request codes it handles; any other code goes to the
        // framework.
        if (!RequestPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Handles items from both the save and the share popups built by save() and share(); returns
     * false for unknown ids so other handlers may act.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        boolean ret = true;
        int id = menuItem.getItemId();

        switch (id)
        {
            case R.id.jpeg_folder:
                jpegFolder();
                break;
            case R.id.save_jpg:
                Document.getInstance().save(this);
                break;
            case R.id.save_zip:
                Document.getInstance().saveZip(this);
                break;
            case R.id.save_pdf:
                // The null second argument is passed to PDFUtils as given for both the save and
                // the share variants.
                PDFUtils.save(this, null);
                break;
            case R.id.save_pdf_enc:
                PDFUtils.saveEncrypted(this);
                break;
            case R.id.share_jpg:
                Document.getInstance().share(this);
                break;
            case R.id.share_zip:
                Document.getInstance().shareZip(this);
                break;
            case R.id.share_pdf:
                PDFUtils.share(this, null);
                break;
            case R.id.share_pdf_enc:
                PDFUtils.shareEncrypted(this);
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    /**
     * Reads the display name of a folder tree URI for the folder dialog.
     */
    private String queryName(Uri uri) {
        DocumentFile documentFile = DocumentFile.fromTreeUri(this, uri);
        return documentFile.getName();
    }

    /**
     * Syncs the folder dialog with the stored output folder: no folder means gallery mode with the
     * sub-location editable and the reset button hidden; a folder means folder mode showing its
     * name with the reset button shown.
     */
    private void updateJpegFoldersControls(View view) {
        EditText galleryEditText = view.findViewById(R.id.gallery_location);
        RadioButton gallery = view.findViewById(R.id.galleryRadioButton);
        RadioButton usefolder = view.findViewById(R.id.outOfGalleryRadioButton);
        TextView text_location = view.findViewById(R.id.other_location_text);

        Uri folder = Prefs.getJPEGDir(this);
        ImageButton but = view.findViewById(R.id.resetButton);

        if (folder == null) {
            gallery.setChecked(true);
            usefolder.setChecked(false);
            but.setVisibility(View.INVISIBLE);
            galleryEditText.setEnabled(true);
            text_location.setText("");
        } else {
            gallery.setChecked(false);
            usefolder.setChecked(true);
            but.setVisibility(View.VISIBLE);
            galleryEditText.setEnabled(false);
            text_location.setText(queryName(folder));
        }
    }

    /**
     * Keeps the dialog view so the picker result can refresh it, then opens the tree picker at the
     * current folder when one is stored.
     */
    private void selectJPEGsFolder(View view) {
        dialogView = view;
        Uri initialUri = Prefs.getJPEGDir(this);

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        if (initialUri != null)
        {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
        }

        ImageFileUtils.showFilePickertip(this);
        jpegFolderActivityResultLauncher.launch(intent);
    }

    /**
     * Builds the output folder dialog, where the gallery option takes a sub-location and the
     * folder option opens the tree picker.
     */
    private void jpegFolder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialog_view = getLayoutInflater().inflate(R.layout.jpeg_folder, null);

        builder.setTitle(R.string.jpeg_folder);
        builder.setView(dialog_view);

        EditText galleryEditText = dialog_view.findViewById(R.id.gallery_location);
        RadioButton gallery = dialog_view.findViewById(R.id.galleryRadioButton);
        RadioButton usefolder = dialog_view.findViewById(R.id.outOfGalleryRadioButton);
        TextView text_location = dialog_view.findViewById(R.id.other_location_text);

        Uri folder = Prefs.getJPEGDir(this);
        ImageButton but = dialog_view.findViewById(R.id.resetButton);

        // The controls are synced before the check listeners are attached, so setting the initial
        // radio state does not open the picker or clear the folder.
        updateJpegFoldersControls(dialog_view);
        galleryEditText.setText(Prefs.getGalleryLocation(this));

        // OK stores the normalized gallery sub-location only in gallery mode; folder mode is
        // already persisted by the picker callback.
        builder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
            if (gallery.isChecked()) {
                Prefs.setGalleryLocation(this, ImageFileUtils.normalizeFName(galleryEditText.getText().toString()));
                Prefs.setJPEGDir(this, null);
            }
        });
        AlertDialog alert = builder.create();

        gallery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Choosing gallery clears the stored folder at once, before OK, and re-syncs the
                // controls.
                if (b) {
                    Prefs.setJPEGDir(MainActivity.this, null);
                    updateJpegFoldersControls(dialog_view);
                }
            }
        });

        usefolder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking the folder option opens the picker; a cancel there clears the folder
                // and the refresh re-checks the gallery option.
                if (b)
                    selectJPEGsFolder(dialog_view);
            }
        });

        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset button reopens the picker to choose a different folder.
                selectJPEGsFolder(dialog_view);
            }
        });

        alert.show();
    }

    public void processExit()
    {
        finish();
    }

    /**
     * Item decoration that spaces grid cells evenly across spanCount columns, using integer
     * arithmetic on pixel spacing.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The column is the adapter position modulo the span count; with one span every item
            // is column 0.
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;

            if (includeEdge) {
                // With edges included, the outer margins get the full spacing and inner gaps are
                // shared. Example with 2 spans and spacing 25: column 0 gets left 25 and right
                // 50/2=25, column 1 gets left 25-25/2=13 and right 25.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spacing goes only between columns. Example with 2 spans and
                // spacing 10: column 0 gets left 0 and right 5, column 1 gets left 5 and right 0,
                // a gap of 10.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)

                // Only rows after the first get a top gap, so the grid has no outer top margin.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels using the display metrics, rounded. Example:
     * 10dp at a density of 2.0 gives 20px.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics()));
    }



    /**
     * Builds the summary text from the file count, the size limit from Prefs and, for more than
     * one file, total input and output sizes.
     */
    private void updateInfo() {
        TextView all = findViewById(R.id.info_all);
        String text = getString(R.string.files_loaded) + " ";

        int files_num = Document.getInstance().numFiles();
        if ( files_num == 0) {
            // An empty list shows a zero count and a hint to load files, except in MDSCAN mode
            // where the text is blank.
            if (!mFromMdscan)
                text += "0\n" + getString(R.string.press_to_load);
            else
                text = "";
        } else {
            text += Integer.toString(files_num) + "\n";

            text += getString(R.string.image_size) + " ";
            int w = Prefs.getOutputWidth(this);
            int h = Prefs.getOutputHeight(this);
            // A width of zero or less means no size limit; otherwise the stored width and height
            // are shown, such as 1920x1080.
            if (w <= 0) {
                text += getString(R.string.not_limitted);
            } else {
                text += Integer.toString(w)+"x"+Integer.toString(h);
            }

            if (files_num > 1) {
                text += "\n" + getString(R.string.sizes) + " ";
                long Size = Document.getInstance().initialSize();
                long SizeOut = Document.getInstance().compressedSize();

                text += ImageFileUtils.getSizeString(Size) + "/";
                // The compressed total is appended only once positive, so before compression the
                // line ends with the input size followed by a slash.
                if (SizeOut > 0) {
                    text += ImageFileUtils.getSizeString(SizeOut);
                }
            }
        }
        all.setText(text);
    }

    /**
     * The EXIF and jpegli checkboxes apply only to JPEG, so they are hidden while another format
     * is selected; INVISIBLE keeps their space and the dialog does not shift.
     */
    private void setControlsVisibility(View view) {
        RadioGroup group = view.findViewById(R.id.formatGroup);
        CheckBox preserveExif = view.findViewById(R.id.preserveexif);
        CheckBox jpegli = view.findViewById(R.id.jpegli);

        int visibility = View.INVISIBLE;
        int id = group.getCheckedRadioButtonId();
        if (id == R.id.jpeg) visibility = View.VISIBLE;
        preserveExif.setVisibility(visibility);
        jpegli.setVisibility(visibility);
    }

    /**
     * Opens the compression settings dialog; on OK it stores every setting and recompresses all
     * files if a setting that affects output changed.
     */
    private void params()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialog_view = getLayoutInflater().inflate(R.layout.params, null);

        builder.setTitle(R.string.action_params);
        builder.setView(dialog_view);

        final TextView quality_text = dialog_view.findViewById(R.id.quality_text);
        final SeekBar quality_seek = dialog_view.findViewById(R.id.quality_seek);

        final RadioGroup formatGroup = dialog_view.findViewById(R.id.formatGroup);
        // Stored format 0 selects JPEG and any other value selects WebP, matching the 0/1 written
        // on OK.
        formatGroup.check(Prefs.getOutputFormat(this) == 0 ? R.id.jpeg : R.id.webp);
        setControlsVisibility(dialog_view);
        formatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                setControlsVisibility(dialog_view);
            }
        });

        quality_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar runs from 0 and quality starts at 5, so the shown value is progress
                // plus 5; for example, progress 75 shows 80.
                quality_text.setText(Integer.toString(progress + 5));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The stored quality is shifted down by 5 to become progress. The text is set explicitly
        // because the change listener fires only when the progress actually changes.
        quality_seek.setProgress(Prefs.getQuality(this) - 5);
        quality_text.setText(Integer.toString(Prefs.getQuality(this)));

        final Spinner sizes = dialog_view.findViewById(R.id.sizes);
        ArrayAdapter<CharSequence> sizesAdapter = ArrayAdapter.createFromResource(this,
                R.array.sizes, android.R.layout.simple_spinner_item);
        sizesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizes.setAdapter(sizesAdapter);
        sizes.setSelection(Prefs.getOutputSizeIndex(this));

        final CheckBox noisereduction = dialog_view.findViewById(R.id.noisereduction);
        noisereduction.setChecked(Prefs.getNoiseReduction(this));

        final CheckBox preserveExif = dialog_view.findViewById(R.id.preserveexif);
        preserveExif.setChecked(Prefs.preserveExif(this));

        final CheckBox jpegli = dialog_view.findViewById(R.id.jpegli);
        jpegli.setChecked(Prefs.getJpegli(this));

        AlertDialog alert;
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                int format = formatGroup.getCheckedRadioButtonId() == R.id.webp ? 1 : 0;

                // Compared against the stored values before they are overwritten below.
                // Preserve-EXIF is left out, so changing only that option stores it without
                // recompressing.
                boolean changed = (Prefs.getOutputSizeIndex(MainActivity.this) != sizes.getSelectedItemPosition()) ||
                        (Prefs.getQuality(MainActivity.this) != quality_seek.getProgress() + 5) ||
                        (Prefs.getNoiseReduction(MainActivity.this) != noisereduction.isChecked()) ||
                        (Prefs.getJpegli(MainActivity.this) != jpegli.isChecked()) ||
                        (Prefs.getOutputFormat(MainActivity.this) != format);

                Prefs.setOutputSizeIndex(MainActivity.this, sizes.getSelectedItemPosition());
                Prefs.setQuality(MainActivity.this, quality_seek.getProgress() + 5);
                Prefs.setNoiseReduction(MainActivity.this, noisereduction.isChecked());
                Prefs.setPreserveExif(MainActivity.this, preserveExif.isChecked());
                Prefs.setJpegli(MainActivity.this, jpegli.isChecked());
                Prefs.setOutputFormat(MainActivity.this, format);
                // Recompression runs once, after every setting is stored, so it uses the new
                // values.
                if (changed) Document.getInstance().compressAll(MainActivity.this);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        alert.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves the file list, the MDSCAN flag and PDFUtils' static output PDF value so they
        // survive recreation.
        Document.getInstance().saveInstanceState(outState);
        outState.putBoolean("FromMDScan",  mFromMdscan);
        outState.putString("pdf", PDFUtils.mOutputPDF);
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        Document.getInstance().restoreInstanceState(savedInstanceState);
        mFromMdscan = savedInstanceState.getBoolean("FromMDScan", false);
        PDFUtils.mOutputPDF = savedInstanceState.getString("pdf");
        // onCreate hides the add button only on a fresh start, so after recreation in MDSCAN mode
        // it is hidden here.
        if (mFromMdscan)
        {
            FloatingActionButton btn = findViewById(R.id.fab);
            if (btn != null)
            {
                btn.hide();
            }
        }

    }

    /**
     * Shows the save popup anchored at the given view, removing entries that do not apply; in
     * MDSCAN mode it saves directly instead.
     */
    private void save(View anchor_view) {
        // With no files, MDSCAN mode closes without sending a result; otherwise the popup keeps
        // only the menu_save items other than the four output entries.
        if (Document.getInstance().numFiles() == 0) {
            if (mFromMdscan) {
                finish();
                return;
            }
            if (anchor_view == null) anchor_view = getActionBar().getCustomView();
            PopupMenu pm = new PopupMenu(this, anchor_view);
            pm.setOnMenuItemClickListener(this);
            pm.getMenuInflater().inflate(R.menu.menu_save, pm.getMenu());
            pm.getMenu().removeItem(R.id.save_zip);
            pm.getMenu().removeItem(R.id.save_pdf);
            pm.getMenu().removeItem(R.id.save_pdf_enc);
            pm.getMenu().removeItem(R.id.save_jpg);
            pm.show();
            return;
        }

        if (mFromMdscan) {
            // Saves straight into the configured output; onFilesSaved then returns the result to
            // the caller.
            Document.getInstance().save(this);
            return;
        }

        if (anchor_view == null) anchor_view = getActionBar().getCustomView();
        PopupMenu pm = new PopupMenu(this, anchor_view);
        pm.setOnMenuItemClickListener(this);
        pm.getMenuInflater().inflate(R.menu.menu_save, pm.getMenu());
        // ZIP is offered only for two or more files, and PDF entries only when the output format
        // is JPEG (0).
        if (Document.getInstance().numFiles() == 1) pm.getMenu().removeItem(R.id.save_zip);
        if (Prefs.getOutputFormat(this) != 0) {
            pm.getMenu().removeItem(R.id.save_pdf);
            pm.getMenu().removeItem(R.id.save_pdf_enc);
        }
        pm.show();
    }

    private void share(View anchor_view) {
        // Sharing an empty list does nothing.
        if (Document.getInstance().numFiles() == 0) return;

        if (anchor_view == null) anchor_view = getActionBar().getCustomView();
        PopupMenu pm = new PopupMenu(this, anchor_view);
        pm.setOnMenuItemClickListener(this);
        pm.getMenuInflater().inflate(R.menu.menu_share, pm.getMenu());
        // Same pruning as in save: no ZIP for a single file and no PDF unless the output format is
        // JPEG.
        if (Document.getInstance().numFiles() == 1) pm.getMenu().removeItem(R.id.share_zip);
        if (Prefs.getOutputFormat(this) != 0) {
            pm.getMenu().removeItem(R.id.share_pdf);
            pm.getMenu().removeItem(R.id.share_pdf_enc);
        }
        pm.show();
    }


    @Override
    protected void onStart() {
        // The ad manager receives each lifecycle event before the framework handles it.
        mAdsManager.onStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        mAdsManager.onStop(this);
        MoreSoft.app_stoped(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mAdsManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mAdsManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAdsManager.onResume(this);
        super.onResume();
    }

    @Override
    public void afterInterstitial(Activity a) {
    }
}
