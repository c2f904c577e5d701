/*
 * mDataSource holds the bare names of the current folder and is the very list the TableRow adapter
 * shows, while mMultiSelectData holds the full paths of the checked rows. Checking a row enters
 * multi-select and shows the selection bar; operationCopyMove records copy or move and swaps that
 * bar for the paste bar, and copyFileMultiSelect later pastes into a chosen folder. Pasting,
 * deleting and unzipping run on a new thread through runInBackground, which lists the current
 * folder again on the UI thread when the work ends. setListAdapter must be called before any
 * relisting, because mDelegate stays null until then.
 */
package com.leaf.filemaster.file.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.leaf.filemaster.R;
import com.leaf.filemaster.databases.libcore.io.BackupUtils;
import com.leaf.filemaster.utility.CommonUtil;
import com.leaf.filemaster.utility.FileUtil;
import com.leaf.filemaster.utility.ShareUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Drives the file list of FileFragment: its rows, the multi-selection and what is done with it
 * (share, delete, copy or move and paste), and extracting a zip. It shows and hides the
 * selection bar, the paste bar and the empty-folder text of the activity's layout.
 */
public class EventHandler implements View.OnClickListener {

    private final Activity mContext;
    private final FileManager mFileMang;
    private TableRow mDelegate;
    /**
     * Passed to the ArrayAdapter constructor, so the adapter reads this list itself; it is cleared
     * and refilled in place and never replaced.
     */
    private final ArrayList<String> mDataSource = new ArrayList<>();
    /**
     * Holds absolute paths, while mDataSource holds names; getView rebuilds each row's absolute
     * path to compare against it.
     */
    private final ArrayList<String> mMultiSelectData = new ArrayList<>();
    private boolean mMultiSelected = false;
    private boolean mShowThumbnails = false;
    private boolean mCopyingMoving = false;
    /**
     * true when the pending paste is a move, false for a copy; set by operationCopyMove and read
     * when the paste starts.
     */
    private boolean mDeleteAfterCopy = false;

    public EventHandler(Activity context, FileManager manager) {
        mContext = context;
        mFileMang = manager;
        // No adapter exists yet here, so the empty-folder text is first set in setListAdapter.
        mDataSource.addAll(manager.setHomeDir(manager.getCurrentDir()));
    }

    public void setListAdapter(TableRow adapter) {
        mDelegate = adapter;
        // Shows or hides the empty-folder text for the listing made in the constructor.
        updateEmptyView();
    }

    public void setShowThumbnails(boolean show) {
        mShowThumbnails = show;
    }

