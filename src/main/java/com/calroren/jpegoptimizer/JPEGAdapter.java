/*
 * Binds each card from the Document singleton by position on every bind, so the list shows
 * whatever Document holds when cards are redrawn. mInWork is a set of positions whose progress bar
 * is shown; setInWork and removeFromWork change it without redrawing, so a card changes only when
 * it is bound again. A tap on a card's image opens a viewer through JPEGFile.saveInTemp, and a tap
 * on delete goes to the activity.
 */
package com.calroren.jpegoptimizer;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * One card per file of Document: thumbnail of the optimized image, name, sizes, a progress bar
 * while the file is being optimized, and a delete button.
 */
public class JPEGAdapter extends RecyclerView.Adapter<JPEGAdapter.ViewHolder> {
    private static final int THUMBNAIL_SIZE = 256;

    private final MainActivity mActivity;
    private final Set<Integer> mInWork = new HashSet<>();

    public JPEGAdapter(MainActivity activity) {
        mActivity = activity;
    }

    public void setInWork(int position) {
        mInWork.add(position);
    }

    public void removeFromWork(int position) {
        mInWork.remove(position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView caption;
        final TextView size;
        final ProgressBar progress;
        final ImageButton delete;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            caption = view.findViewById(R.id.caption);
            size = view.findViewById(R.id.size);
            progress = view.findViewById(R.id.progressBar);
            delete = view.findViewById(R.id.delete);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final JPEGFile file = Document.getInstance().getFile(position);
        holder.caption.setText(file.getName());
        String sizes = mActivity.getString(R.string.original) + ": " + ImageFileUtils.getSizeString(file.getOriginalSize());
        // mCompressedSize stays 0 until an optimization has written output, so before that only
        // the original size is listed.
        if (file.getcompressedSize() > 0) {
            sizes += "\n" + mActivity.getString(R.string.compressed) + ": " + ImageFileUtils.getSizeString(file.getcompressedSize());
        }
        holder.size.setText(sizes);
        // Set both ways on every bind because holders are reused for other positions.
        holder.progress.setVisibility(mInWork.contains(position) ? View.VISIBLE : View.GONE);
        holder.image.setImageBitmap(thumbnail(file.getCompressedImagePath()));
        // The position is read at tap time, not captured at bind, so it stays right after earlier
        // cards were removed.
        holder.delete.setOnClickListener(v -> mActivity.onFileDeleted(holder.getAdapterPosition()));
        holder.image.setOnClickListener(v -> view(file));
    }

    @Override
    public int getItemCount() {
        return Document.getInstance().numFiles();
    }

    /**
     * The image decoded at the largest power-of-two reduction that keeps it at least
     * THUMBNAIL_SIZE wide or high; null when there is no optimized image yet.
     */
    private static android.graphics.Bitmap thumbnail(String path) {
        if (path.isEmpty()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // For a 4000x3000 image: 4000/2, /4 and /8 stay at least 256, so inSampleSize grows to 8;
        // 4000/16 is 250, so the loop stops and the thumbnail decodes near 500x375.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Opens the optimized image in a viewer, through a shareable copy of it.
     */
    private void view(JPEGFile file) {
        // saveInTemp picks a free name in the tmp folder and sets ERROR_CANT_WRITE on null, before
        // showError is called.
        File copy = file.saveInTemp(mActivity);
        if (copy == null) {
            Document.showError(mActivity);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ImageFileUtils.getUriForFile(mActivity, copy), file.getMimeType());
        // Lets the viewer app read the FileProvider content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.fileViewActivityResultLauncher.launch(intent);
    }
}
