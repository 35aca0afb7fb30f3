/*
 * Serves a folder under the app's external files directory as a document tree under the authority
 * test.documents. It answers the create, name and open calls that DocumentFile makes. Document ids
 * are paths relative to base, such as picked/a.jpg, so file() maps any document URI straight back
 * to a File. tree() must run before the other methods, because it sets base and registers the
 * provider.
 */
package com.calroren.jpegoptimizer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The folder "picked", served with the document calls that DocumentFile makes (create, name,
 * open), as the system folder picker's tree would be.
 */
public class FolderProvider extends ContentProvider {
    /**
     * Root of every document id; it is set by tree() and, being static, is shared with the
     * instance that Robolectric creates.
     */
    static File base;

    /** Registers the provider and returns the tree URI of its folder. */
    static Uri tree() {
        base = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // The tree's root folder must exist before documents are created inside it.
        new File(base, "picked").mkdirs();
        Robolectric.setupContentProvider(FolderProvider.class, "test.documents");
        return DocumentsContract.buildTreeDocumentUri("test.documents", "picked");
    }

    static File file(Uri uri) {
        // For the id picked/a.jpg this gives base/picked/a.jpg.
        return new File(base, DocumentsContract.getDocumentId(uri));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
        // The child's id is the parent's id, a slash and the display name: picked and a.jpg give
        // picked/a.jpg.
        String id = DocumentsContract.getDocumentId(parent) + "/" + extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
        try {
            new File(base, id).createNewFile();
        } catch (IOException e) {
            return null;
        }
        Bundle out = new Bundle();
        // The new document URI keeps the parent's tree part, so later calls on it resolve within
        // the same tree.
        out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, id));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Only the display-name column is offered, whatever projection is asked for; its value is
        // the last part of the file's path.
        MatrixCursor cursor = new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME});
        cursor.addRow(new Object[]{file(uri).getName()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Mode strings such as r or w are turned into ParcelFileDescriptor flags, and the file is
        // opened directly.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up here, since base comes from tree().
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
