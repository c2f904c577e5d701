/*
 * Asks the user to confirm deleting the selected items and to choose between moving them to the
 * recycle bin and deleting them outright, then runs the deletion off the UI thread. getCustomView
 * builds the choice UI from a saved preference, and the OK button starts a DeleteTask with the
 * chosen mode. The dialog closes at once, while the task shows its own progress dialog. The
 * listener's positive callback fires only after the task finishes, and the negative one fires on
 * cancel. The recycle or direct choice carries over to later dialogs through SharedPreferences.
 */
package com.leaf.filemaster.widget.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leaf.filemaster.R;
import com.leaf.filemaster.bean.SelectedItemBean;
import com.leaf.filemaster.databases.libcore.io.DataCacheUtil;
import com.leaf.filemaster.databases.recycle.TrashImagesDBManager;
import com.leaf.filemaster.utility.FileUtil;
import com.leaf.filemaster.utility.SharePre;

import java.io.File;
import java.util.ArrayList;

public class FileDeletedDialog extends AbstractCustomDialog {

    private Context context;
    private ArrayList<SelectedItemBean> mSelectedItemBeans;
    private DialogListener mDialogListener;
    /**
     * When false, the recycle option is hidden and direct deletion is forced for this dialog only.
     * Set it before the dialog is first shown, because the view is built in onCreate.
     */
    private boolean showRecycle = true;

    public FileDeletedDialog(Context context, ArrayList<SelectedItemBean> mSelectedItemBeans, DialogListener mDialogListener) {
        super(context);
        this.context = context;
        this.mSelectedItemBeans = mSelectedItemBeans;
        this.mDialogListener = mDialogListener;
    }

    public void setShowRecycle(boolean showRecycle){
        this.showRecycle = showRecycle;
    }

    @Override
    protected View getCustomView() {

        ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_delete_file_layout, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView mBtnOk = (TextView) v.findViewById(R.id.dialog_ok);
        TextView mBtnCancel = (TextView) v.findViewById(R.id.dialog_cancel);
        RelativeLayout mDirectLayout = (RelativeLayout) v.findViewById(R.id.dialog_direct_layout);
        RelativeLayout mRecycleLayout = (RelativeLayout) v.findViewById(R.id.dialog_recycle_layout);
        ImageView mDirectImg = (ImageView) v.findViewById(R.id.dialog_file);
        ImageView mRecycleImg = (ImageView) v.findViewById(R.id.dialog_folder);
        TextView mConfirm = (TextView) v.findViewById(R.id.confirm_content);
        if (mSelectedItemBeans != null) {
            // Zero or one item uses the singular string; for example, 3 items picks
            // delete_comfirm_colon with "3".
            if (mSelectedItemBeans.size() <= 1)
                mConfirm.setText(context.getString(R.string.delete_one_comfirm_colon, String.valueOf(mSelectedItemBeans.size())));
            else
                mConfirm.setText(context.getString(R.string.delete_comfirm_colon, String.valueOf(mSelectedItemBeans.size())));
        }
        final SharedPreferences sp = context.getSharedPreferences(SharePre.APP_NAME, Context.MODE_PRIVATE);
        // Recycle is the default when no choice has been stored yet.
        boolean b = sp.getBoolean(SharePre.SP_DELETE_IMAGE_TYPE_RECYCLE, true);
        if (b) {
            mDirectImg.setSelected(false);
            mRecycleImg.setSelected(true);
        } else {
            mDirectImg.setSelected(true);
            mRecycleImg.setSelected(false);
        }

        if(showRecycle){
            mRecycleLayout.setVisibility(View.VISIBLE);
        }else{
            // Forcing the direct image to be selected matters because OK reads the recycle image's
            // selection, not the preference; the stored preference is left unchanged.
            mRecycleLayout.setVisibility(View.GONE);
            mDirectImg.setSelected(true);
            mRecycleImg.setSelected(false);
        }

        mDirectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDirectImg.setSelected(true);
                mRecycleImg.setSelected(false);
                // The choice is saved immediately, so the next delete dialog opens with the same
                // option selected.
                sp.edit().putBoolean(SharePre.SP_DELETE_IMAGE_TYPE_RECYCLE, false).commit();
            }
        });
        mRecycleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDirectImg.setSelected(false);
                mRecycleImg.setSelected(true);
                sp.edit().putBoolean(SharePre.SP_DELETE_IMAGE_TYPE_RECYCLE, true).commit();
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogListener != null) {
                    mDialogListener.onDialogNegativeClick();
                }
                dismiss();
            }
        });
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null list the dialog just closes, and neither listener callback runs.
                if (mSelectedItemBeans != null) {
                    DeleteTask deleteTask = new DeleteTask(context, mSelectedItemBeans, mRecycleImg.isSelected());
                    deleteTask.execute();
                }
                dismiss();
            }
        });
        return v;
    }

    public interface DialogListener {

        public void onDialogPositiveClick();

        public void onDialogNegativeClick();
    }


    /**
     * A non-static inner class, so onPostExecute can reach the enclosing dialog's listener; it
     * keeps running after the dialog is dismissed, using the context passed in.
     */
    public class DeleteTask extends AsyncTask {

        private Context mContext;
        private ArrayList<SelectedItemBean> mSelectedItemBeans;
        private CircularProgressDialog progressDiog;
        private boolean recycleDelete = false;

        public DeleteTask(Context context, ArrayList<SelectedItemBean> mSelectedItemBeans, boolean recycleDelete) {
            this.mContext = context;
            this.recycleDelete = recycleDelete;
            this.mSelectedItemBeans = mSelectedItemBeans;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new progress dialog is shown on the UI thread before the background loop starts,
            // and onPostExecute dismisses it.
            progressDiog = new CircularProgressDialog(mContext);
            progressDiog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            if (mSelectedItemBeans != null) {

                for (int i = 0; i < mSelectedItemBeans.size(); i++) {
                    SelectedItemBean item = mSelectedItemBeans.get(i);
                    if (recycleDelete) {
                        // The backup is taken before the delete, while the file still exists at
                        // its path.
                        DataCacheUtil.backup(mContext.getApplicationContext(), item.filePath, new File(item.filePath));
                    }
                    boolean result = FileUtil.deleteTarget(item.filePath);
                    // The gallery update and the trash record happen only for items actually
                    // deleted; a failed delete skips both, but the backup call above has already
                    // run.
                    if (result) {
                        FileUtil.galleryUpdateGallery(null, new File(item.filePath), item.fileType);
                        if (recycleDelete) {
                            TrashImagesDBManager.internalInsert(item.filePath, item.iconUrl, item.fileType);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressDiog.dismiss();
            // The positive callback signals that the deletion has finished, not that OK was
            // clicked.
            if (mDialogListener != null) {
                mDialogListener.onDialogPositiveClick();
            }
        }
    }


}
