/*
 * Builds the "me" tab: the top bar gets its title and no back button, and four rows each open a
 * screen. onCreateView wires all four rows to this fragment. onClick picks the screen from the
 * clicked view's id: profile editing, device WiFi, feedback or about.
 */
package com.jalroto.underwear.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalroto.underwear.R;
import com.jalroto.underwear.ui.base.BaseFrag;
import com.jalroto.underwear.view.TopbarView;

/**
 * 我的：个人资料、设备WiFi、意见反馈、关于
 */
public class MeFrag extends BaseFrag implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_me, container, false);
        TopbarView topbarView = root.findViewById(R.id.topbar);
        topbarView.setTitle("我的");
        // The tab is a root page of the main screen, so no back button is shown.
        topbarView.isShowBack(false);
        root.findViewById(R.id.tv_edit_info).setOnClickListener(this);
        root.findViewById(R.id.tv_wifi).setOnClickListener(this);
        root.findViewById(R.id.tv_feedback).setOnClickListener(this);
        root.findViewById(R.id.tv_about).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall to default and open nothing; each listed id starts a new screen on
        // top of the host activity.
        switch (v.getId()) {
            case R.id.tv_edit_info:
                startActivity(new Intent(getActivity(), EditUserInfoAct.class));
                break;
            case R.id.tv_wifi:
                startActivity(new Intent(getActivity(), WIFIAct.class));
                break;
            case R.id.tv_feedback:
                startActivity(new Intent(getActivity(), SendFeedBackAct.class));
                break;
            case R.id.tv_about:
                startActivity(new Intent(getActivity(), AboutAct.class));
                break;
            default:
                break;
        }
    }
}
