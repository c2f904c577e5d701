package com.leaf.filemaster.widget.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.leaf.filemaster.R;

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
        final SharedPreferences sp = context.getSharedPreferences("easyclean", Context.MODE_PRIVATE);
        // sort types: 0 = type, 1 = name, 2 = size, 3 = date
        int typeRadio = sp.getInt("sort_type_file", 0);
        // An unknown stored value matches no case, so no button starts checked.
        switch (typeRadio) {
            case 0:
                mRadioGroup.check(R.id.radio_type);
                break;
            case 1:
                mRadioGroup.check(R.id.radio_name);
                break;
            case 2:
                mRadioGroup.check(R.id.radio_size);
                break;
            case 3:
                mRadioGroup.check(R.id.radio_date);
                break;
        }
        // Registered after the initial check, so restoring the saved choice neither fires the
        // callback nor closes the dialog. Picking an option applies it at once.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unrecognised id falls back to 0.
                int type = 0;
                switch (checkedId) {
                    case R.id.radio_type:
                        type = 0;
                        break;
                    case R.id.radio_size:
                        type = 2;
                        break;
                    case R.id.radio_name:
                        type = 1;
                        break;
                    case R.id.radio_date:
                        type = 3;
                        break;
                }
                // Without a listener the choice is neither saved nor does the dialog close. The
                // listener is called before the preference is written.
                if (mDialogListener != null) {
                    mDialogListener.onDialogPositiveClick(type);
                    sp.edit().putInt("sort_type_file", type).commit();
                    dismiss();
                }
            }
        });
        return v;
    }

    /**
     * Receives the chosen sort code, 0 to 3 as mapped above.
     */
    public interface DialogListener {
        public void onDialogPositiveClick(int type);
    }
}
