/*
 * A NumberPicker whose index range and shown labels come from a string list. The current label can
 * be read back, and value changes are forwarded as an index.
 */
package com.jalroto.underwear.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器
 */
public class PickerView extends NumberPicker {

    private List<String> data = new ArrayList<>();

    public interface onSelectListener {
        void onSelect(int pos);
    }

    public PickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Blocks focus on the inner text field so tapping does not open the keyboard.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setData(List<String> data) {
        this.data = data;
        // Old labels are cleared before the range changes so they never pair with the new range.
        // An empty list leaves a range of 0 to 0 with no labels.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, data.size() - 1));
        setDisplayedValues(data.isEmpty() ? null : data.toArray(new String[0]));
    }

    public void setSelected(int index) {
        setValue(index);
    }

    public String getCurrentSelected() {
        // Returns null for an empty list.
        return data.isEmpty() ? null : data.get(getValue());
    }

    public void setOnSelectListener(final onSelectListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onSelect(newVal);
            }
        });
    }
}
