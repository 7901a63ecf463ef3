/*
 * Hooks the Nordic DFU firmware-update service into the app; its progress notification opens
 * MainAct when tapped.
 */
package com.jalroto.underwear.service;

import android.app.Activity;

import com.jalroto.underwear.ui.main.MainAct;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return MainAct.class;
    }
}
