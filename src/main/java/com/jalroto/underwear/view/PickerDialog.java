/*
 * An AlertDialog built around a PickerView, with a title, a unit label and OK and cancel buttons,
 * that passes each event to an IPickerDialog callback. The constructor runs initView before
 * storing the callback, which works because every listener reads iPickerDialog only when an event
 * fires. Callers fill it in afterwards with setBaseLabel, setPickData and setPickSelect. Both
 * buttons close the dialog, and OK carries no position, so a caller that needs the chosen index
 * must keep it from pickSelect.
 */
package com.jalroto.underwear.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalroto.underwear.R;

import java.util.List;

public class PickerDialog extends AlertDialog {
	private Context context;

    private TextView bt_pick_ok;// 确定按钮
    private TextView bt_pick_cancel;// 取消按钮

    private TextView tv_pick_name;// 顶部title
    private TextView tv_pick_unit;// 单位

    //选择器控件
    private PickerView pickerView;
    
    private IPickerDialog iPickerDialog;
    
    public PickerDialog(Context context, IPickerDialog iPickerDialog) {
        super(context);
        initView(context);
        // Assigned after initView; listeners already installed see this value because they read
        // the field when clicked.
        this.iPickerDialog = iPickerDialog;
    }

    /**
     * 加载视图
     * @param context
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_pick, (ViewGroup) findViewById(R.id.customDialog));
        tv_pick_name = layout.findViewById(R.id.tv_pick_name);
        tv_pick_unit = layout.findViewById(R.id.tv_pick_unit);
        bt_pick_cancel = layout.findViewById(R.id.bt_pick_cancel);
        //取消
        bt_pick_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog first, then notifies the callback if one was given.
                dismiss();
                if (iPickerDialog != null) {
                    iPickerDialog.cancelClick();
                }
            }
        });
		//确定
		bt_pick_ok = layout.findViewById(R.id.bt_pick_ok);
		bt_pick_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Same order as cancel: close first, then okClick with no argument.
                dismiss();
                if (iPickerDialog != null) {
                    iPickerDialog.okClick();
                }
            }
		});
		
		//选择器
		pickerView = layout.findViewById(R.id.picker);
		//滚动监听
		pickerView.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(int pos) {
				// Every selection change is logged, then passed on as the index reported by the
				// PickerView.
				Log.i("PickerDiaog", "选择了" + pos);
				if (iPickerDialog != null) {
					iPickerDialog.pickSelect(pos);
				}
        	}
		});
        // Makes the inflated layout the dialog's content.
        setView(layout);
    }

    /**
     * 设置基本view
     * @param name
     * @param unit
     */
	public void setBaseLabel(String name, String unit) {
		tv_pick_name.setText(name);
		tv_pick_unit.setText(unit);
	}

    /**
     * 设置选择器选项
     * @param list
     */
	public void setPickData(List<String> list) {
		// A null list is ignored and the picker keeps its previous data.
		if (list != null) {
			pickerView.setData(list);
		}
	}

    /**
     * 设置第几个选中pos
     * @param pos
     */
	public void setPickSelect(int pos) {
	    // pos is an index into the list last passed to setPickData.
	    pickerView.setSelected(pos);
	}

    /**
	 * 用于回调
     */
    public interface IPickerDialog{

        void cancelClick();

        void okClick();
        
        void pickSelect(int pos);
    }
    
    
    
}
