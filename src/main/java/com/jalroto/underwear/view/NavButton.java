/*
 * A bottom navigation tab showing an icon and a title, tied to one Fragment class. The
 * constructors inflate nothing, so init must run before setSelected, which dereferences the icon
 * and title views that init looks up. init records the selected and unselected icons and uses the
 * Fragment class name as the tab's tag. The Fragment instance is stored only through setFragment,
 * and getFragment returns null until then.
 */
package com.jalroto.underwear.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalroto.underwear.R;

/**
 * 首页底部栏按钮
 */
public class NavButton extends FrameLayout {
    // 对应 R.layout.v_index_btom_item
    private ImageView mIcon;
    private TextView mTitle;

    // 每个 NavButton 所对应的 Fragment 的 Class
    private Class<?> mClx;
    // 每个 NavButton 所对应的 Fragment 的 tag, 为类名
    private String mTag;
    // 持有的 Fragment 实例
    private Fragment mFragment = null;

    private String itemTitle;

    /**
     * Drawable resource ids that setSelected switches between.
     */
    private int selectIconResId;
    private int unselectIconResId;

    public NavButton(Context context) {
        super(context);
    }

    public NavButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NavButton(Context context, @Nullable AttributeSet attrs,
                     @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(String title, int selectResId, int unselectResId, Class<?> clx) {
        this.selectIconResId = selectResId;
        this.unselectIconResId = unselectResId;
        // With attachToRoot true the returned view is this button, so the lookups search its own
        // children.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.v_index_btom_item, this, true);
        mIcon = rootView.findViewById(R.id.iv_item);
        mTitle = rootView.findViewById(R.id.tv_item);
        mTitle.setText(title);
        // A tab starts with the unselected icon, but its text colour stays as the layout sets it
        // until setSelected is first called.
        mIcon.setImageResource(unselectResId);
        mClx = clx;
        // The fully qualified class name, e.g. a class com.example.HomeFragment gives the tag
        // "com.example.HomeFragment".
        mTag = mClx.getName();
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public Class<?> getClx() {
        return mClx;
    }

    /**
     * Overrides View.getTag to always return the class-name tag, so a value stored with setTag is
     * never returned here.
     */
    @Override
    public String getTag() {
        return mTag;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first so the view's selected state changes before the icon and colour follow
        // it.
        super.setSelected(selected);
        // 根据被选中与否，改变图片和颜色
        if (selected) {
            mTitle.setTextColor(getResources().getColor(R.color.main_theme_color));
            mIcon.setImageResource(selectIconResId);
        } else {
            mTitle.setTextColor(getResources().getColor(R.color.default_text_color_black));
            mIcon.setImageResource(unselectIconResId);
        }
    }
}
