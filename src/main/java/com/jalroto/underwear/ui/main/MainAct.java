/*
 * Hosts the four bottom tabs and starts the background service that holds the device link. Each
 * NavButton carries its fragment class. select builds that fragment on first use and adds it under
 * the button's tag. After that it only hides and shows the fragment, so each page keeps its state.
 * checkDeviceUpdate lazily builds one DeviceUpdateManager whose listener opens the update screen,
 * and onDestroy releases it.
 */
package com.jalroto.underwear.ui.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alberia.bleinteraction.utils.BleConstant;
import com.alberia.bleinteraction.utils.deviceUpdate.DeviceUpdateManager;
import com.jalroto.underwear.R;
import com.jalroto.underwear.service.CoreService;
import com.jalroto.underwear.service.DfuService;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.ui.me.MeFrag;
import com.jalroto.underwear.view.NavButton;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

/**
 * 主界面：底部栏切换各页，页面只创建一次，之后显示或隐藏
 */
public class MainAct extends BaseAct implements View.OnClickListener {

    /**
     * Tab whose fragment is showing; null until the first select call in onCreate.
     */
    private NavButton current;
    /**
     * Created on the first checkDeviceUpdate call and reused afterwards.
     */
    private DeviceUpdateManager deviceUpdateManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_main);
        NavButton index = initNav(R.id.nav_index, "首页", IndexFrag.class);
        initNav(R.id.nav_status, "状态", StatusFrag.class);
        initNav(R.id.nav_find, "发现", FindFrag.class);
        initNav(R.id.nav_me, "我的", MeFrag.class);
        // Selecting the home tab here creates its fragment, since current is still null.
        select(index);
        // 蓝牙连接在前台服务中
        Intent service = new Intent(this, CoreService.class);
        // From Android 8.0 a service started from here must use startForegroundService and then
        // call startForeground itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 固件升级的 DfuService 在前台运行，需要它的通知渠道
            DfuServiceInitiator.createDfuNotificationChannel(this);
            startForegroundService(service);
        } else {
            startService(service);
        }
    }

    /**
     * 连接后读到设备信息时自动检查固件，已是最新不提示
     */
    public void checkDeviceUpdate() {
        if (deviceUpdateManager == null) {
            deviceUpdateManager = new DeviceUpdateManager(this);
            deviceUpdateManager.setDfuService(DfuService.class);
            // When an update is found, its version and file path go to the update screen.
            deviceUpdateManager.setOnDeviceUpdateListener((version, path) ->
                    startActivity(DeviceUpdateActivity.createIntent(this, version, path)));
        }
        BleConstant.IS_MAIN_ACT = true;
        deviceUpdateManager.uploadHardWare(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceUpdateManager != null) {
            deviceUpdateManager.onDestroy();
        }
    }

    /**
     * Sets the label, selected and default drawables and fragment class on a tab, makes it visible
     * and routes its clicks to onClick.
     */
    private NavButton initNav(int id, String title, Class<?> clx) {
        NavButton button = findViewById(id);
        button.init(title, R.drawable.tab_select, R.drawable.tab_default, clx);
        button.setOnClickListener(this);
        button.setVisibility(View.VISIBLE);
        return button;
    }

    @Override
    public void onClick(View v) {
        select((NavButton) v);
    }

    /**
     * Clicking the active tab does nothing. Hiding the old fragment and adding or showing the new
     * one go into one transaction, so both changes are committed together.
     */
    private void select(NavButton button) {
        if (button == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            current.setSelected(false);
            ft.hide(current.getFragment());
        }
        if (button.getFragment() == null) {
            // Built by class name only once; later visits reuse it through ft.show.
            Fragment fragment = Fragment.instantiate(this, button.getClx().getName());
            button.setFragment(fragment);
            ft.add(R.id.contentFl, fragment, button.getTag());
        } else {
            ft.show(button.getFragment());
        }
        ft.commit();
        button.setSelected(true);
        current = button;
    }
}
