/*
 * Shows a dialog holding a title, a PickerView list, and cancel and confirm buttons, all loaded
 * from one layout when the dialog is constructed. The caller must then call initData, which sets
 * the title and, only when the list is non-null, fills the picker and wires both buttons. Each
 * click dismisses the dialog first and then reports to the optional callback, with confirm passing
 * the picker's current string.
 */
package com.jalroto.underwear.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalroto.underwear.R;

import java.util.List;

public class BottomSelectDialog extends Dialog {

    private TextView tvCancel;
    private TextView tvConfirm;
    private TextView tvTitle;
    private PickerView lvData;

    private List<String> lvDatas;

    public BottomSelectDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public BottomSelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    protected BottomSelectDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    private void initView (Context context) {
        // Inflated with no parent because setContentView attaches the view to the dialog window.
        View view = LayoutInflater.from(context).inflate(R.layout.v_bottom_dialog, null);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvConfirm = view.findViewById(R.id.tv_confirm);
        tvTitle = view.findViewById(R.id.tv_title);
        lvData = view.findViewById(R.id.lv_data);

        setContentView(view);
    }

    /**
     * A null list leaves only the title set and attaches no click handling. Calling again replaces
     * both button listeners, so the last callback passed in is the one notified.
     */
    public void initData (String title, List<String> data, int position, final IBottomDialogInteface iBottomDialogInteface) {
        tvTitle.setText(title);
        if (data != null) {
            this.lvDatas = data;
            lvData.setData(lvDatas);
            lvData.setSelected(position);

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (iBottomDialogInteface != null) {
                        iBottomDialogInteface.cancelClick();
                    }
                }
            });

            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (iBottomDialogInteface != null) {
                        String value = lvData.getCurrentSelected();
                        iBottomDialogInteface.confirmClick(value);
                    }
                }
            });
        }
    }

    /**
     * Callback for the two buttons; each method runs after the dialog has already been dismissed.
     */
    public interface IBottomDialogInteface {
        public void confirmClick (String value);
        public void cancelClick ();
    }
}
