/*
 * Custom title bar that inflates its own layout with a back area, a title and a right-hand text or
 * icon. It reads title, right text and right icon from XML attributes through the same public
 * setters that callers use later. By default the left area finishes the host Activity. The right
 * side shows either text or icon, whichever setter last took effect.
 */
package com.jalroto.underwear.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalroto.underwear.R;

/**
 * 自定义标题栏
 */
public class TopbarView extends RelativeLayout {

    private View leftLayer;
    private View rightLayer;
    /**
     * 视图控件
     */
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivLeft;
    private ImageView ivRight;

    public TopbarView(Context context) {
        super(context);
        initView(context, null);
    }

    public TopbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TopbarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * 初始化视图和属性
     *
     * @param context
     * @param attrs
     */
    private void initView(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the layout's views directly to the bar.
        View view = LayoutInflater.from(context).inflate(R.layout.v_topbar, this);
        ivLeft = view.findViewById(R.id.iv_top_left);
        rightLayer = view.findViewById(R.id.right_layer);
        leftLayer = view.findViewById(R.id.left_layer);
        // Default back action: finishes the host only when the context is an Activity; setLeftIcon
        // with a listener replaces it.
        leftLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });

        tvTitle = view.findViewById(R.id.tv_title);
        tvRight = view.findViewById(R.id.tv_right);
        ivRight = view.findViewById(R.id.iv_right);

        // Without attrs, as in the one-argument constructor, the bar keeps the layout's defaults.
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TopbarView);
            if (attributes != null && attributes.length() > 0) {
                //获取标题
                String title = attributes.getString(R.styleable.TopbarView_title);
                setTitle(title);

                //获取右侧标题
                String rightText = attributes.getString(R.styleable.TopbarView_rightText);
                // XML text gets no click listener; a later setRightTitle call with a listener adds
                // one.
                setRightTitle(rightText, null);

                //获取右侧图标
                int rightIcon = attributes.getResourceId(R.styleable.TopbarView_rightIcon, -1);
                setRightIcon(rightIcon, null);
                attributes.recycle();
            }
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        // Null or empty titles are ignored, so the previous text stays.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    /**
     * 设置右侧标题
     *
     * @param title 内容
     * @param listener 点击事件
     */
    public void setRightTitle(String title, OnClickListener listener) {
        if (!TextUtils.isEmpty(title)) {
            // Showing text hides the icon; setRightIcon does the reverse.
            ivRight.setVisibility(GONE);
            tvRight.setText(title);
            tvRight.setVisibility(VISIBLE);
            if (listener != null) {
                // The text's listener goes on tvRight itself, while the icon's listener goes on
                // the whole right area.
                tvRight.setOnClickListener(listener);
            }
        }
    }

    /**
     * 设置右侧图标
     *
     * @param imgRes 图标资源
     * @param listener 点击事件
     */
    public void setRightIcon(int imgRes, OnClickListener listener) {
        // Requires a real drawable resource id; -1 leaves the current state unchanged.
        if (imgRes != -1) {
            tvRight.setVisibility(GONE);

            ivRight.setImageResource(imgRes);
            ivRight.setVisibility(VISIBLE);
            if (listener != null) {
                rightLayer.setOnClickListener(listener);
            }
        }
    }


    /**
     * 设置左侧图标
     *
     * @param imgRes 图标资源
     * @param listener 点击事件
     */
    public void setLeftIcon(int imgRes, OnClickListener listener) {
        if (imgRes != -1) {
            ivLeft.setImageResource(imgRes);
            ivLeft.setVisibility(VISIBLE);
            if (listener != null) {
                // Replaces the default finish-on-click listener of the left area.
                leftLayer.setOnClickListener(listener);
            }
        }
    }


    /**
     * 设置是否显示返回键
     * @param isShow
     */
    public void isShowBack(boolean isShow) {
        // Hides or shows the whole left area, including its click target.
        leftLayer.setVisibility(isShow ? VISIBLE : GONE);
    }

}
