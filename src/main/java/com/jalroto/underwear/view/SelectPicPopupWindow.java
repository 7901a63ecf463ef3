/*
 * A full-width popup with up to two option buttons and a cancel button, reporting which option was
 * tapped through OnItemClickInteface. The constructor takes each option's label; an empty or null
 * label hides that button. The first button reports position 0 and the second reports 1; neither
 * closes the popup, so the caller decides when to dismiss it. Cancel, or releasing a touch above
 * the pop_layout panel, dismisses it without a callback.
 */
package com.jalroto.underwear.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.jalroto.underwear.R;

/**
 * 上传图片选择按钮照片提示器
 * 
 */
public class SelectPicPopupWindow extends PopupWindow {

	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	private View mMenuView;
	
	/**
	 * May be null; both option buttons check it before calling.
	 */
	private OnItemClickInteface onItemClickInteface;

	public SelectPicPopupWindow(Activity context, OnItemClickInteface onItemClickInteface,
								String takeText, String pickText) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the popup later takes it as its content view.
		mMenuView = inflater.inflate(R.layout.v_camera_bottom, null);
		btn_take_photo = mMenuView.findViewById(R.id.btn_take_photo);
		btn_pick_photo = mMenuView.findViewById(R.id.btn_pick_photo);
		btn_cancel = mMenuView.findViewById(R.id.btn_cancel);

		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			// Only dismisses; the item callback is not called.
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// TextUtils.isEmpty is true for null as well as "", so either hides the button.
		if (TextUtils.isEmpty(takeText)) {
			btn_take_photo.setVisibility(View.GONE);
		} else {
			btn_take_photo.setText(takeText);
		}
		
		if (TextUtils.isEmpty(pickText)) {
			btn_pick_photo.setVisibility(View.GONE);
		} else {
			btn_pick_photo.setText(pickText);
		}
		
		// 设置按钮监听
		btn_take_photo.setOnClickListener(new View.OnClickListener() {

			// Position 0 for the first button; the popup stays open after the callback.
			public void onClick(View v) {
				if (onItemClickInteface != null) {
					onItemClickInteface.onitemClick(0);
				}
			}
		});

		btn_pick_photo.setOnClickListener(new View.OnClickListener() {

			// Position 1 for the second button.
			public void onClick(View v) {
				if (onItemClickInteface != null) {
					onItemClickInteface.onitemClick(1);
				}
			}
		});

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可获取焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Both the panel's top and the touch y are measured from mMenuView's top; e.g. a
				// panel top of 600 px and a release at y = 400 counts as outside and dismisses.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the content view, including those inside
				// the panel.
				return true;
			}
		});

	}

	/**
	 * 选择界面点击事件
	 */
	public interface OnItemClickInteface {
	    /**
	     * position is 0 for the first option button and 1 for the second.
	     */
	    void onitemClick(int position);
    }

}
