/*
 * Inflates its row layout into itself and reads the label and editable attributes. When editable
 * is true, the input box shows and the right-hand text hides; otherwise their visibility stays as
 * the layout sets it. Callers fill the row with setRightText or setInputText and read back the
 * input.
 */
package com.jalroto.underwear.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalroto.underwear.R;

/**
 * 设置项：左侧名称，右侧输入框或选择结果
 */
public class CommonItemView extends LinearLayout {

    private EditText etInput;
    private TextView tvRight;

    public CommonItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.v_common_item, this, true);
        etInput = findViewById(R.id.et_item_input);
        tvRight = findViewById(R.id.tv_item_right);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonItemView);
        ((TextView) findViewById(R.id.tv_item_label)).setText(a.getString(R.styleable.CommonItemView_label));
        if (a.getBoolean(R.styleable.CommonItemView_editable, false)) {
            etInput.setVisibility(VISIBLE);
            tvRight.setVisibility(GONE);
        }
        // The TypedArray must be recycled once its values are read.
        a.recycle();
    }

    public void setRightHint(String hint) {
        // The hint goes on both views so it shows whichever one is visible.
        etInput.setHint(hint);
        tvRight.setHint(hint);
    }

    public void setRightText(String text) {
        tvRight.setText(text);
    }

    public void setInputText(String text) {
        etInput.setText(text);
    }

    public String getInputText() {
        return etInput.getText().toString();
    }
}