    public void stopThumbnailThread() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().stop();
        }
    }

    public String getData(int position) {
        return mDataSource.get(position);
    }

    /**
     * Shows a new listing.
     */
    public void updateDirectory(ArrayList<String> content) {
        mDataSource.clear();
        mDataSource.addAll(content);
        // Throws if setListAdapter has not been called, since mDelegate is still null.
        mDelegate.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Lists the current folder again.
     */
    public void updateCurrentDir() {
        updateDirectory(mFileMang.setHomeDir(mFileMang.getCurrentDir()));
    }

    private void updateEmptyView() {
        // Looked up on every call; a layout without this view simply skips the update.
        View empty = mContext.findViewById(R.id.no_file_tv);
        if (empty != null) {
            empty.setVisibility(mDataSource.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void setBarVisible(int id, boolean visible) {
        View bar = mContext.findViewById(id);
        if (bar != null) {
            bar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isMultiSelected() {
        return mMultiSelected;
    }

    /**
     * The full paths of the selected rows.
     */
    public ArrayList<String> getMultiSelectData() {
        // The live list, not a copy, so a caller that changes it changes the selection.
        return mMultiSelectData;
    }

    public boolean isCopyingMoving() {
        return mCopyingMoving;
    }

    public void setCopyingMoving(boolean copyingMoving) {
        mCopyingMoving = copyingMoving;
    }

    /**
     * Keeps the selection to paste later: moved when move is true, copied otherwise.
     */
    public void operationCopyMove(boolean move) {
        // With nothing selected this only shows the tip and leaves the mode and the bars
        // unchanged.
        if (mMultiSelectData.isEmpty()) {
            Toast.makeText(mContext, R.string.select_item_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        mDeleteAfterCopy = move;
        mCopyingMoving = true;
        // Swaps the selection bar for the paste bar; toggle checks mCopyingMoving so later checks
        // do not bring the selection bar back.
        setBarVisible(R.id.hidden_buttons, false);
        setBarVisible(R.id.operation_copy_layout, true);
    }

    /**
     * Pastes the kept selection into toDir, then leaves the selection.
     */
    public void copyFileMultiSelect(final String toDir) {
        // The paths and the mode are copied now because killMultiSelect below clears the selection
        // before the thread runs.
        final ArrayList<String> sources = new ArrayList<>(mMultiSelectData);
        final boolean move = mDeleteAfterCopy;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                for (String source : sources) {
                    File from = new File(source);
                    File to = new File(toDir, from.getName());
                    // Skips a paste onto the source itself or into a folder below it.
                    if ((to.getAbsolutePath() + File.separator).startsWith(from.getAbsolutePath() + File.separator)) {
                        continue;
                    }
                    // A move first tries a rename; a copy goes straight to the recursive copy, and
                    // on success the next path is taken.
                    if (move ? from.renameTo(to) : copy(from, to)) {
                        continue;
                    }
                    // A failed rename, as across storage volumes, falls back to copy then delete,
                    // and the source is deleted only when the whole copy succeeded; a failed plain
                    // copy is just skipped.
                    if (move && copy(from, to)) {
                        FileUtil.deleteTarget(source);
                    }
                }
            }
        });
        // The bars and selection are reset at once, while the paste is still running on its
        // thread.
        mCopyingMoving = false;
        setBarVisible(R.id.operation_copy_layout, false);
        mDelegate.killMultiSelect(true);
    }

    /**
     * Returns true only when every file and folder under from was copied.
     */
    private static boolean copy(File from, File to) {
        if (from.isDirectory()) {
            // mkdirs returns false for a folder that already exists, so isDirectory lets the copy
            // merge into it.
            if (!to.mkdirs() && !to.isDirectory()) {
                return false;
            }
            File[] children = from.listFiles();
            boolean ok = true;
            // listFiles returns null when the folder cannot be read, which is copied as an empty
            // folder.
            for (File child : children == null ? new File[0] : children) {
                // With &= the remaining children are still copied after one fails, but the result
                // stays false.
                ok &= copy(child, new File(to, child.getName()));
            }
            return ok;
        }
        try {
            // writeInputStreamFile closes the input stream itself and overwrites an existing
            // target file.
            BackupUtils.writeInputStreamFile(new FileInputStream(from), to);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Extracts the zip at zipPath into toDir.
     */
    public void unZipFile(final String zipPath, final String toDir) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
                    try {
                        ZipEntry entry;
                        while ((entry = zip.getNextEntry()) != null) {
                            File target = new File(toDir, entry.getName());
                            if (entry.isDirectory()) {
                                target.mkdirs();
                            } else {
                                // Parent folders are created for each file because a zip may list
                                // a file before, or without, its folder entry.
                                target.getParentFile().mkdirs();
                                OutputStream out = new FileOutputStream(target);
                                try {
                                    // ZipInputStream reports end of stream at the end of the
                                    // current entry, so this copies exactly one entry.
                                    BackupUtils.copy(zip, out);
                                } finally {
                                    out.close();
                                }
                            }
                        }
                    } finally {
                        zip.close();
                    }
                } catch (IOException e) {
                    // The first IOException stops the extraction and keeps the entries written so
                    // far; the toast must be posted to the UI thread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, zipPath, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs the work off the UI thread, then lists the current folder again.
     */
    private void runInBackground(final Runnable work) {
        // Each call starts its own thread, so two operations started together run in no fixed
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                work.run();
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs only when work returns normally; a RuntimeException ends the thread
                        // before the list is refreshed.
                        updateCurrentDir();
                    }
                });
            }
        }).start();
    }

    /**
     * The selection bar's share and delete.
     */
    @Override
    public void onClick(View v) {
        // Share and delete both need a selection; with none only the tip is shown.
        if (mMultiSelectData.isEmpty()) {
            Toast.makeText(mContext, R.string.select_item_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.hidden_share:
                ShareUtil.shareFiles(mContext, new ArrayList<>(mMultiSelectData));
                break;
            case R.id.hidden_delete:
                // Copied because the confirm handler clears the selection before the deletion
                // thread reads the paths.
                final ArrayList<String> targets = new ArrayList<>(mMultiSelectData);
                new AlertDialog.Builder(mContext)
                        .setMessage(mContext.getString(R.string.tip_delete, targets.size()))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The selection is left and the bar hidden before deletion starts;
                                // the list is refreshed when the thread ends.
                                mDelegate.killMultiSelect(true);
                                runInBackground(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (String target : targets) {
                                            FileUtil.deleteTarget(target);
                                        }
                                    }
                                });
                            }
                        }).show();
                break;
        }
    }

    /**
     * The rows of the list: icon, name, size or item count, date, and a check box that selects
     * the row and brings up the selection bar.
     */
    public class TableRow extends ArrayAdapter<String> {

        public TableRow() {
            // Backed by mDataSource, so clearing and refilling that list followed by
            // notifyDataSetChanged redraws the rows.
            super(mContext, R.layout.fragment_document_list_item, mDataSource);
        }

        /**
         * Leaves multi-select and hides the selection bar; clearData forgets the selection.
         */
        public void killMultiSelect(boolean clearData) {
            // With clearData false the paths stay selected, though the bar is hidden and
            // mMultiSelected is false.
            mMultiSelected = false;
            if (clearData) {
                mMultiSelectData.clear();
            }
            setBarVisible(R.id.hidden_buttons, false);
            notifyDataSetChanged();
        }

        private void toggle(String path) {
            // remove returns false when the path was not selected, so one click adds it and the
            // next removes it; mMultiSelected stays true even when the selection becomes empty.
            if (!mMultiSelectData.remove(path)) {
                mMultiSelectData.add(path);
            }
            mMultiSelected = true;
            // While a paste is pending the selection bar stays hidden so the paste bar remains the
            // one shown.
            if (!mCopyingMoving) {
                setBarVisible(R.id.hidden_buttons, true);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field and the click listener below are set again on each
            // bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_document_list_item, parent, false);
            }
            // The row's name is resolved against the folder that is current at draw time.
            final File file = new File(mFileMang.getCurrentDir(), mDataSource.get(position));
            ((TextView) convertView.findViewById(R.id.name)).setText(file.getName());
            // list() is non-null only for a readable folder, which shows its item count; for a
            // file it is null and the formatted length is shown instead.
            String[] children = file.list();
            ((TextView) convertView.findViewById(R.id.size)).setText(children != null
                    ? mContext.getString(R.string.itme_colon, String.valueOf(children.length))
                    : CommonUtil.formatSize(mContext, file.length()));
            ((TextView) convertView.findViewById(R.id.time)).setText(CommonUtil.formatDate(file.lastModified()));
            FileUtil.setImageIcon((ImageView) convertView.findViewById(R.id.icon), file, mShowThumbnails);
            ImageView check = (ImageView) convertView.findViewById(R.id.checkbox);
            check.setSelected(mMultiSelectData.contains(file.getAbsolutePath()));
            // Set on every bind because a recycled row must act on the file now bound to it, not
            // its earlier one.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(file.getAbsolutePath());
                }
            });
            return convertView;
        }
    }
}
