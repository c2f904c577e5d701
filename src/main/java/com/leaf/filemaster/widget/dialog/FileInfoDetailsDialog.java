/*
 * Shows file properties for a list of paths. A single path gets a detailed layout with name, path,
 * size, modification time, MD5 and permissions; any other count gets a summary layout with file
 * and folder counts and total size. All values are read when getCustomView builds the view, so
 * they reflect the files at the moment the dialog is first shown.
 */
package com.leaf.filemaster.widget.dialog;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.filemaster.R;
import com.leaf.filemaster.utility.CommonUtil;
import com.leaf.filemaster.utility.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class FileInfoDetailsDialog extends AbstractCustomDialog {

    private Context context;
    private ArrayList<String> paths;

    public FileInfoDetailsDialog(Context context, ArrayList<String> paths) {
        super(context);
        this.context = context;
        this.paths = paths;
    }

    @Override
    protected View getCustomView() {

        LayoutInflater mInflater = LayoutInflater.from(context);
        ViewGroup v = null;
        // A null or empty list also takes the multi-file layout; for a null list, no field is
        // filled in.
        if (paths != null && paths.size() == 1) {
            v = (ViewGroup) mInflater.inflate(R.layout.dialog_file_info_layout, null);
        } else {
            v = (ViewGroup) mInflater.inflate(R.layout.dialog_muti_files_info_layout, null);
        }
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView mBtnOk = (TextView) v.findViewById(R.id.dialog_ok);
        TextView mName = (TextView) v.findViewById(R.id.dialog_name);
        ImageView mImage = (ImageView) v.findViewById(R.id.dialog_image);
        TextView mSize = (TextView) v.findViewById(R.id.dialog_size);
        if (paths != null) {
            if (paths.size() == 1) {
                TextView mPath = (TextView) v.findViewById(R.id.dialog_path);
                TextView mModifyTime = (TextView) v.findViewById(R.id.dialog_modi_time);
                TextView mMD5 = (TextView) v.findViewById(R.id.dialog_md5);
                TextView mPermission = (TextView) v.findViewById(R.id.dialog_permission);

                File file = new File(paths.get(0));
                mName.setText(file.getName());
                mPath.setText(file.getAbsolutePath());
                mSize.setText(Formatter.formatFileSize(context, file.length()));
                mModifyTime.setText(CommonUtil.formatDate(file.lastModified()));
                // The MD5 is computed here, on the UI thread, while the view is built.
                mMD5.setText(FileUtil.fileToMD5(file.getAbsolutePath()));
                mPermission.setText(FileUtil.getFilePermission(file));

                FileUtil.setImageIcon(mImage, file, true);
            } else {
                TextView mNumber = (TextView) v.findViewById(R.id.dialog_number);
                // Index 0 holds the file count, index 1 the folder count and index 2 the total
                // size in bytes, all as strings parsed below.
                String[] arrary = FileUtil.getNumFileFolder(paths);
                // Both counts positive gives "files,folders"; otherwise a count is shown alone
                // only when it is above one. For example, 3 files and 0 folders shows the files
                // string with "3", while 1 file and 0 folders leaves the text unset.
                if (Integer.parseInt(arrary[0]) > 0 && Integer.parseInt(arrary[1]) > 0) {
                    String files = context.getString(R.string.files_colon, String.valueOf(arrary[0]));
                    String folders = context.getString(R.string.folders_colon, String.valueOf(arrary[1]));
                    String filesAndfolders = files + "," + folders;
                    mNumber.setText(filesAndfolders);
                } else if (Integer.parseInt(arrary[0]) > 1) {
                    mNumber.setText(context.getString(R.string.files_colon, String.valueOf(arrary[0])));
                } else if (Integer.parseInt(arrary[1]) > 1) {
                    mNumber.setText(context.getString(R.string.folders_colon, String.valueOf(arrary[1])));
                }
                mSize.setText(Formatter.formatFileSize(context, Long.valueOf(arrary[2])));
            }
        }

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }
}
