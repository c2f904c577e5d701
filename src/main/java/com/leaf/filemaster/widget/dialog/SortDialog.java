/*
 * Lets the user pick how file lists are sorted: by type, name, size or date. The radio group
 * starts on the stored sort code, and a change reports the new code to the listener, stores it
 * under Constants.SORT_TYPE_FILE and closes the dialog.
 */
package com.leaf.filemaster.widget.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.leaf.filemaster.R;
import com.leaf.filemaster.utility.Constants;
import com.leaf.filemaster.utility.SharePre;

/**
 * 文件排序
 */
public class SortDialog extends AbstractCustomDialog {

    private Context context;
    private DialogListener mDialogListener;

    public SortDialog(Context context, DialogListener mDialogListener) {
        super(context);
        this.context = context;
        this.mDialogListener = mDialogListener;
    }

    @Override
    protected View getCustomView() {

        ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_sort_layout, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        RadioGroup mRadioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
        final SharedPreferences sp = context.getSharedPreferences(SharePre.APP_NAME, Context.MODE_PRIVATE);
        // Sorting by type is assumed when nothing is stored; a stored code that matches no case
        // leaves every radio unchecked.
        int typeRadio = sp.getInt(Constants.SORT_TYPE_FILE, Constants.SORT_TYPE_FILE_TYPE);
        switch (typeRadio) {
            case Constants.SORT_TYPE_FILE_TYPE:
                // Checking happens before the listener is attached below, so restoring the saved
                // choice neither fires a callback nor dismisses the dialog.
                mRadioGroup.check(R.id.radio_type);
                break;
            case Constants.SORT_TYPE_FILE_NAME:
                mRadioGroup.check(R.id.radio_name);
                break;
            case Constants.SORT_TYPE_FILE_SIZE:
                mRadioGroup.check(R.id.radio_size);
                break;
            case Constants.SORT_TYPE_FILE_DATE:
                mRadioGroup.check(R.id.radio_date);
                break;
        }
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unrecognised id falls back to sorting by type.
                int type = Constants.SORT_TYPE_FILE_TYPE;
                // Maps radio ids to sort codes as the inverse of the switch above, so both
                // switches must change together when an option is added.
                switch (checkedId) {
                    case R.id.radio_type:
                        type = Constants.SORT_TYPE_FILE_TYPE;
                        break;
                    case R.id.radio_size:
                        type = Constants.SORT_TYPE_FILE_SIZE;
                        break;
                    case R.id.radio_name:
                        type = Constants.SORT_TYPE_FILE_NAME;
                        break;
                    case R.id.radio_date:
                        type = Constants.SORT_TYPE_FILE_DATE;
                        break;
                }
                // Without a listener, the choice is neither saved nor acted on, and the dialog
                // stays open.
                if (mDialogListener != null) {
                    mDialogListener.onDialogPositiveClick(type);
                    // The code is saved after the callback, so a listener that reads the
                    // preference still sees the previous value.
                    sp.edit().putInt(Constants.SORT_TYPE_FILE, type).commit();
                    dismiss();
                }
            }
        });
        return v;
    }

    /**
     * Receives the chosen sort code, one of the Constants.SORT_TYPE_FILE_* values.
     */
    public interface DialogListener {
        public void onDialogPositiveClick(int type);
    }
}
