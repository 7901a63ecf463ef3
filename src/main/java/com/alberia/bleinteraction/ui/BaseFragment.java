/*
 * Base for fragments whose subclass names a layout in attachLayoutRes and keeps the inflated root
 * for later lookups. onCreateView stores that root, so getmView and findViewById only work after
 * it has run. mContext is set in onActivityCreated, so getLayoutInflaterBase returns null before
 * that point.
 */
package com.alberia.bleinteraction.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alberia.amsubaselib.utils.IStringUtils;

public abstract class BaseFragment extends Fragment {

    private View mView;
    protected Context mContext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(attachLayoutRes(),container,false);

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getContext();
    }

    public View getmView() {
        return mView;
    }

    public <T extends View> T findViewById(int resId) {
        return mView.findViewById(resId);
    }

    protected void showToast(String message){
        IStringUtils.INSTANCE.showToast(getContext(),message);
    }

    public LayoutInflater getLayoutInflaterBase() {
        if(mContext != null)
            return LayoutInflater.from(mContext);
        else
            return null;
    }

    /**
     * Subclasses return the id of the layout resource inflated as this fragment's content.
     */
    public abstract int attachLayoutRes();
}
