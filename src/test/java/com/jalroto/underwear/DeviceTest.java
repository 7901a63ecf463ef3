/*
 * Exercises the garment features end to end: scanning, binding, switching, unbinding, live heart
 * data, breathing rounds, Wi-Fi setup, firmware updates over DFU, and the daily score. Before each
 * test the BLE singletons are reset, a new Garment is powered on, a new account is signed up
 * through the screens, MainAct is built and CoreService is started from the Intent it recorded.
 * Tests tap views, make the garment advertise or send data, and advance the main looper. They use
 * virtual time with idleFor for timers, and real time with waitFor where replies come from other
 * threads.
 */
package com.jalroto.underwear;

import static com.jalroto.underwear.AppTestSupport.click;
import static com.jalroto.underwear.AppTestSupport.next;
import static com.jalroto.underwear.AppTestSupport.waitFor;
import static com.jalroto.underwear.AppTestSupport.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alberia.bleinteraction.proxy.Ble;
import com.alberia.bleinteraction.ui.SearchBleActivity;
import com.alberia.bleinteraction.utils.SharedPreferencesUtil;
import com.jalroto.underwear.service.CoreService;
import com.jalroto.underwear.service.DfuService;
import com.jalroto.underwear.ui.index.BleDeviceActivity;
import com.jalroto.underwear.ui.index.DeviceInfoActivity;
import com.jalroto.underwear.ui.main.DeviceUpdateActivity;
import com.jalroto.underwear.ui.main.MainAct;
import com.jalroto.underwear.ui.me.WIFIAct;
import com.jalroto.underwear.ui.status.BreatheNewAct;
import com.jalroto.underwear.ui.status.StatusAct;
import com.jalroto.underwear.view.EcgView;
import com.jalroto.underwear.entity.UserInfoEntity;
import com.jalroto.underwear.utils.UserUtil;

import java.time.Duration;

import garment.Garment;

import no.nordicsemi.android.dfu.DfuBaseService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** The garment's jobs, run through the app's screens with the garment stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * Recreated for each test. Tests read its fields to see what the app wrote to the device.
     */
    private Garment garment;
    private String phone;
    /**
     * Kept as a controller so tests can drive lifecycle steps such as pause and resume. main may
     * later point at a rebuilt MainAct that this controller does not own.
     */
    private ActivityController<MainAct> mainScreen;
    private MainAct main;
    private ServiceController<CoreService> service;

    @Before
    public void signInAndOpenMain() {
        // Runs first so that connection state and singletons from the previous test's garment are
        // gone before the new one powers on.
        DeviceSupport.resetBle();
        garment = new Garment("AMSU_E1024", "C0:11:22:33:44:55").powerOn();
        phone = AppTestSupport.newPhone();
        // Leaves a session and a cached user in place, so MainAct opens as a signed-in user.
        AppTestSupport.signUp(phone, "secret1");
        mainScreen = Robolectric.buildActivity(MainAct.class).setup();
        main = mainScreen.get();
        service = DeviceSupport.startService(main);
    }

    @After
    public void tearDown() {
        service.destroy();
        main.finish();
    }

    /** Opens the device list and scans while the given devices advertise (results come each second). */
    private BleDeviceActivity scan(Garment... advertising) {
        // The right-hand header action opens the device list.
        click(main, R.id.right_layer);
        BleDeviceActivity devices = next(main, BleDeviceActivity.class);
        // The refresh starts the scan before the devices advertise, so the advertisements fall
        // inside it. The following 1100 ms of virtual time covers one result tick.
        click(devices, R.id.refresh_view);
        for (Garment device : advertising) {
            device.advertise();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return devices;
    }

    /** Scan, tap, bind; the garment keeps the user's id and shows as connected. */
    private BleDeviceActivity bindGarment() {
        BleDeviceActivity devices = scan(garment);
        ListView unbound = devices.findViewById(R.id.lv_no_bind);
        // Exactly one unbound device must be listed before row 0 is tapped.
        assertEquals(1, unbound.getAdapter().getCount());
        assertTrue(unbound.performItemClick(unbound.getChildAt(0), 0, 0));
        waitForToast(main.getString(R.string.bind_finish));
        // Clears the recorded dialogs, so later getLatestDialog calls see only dialogs opened
        // after binding.
        ShadowDialog.reset();
        return devices;
    }

    /** Binds the garment, waits for what it reports and taps its row. */
    private DeviceInfoActivity openDeviceInfo() {
        BleDeviceActivity devices = bindGarment();
        // The battery read through the connection proxy must match the garment's value before the
        // info screen is opened, so that the screen has reported values to show.
        waitFor("versions read", () -> Ble.connectionProxy().getClothCurrBatteryPowerPercent() == garment.battery);
        ListView bound = devices.findViewById(R.id.lv_bind);
        bound.performItemClick(bound.getChildAt(0), 0, 0);
        return next(devices, DeviceInfoActivity.class);
    }

    @Test
    public void scanBindConnectAndReconnectAfterRestart() {
        BleDeviceActivity devices = bindGarment();
        // The cached id is a String, so it is parsed to long for comparison with the id the
        // garment stored.
        long userId = Long.parseLong(UserUtil.getUser(main).id);
        assertEquals(userId, garment.boundUserId);
        assertTrue(Ble.connectionProxy().ismIsConnected());
        // Connection success is shown as a popup window whose content view is a TextView.
        TextView banner = (TextView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(main.getString(R.string.ble_connect_success), banner.getText().toString());
        ListView bound = devices.findViewById(R.id.lv_bind);
        // The bound list fills asynchronously, so the test waits for its single row.
        waitFor("bound row", () -> bound.getAdapter().getCount() == 1);
        // getView with a null convertView inflates a fresh row holding the current status text.
        TextView status = bound.getAdapter().getView(0, null, bound).findViewById(R.id.tv_ble_status);
        assertEquals(main.getString(R.string.connected), status.getText().toString());

        // restart: the service goes, comes back and finds the garment it saved
        devices.finish();
        main.finish();
        service.destroy();
        // Waits on the garment's side, so the rebuilt service starts with the garment
        // disconnected.
        waitFor("disconnected", () -> !garment.isConnected());
        main = Robolectric.buildActivity(MainAct.class).setup().get();
        service = DeviceSupport.startService(main);
        // Runs what the new MainAct and service posted on the looper before the garment advertises
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        garment.advertise();
        waitFor("reconnected", () -> Ble.connectionProxy().ismIsConnected());
    }

    @Test
    public void unconnectedTodayPromptsASearchThenItsGuideAndConnectingClosesThem() {
        // With nothing connected today, a prompt that has a go-to button must already be showing
        // when the main screen opens.
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing() && prompt.findViewById(R.id.tv_goto) != null);
        // After ten virtual seconds the prompt must be gone and a guide with an acknowledge button
        // must be showing instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        android.app.Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(!prompt.isShowing() && guide.isShowing() && guide.findViewById(R.id.tv_know) != null);
        bindGarment();
        assertTrue(!guide.isShowing());
    }

    @Test
    public void aGarmentBoundToSomeoneElseIsNotTaken() {
        // Marks the garment as bound to another user id before it is scanned.
        garment.boundUserId = 999999;
        BleDeviceActivity devices = scan(garment);
        ListView bound = devices.findViewById(R.id.lv_bind);
        // It is expected in the bound list, not the unbound one.
        assertEquals(1, bound.getAdapter().getCount());
        assertTrue(bound.performItemClick(bound.getChildAt(0), 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The tap shows device_hint and leaves the garment unconnected, with its owner id
        // unchanged.
        assertEquals(main.getString(R.string.device_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(!garment.isConnected());
        assertEquals(999999, garment.boundUserId);
    }

    @Test
    public void tappingAnotherGarmentSwitchesToIt() {
        BleDeviceActivity devices = bindGarment();
        Garment other = new Garment("AMSU_E2048", "C0:11:22:33:44:77").powerOn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the first scan ends
        click(devices, R.id.refresh_view);
        garment.advertise();
        other.advertise();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ListView unbound = devices.findViewById(R.id.lv_no_bind);
        // Only the new garment counts as unbound, because the first one is already bound to this
        // user.
        assertEquals(1, unbound.getAdapter().getCount());
        // Clears the bind_finish toast from the first binding, so the wait below matches only the
        // new one.
        ShadowToast.reset();
        assertTrue(unbound.performItemClick(unbound.getChildAt(0), 0, 0));
        waitForToast(main.getString(R.string.bind_finish));
        waitFor("switched", () -> other.isConnected() && !garment.isConnected());
        assertEquals(other.mac, Ble.connectionProxy().getmClothDeviceConnecedMac());
        assertEquals(Long.parseLong(UserUtil.getUser(main).id), other.boundUserId);

        // both garments stay bound to the user, so the reopened list still shows the one switched away from
        waitFor("versions read", () -> SharedPreferencesUtil.getDeviceFromSP(1).getSoftWareVersion() != null);
        devices.finish();
        click(main, R.id.right_layer);
        ListView bound = next(main, BleDeviceActivity.class).findViewById(R.id.lv_bind);
        // Both garments must appear as bound rows.
        assertEquals(2, bound.getAdapter().getCount());
    }

    @Test
    public void insolesFoundBySearchAreListedAsAPair() {
        // Two insoles with consecutive names. Only the left one advertises during the first scan.
        Garment left = new Garment("AMSU_P1A001", "C0:11:22:33:66:01").powerOn();
        Garment right = new Garment("AMSU_P1A002", "C0:11:22:33:66:02").powerOn();
        BleDeviceActivity devices = scan(left);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the scan's length
        ListView bound = devices.findViewById(R.id.lv_bind);
        // Tapping the insole row starts SearchBleActivity for a result instead of binding
        // directly.
        assertTrue(bound.performItemClick(bound.getChildAt(0), 0, 0));
        ShadowActivity.IntentForResult search = shadowOf(devices).getNextStartedActivityForResult();
        assertEquals(SearchBleActivity.class.getName(), search.intent.getComponent().getClassName());
        left.advertise();
        right.advertise();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Returns RESULT_OK to the device screen as if the search screen had finished, without
        // building that screen.
        shadowOf(devices).receiveResult(search.intent, Activity.RESULT_OK, null);
        assertEquals(1, bound.getAdapter().getCount());
        TextView name = bound.getAdapter().getView(0, null, bound).findViewById(R.id.tv_ble_name);
        // The single row must name both insoles. The pattern accepts either order of the 001 and
        // 002 suffixes.
        assertTrue(name.getText().toString(), name.getText().toString().matches("鞋垫:鞋垫1\\(00[12]\\)\\+鞋垫2\\(00[12]\\)"));
    }

    @Test
    public void deviceInfoShowsBatteryAndVersionsAndUnbindReleases() {
        DeviceInfoActivity info = openDeviceInfo();
        // 80 is garment.battery, the value openDeviceInfo waited for. The two version strings are
        // what the garment reports.
        assertEquals("80", ((TextView) info.findViewById(R.id.tv_device_electric)).getText().toString());
        assertEquals("H1.0", ((TextView) info.findViewById(R.id.tv_device_hardware)).getText().toString());
        assertEquals("V0.5.0", ((TextView) info.findViewById(R.id.tv_device_software)).getText().toString());

        // Unbinding must finish the screen, reset the garment's owner id to 0 and drop the
        // connection.
        click(info, R.id.tv_unbind);
        waitFor("released", info::isFinishing);
        assertEquals(0, garment.boundUserId);
        waitFor("disconnected", () -> !Ble.connectionProxy().ismIsConnected());
    }

    @Test
    public void bluetoothOffShowsTheAppsPrompt() {
        // Turns the shadow Bluetooth adapter off before the device list is requested.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Drains every Intent MainAct recorded so far, so the final nextStarted sees only what the
        // tap started.
        while (AppTestSupport.nextStarted(main) != null) {
            // screens opened while signing up
        }
        click(main, R.id.right_layer);
        assertEquals(main.getString(R.string.err_ble_open_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppTestSupport.nextStarted(main));
    }

    @Test
    public void statusShowsLiveHeartRateHrvAndEcg() {
        // Opens the status tab before binding, so live data arrives while that tab is showing.
        click(main, R.id.nav_status);
        bindGarment();
        garment.sendHeartRate(72);
        // Of the three values, only 38 fits the formula noted below: ln 38 ≈ 3.64, times 10 is
        // 36.4, plus 20 gives about 56.4, shown as 56.
        garment.sendHrv(72, 45, 38);
        garment.sendEcg(new int[]{100, 400, 2000, 300, 120, 90, 110, 100});
        // The heart-rate text is awaited in real time. The HRV and ECG values are then checked at
        // once.
        waitFor("heart rate", () -> "72".equals(text(main, R.id.tv_heart)));
        // HRV score = ln(rmssd) * 10 + 20
        assertEquals("56", text(main, R.id.tv_hrv));
        // Eight samples sent give eight points on the ECG view.
        assertEquals(8, ((EcgView) main.findViewById(R.id.ecgView)).getPointCount());
        // a dialog over the screen pauses it; the trace goes on once it resumes
        mainScreen.pause().resume();
        garment.sendEcg(new int[]{100, 400, 2000, 300});
        // Four more samples must bring the count to 12, showing that the first eight survived the
        // pause.
        waitFor("trace after resume", () -> ((EcgView) main.findViewById(R.id.ecgView)).getPointCount() == 12);

        garment.powerOff();
        // Powering the garment off must put the heart-rate text back to the default placeholder.
        waitFor("reset", () -> main.getString(R.string.num_default).equals(text(main, R.id.tv_heart)));
    }

    @Test
    public void breathingRoundEndsWithTheAverageHeartRateSentDuringIt() {
        click(main, R.id.nav_status);
        bindGarment();
        // Drains the intents recorded while binding, so next sees the screen that the following
        // tap starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens opened while binding
        }
        // The main screen's tv_register opens StatusAct, and that screen's own tv_register opens
        // the breathing round.
        click(main, R.id.tv_register);
        StatusAct rounds = next(main, StatusAct.class);
        click(rounds, R.id.tv_register);
        // Real view animations let the breathing guide keep an Animation that can be stepped. The
        // finally block turns them off again for the other tests.
        ShadowView.setUseRealViewAnimations(true);
        try {
            BreatheNewAct breathe = next(rounds, BreatheNewAct.class);
            View guide = breathe.findViewById(R.id.iv_breathe);
            garment.sendHeartRate(100); // during the lead-in: not counted
            shadowOf(Looper.getMainLooper()).idle();
            // Finishing the first animation ends the lead-in. The readings 70 and 90 then fall in
            // the counted phase and average to (70 + 90) / 2 = 80, the value the result dialog
            // must show after the second animation ends.
            playAnimation(guide);
            garment.sendHeartRate(70);
            garment.sendHeartRate(90);
            shadowOf(Looper.getMainLooper()).idle();
            playAnimation(guide);
            TextView result = ShadowDialog.getLatestDialog().findViewById(R.id.tv_result);
            assertEquals(breathe.getString(R.string.hrv_breathe_result, "80"), result.getText().toString());
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** Runs the view's animation to its end, frame by frame as drawing does. */
    private static void playAnimation(View view) {
        Animation animation = view.getAnimation();
        // An animation that was never drawn is not initialized. The view's own size is used as
        // both its size and its parent's size.
        if (!animation.isInitialized()) {
            animation.initialize(view.getWidth(), view.getHeight(), view.getWidth(), view.getHeight());
        }
        long time = AnimationUtils.currentAnimationTimeMillis();
        // Steps the clock in 100 ms jumps until getTransformation returns false at the end. It
        // also stops once the view's animation is replaced, leaving the new one for the next call.
        while (view.getAnimation() == animation && animation.getTransformation(time, new Transformation())) {
            time += 100;
        }
    }

    @Test
    public void wifiIsSentToTheGarmentAndSilenceTimesOut() {
        bindGarment();
        click(main, R.id.nav_me);
        click(main, R.id.tv_wifi);
        WIFIAct wifi = next(main, WIFIAct.class);
        // over 16 bytes each, so both go in two writes
        AppTestSupport.type(wifi, R.id.et_wifi_name, "Wohnung-Etage3-Nord");
        AppTestSupport.type(wifi, R.id.et_wifi_pwd, "correct-horse-battery");
        click(wifi, R.id.btn_confirm);
        // The reply comes over BLE from another thread, so the test waits for the dialog in real
        // time.
        waitFor("result dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Wohnung-Etage3-Nord", garment.wifiName);
        assertEquals("correct-horse-battery", garment.wifiPassword);
        // The dialog text is the me_wifi_msg template filled with the network name and a
        // connection-status string.
        assertEquals(String.format(wifi.getString(R.string.me_wifi_msg), "Wohnung-Etage3-Nord", "已连接"),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        // closed, the result does not come up again: the garment answered each value once
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowDialog.reset();
        // After the dialog is closed and the recorded dialogs are cleared, 1.5 seconds of real
        // time must pass with no new dialog.
        AppTestSupport.runFor("the garment's last answers", 1500);
        assertNull(ShadowDialog.getLatestDialog());
        // The garment stops answering, so the timeout dialog is what appears after the next
        // confirm.
        garment.answersWifi = false;
        click(wifi, R.id.btn_confirm);
        waitFor("timeout dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(wifi.getString(R.string.me_wifi_timeout),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        // left before the deadline, the screen shows nothing more
        ShadowDialog.reset();
        click(wifi, R.id.btn_confirm);
        wifi.finish();
        // Eleven seconds of real time pass after the screen is finished. No dialog may be recorded
        // in that time.
        AppTestSupport.runFor("the deadline", 11000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void firmwareUpdateIsOfferedOnlyWhenTheServerHasOneAndRunsThroughDfu() throws Exception {
        DeviceInfoActivity info = openDeviceInfo();
        click(info, R.id.upgrade_layer);
        // Nothing has been published yet, so the no_firmware_version toast is expected.
        waitForToast(info.getString(R.string.no_firmware_version));

        // Publishes V0.5.0, the version the garment already runs, so the answer is
        // not_need_updated.
        AppTestSupport.SERVER.publishFirmware("AMSU-E1", "H1.0", "V0.5.0", "", new byte[]{1});
        click(info, R.id.upgrade_layer);
        waitForToast(info.getString(R.string.not_need_updated));
        // download, 4231, the bootloader found by scan, DFU with the downloaded zip; back is refused meanwhile
        DeviceUpdateActivity update = startFirmwareUpdate(info);
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Both key events are dispatched, yet the update screen must stay open.
        assertTrue(!update.isFinishing());
        Intent dfu = dfuStarted(update);
        // The DFU notification channel must exist before the service runs.
        assertTrue(update.getSystemService(android.app.NotificationManager.class)
                .getNotificationChannel(DfuBaseService.NOTIFICATION_CHANNEL_DFU) != null);
        // DFU is aimed at the address found for the bootloader, which differs from the garment's
        // own address in its last byte.
        assertEquals("C0:11:22:33:44:56", dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        garment.takeDfu(update, dfu);
        shadowOf(Looper.getMainLooper()).idle();
        // The garment must receive exactly the three bytes that startFirmwareUpdate published for
        // V0.6.0.
        assertArrayEquals(new byte[]{1, 2, 3}, garment.receivedFirmware);
        assertEquals("100%", text(update, R.id.deviceUpdateProgressTv));
        assertEquals(update.getString(R.string.ble_device_news), text(update, R.id.deviceUpdateSuccess));
    }

    /** A newer firmware is published, offered in device info, taken, downloaded and its DFU started. */
    private DeviceUpdateActivity startFirmwareUpdate(DeviceInfoActivity info) {
        // A three-byte payload is why the offer text below shows a size of 3B.
        AppTestSupport.SERVER.publishFirmware("AMSU-E1", "H1.0", "V0.6.0", "", new byte[]{1, 2, 3});
        click(info, R.id.upgrade_layer);
        waitFor("update offered", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Drains intents recorded earlier, so next sees only DeviceUpdateActivity.
        while (shadowOf(info).getNextStartedActivity() != null) {
            // screens and requests opened before
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DeviceUpdateActivity update = next(info, DeviceUpdateActivity.class);
        // The content text names the new version and the 3-byte download size.
        waitFor("size shown", () -> text(update, R.id.deviceUpdateContent).startsWith("新固件程序V0.6.0已经可供更新预计消耗网络流量3B"));
        click(update, R.id.deviceUpdateButton);
        // dfuStarted peeks without consuming, so the caller can fetch the same Intent again.
        waitFor("DFU started", () -> dfuStarted(update) != null);
        return update;
    }

    @Test
    public void aFailedFirmwareUpdateOffersARetry() {
        DeviceUpdateActivity update = startFirmwareUpdate(openDeviceInfo());
        garment.failDfu(update, dfuStarted(update));
        shadowOf(Looper.getMainLooper()).idle();
        // After a failed DFU, the update button must be visible again and labeled with the retry
        // text.
        assertEquals(update.getString(R.string.try_label), text(update, R.id.deviceUpdateButton));
        assertEquals(android.view.View.VISIBLE, update.findViewById(R.id.deviceUpdateButton).getVisibility());
    }

    @Test
    public void lowBatteryRefusesTheUpdate() {
        garment.battery = 40;
        DeviceInfoActivity info = openDeviceInfo();
        // The intent is built with createIntent directly, skipping the publish and offer steps,
        // because only the battery check is under test.
        Intent intent = DeviceUpdateActivity.createIntent(info, "V0.6.0", "http://127.0.0.1:1/none.zip");
        DeviceUpdateActivity update = Robolectric.buildActivity(DeviceUpdateActivity.class, intent).setup().get();
        assertEquals(update.getString(R.string.ble_device_energy), text(update, R.id.deviceUpdateContent));
        assertTrue(!update.findViewById(R.id.deviceUpdateButton).isEnabled());
    }

    /**
     * Discards recorded service intents that come before the first DfuService one. It returns that
     * Intent without consuming it, or null if none is queued.
     */
    private static Intent dfuStarted(Activity activity) {
        Intent started = shadowOf(activity.getApplication()).peekNextStartedService();
        while (started != null && !started.getComponent().getClassName().equals(DfuService.class.getName())) {
            shadowOf(activity.getApplication()).getNextStartedService();
            started = shadowOf(activity.getApplication()).peekNextStartedService();
        }
        return started;
    }

    @Test
    public void todaysScoreComesFromTheGarmentsRecordsIsUploadedAndReadBack() {
        UserInfoEntity user = UserUtil.getUser(main);
        user.weight = 60;
        user.height = 170;
        // Weight 60 and height 170 give a BMI of 60 / 1.7² ≈ 20.8, the BMI used by the score noted
        // below.
        UserUtil.saveUser(main, user);
        AppTestSupport.runFor("today asked", 500);
        // No record exists for today yet, so the placeholder layer must be showing.
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.mood_no_layer).getVisibility());
        // Local midnight in epoch seconds. The records are placed one hour before and one and more
        // hours after it.
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        garment.addOfflineRecord(today - 3600, 70, 100, 50); // yesterday's, left out of today's score
        garment.addOfflineRecord(today + 3600, 70, 300, 50);
        garment.addOfflineRecord(today + 4200, 70, 500, 50);
        bindGarment();

        // two calm segments of normal mood, BMI 20.8: 50 * 0.35 + 0 * 0.4 + 100 * 0.25
        waitFor("uploaded", () -> AppTestSupport.SERVER.sports(phone).size() == 1);
        // 50 × 0.35 + 0 × 0.4 + 100 × 0.25 = 17.5 + 0 + 25 = 42.5, stored as 42.
        assertEquals(42, AppTestSupport.SERVER.sports(phone).get(0).get("healthIndex").getAsInt());
        assertEquals("42", text(main, R.id.tv_status));
        // Only today's two records count for steps: 300 + 500 = 800. The 100 steps from
        // yesterday's record are left out.
        assertEquals(800, AppTestSupport.SERVER.sports(phone).get(0).get("stepNumber").getAsInt());
        // after the sync the garment is asked for its Wi-Fi, and it has none
        waitFor("Wi-Fi warning", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && main.getString(R.string.me_wifi_warm).equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));

        // another day on the phone: the score comes back from the server
        garment.powerOff();
        main.finish();
        // With the garment off, the rebuilt MainAct can only get today's score back from the
        // server.
        main = Robolectric.buildActivity(MainAct.class).setup().get();
        waitFor("today's record", () -> "42".equals(text(main, R.id.tv_status)));
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.mood_main_layer).getVisibility());
        click(main, R.id.cal_layer);
        // The calorie tab shows the uploaded step total. The ECG tab's average is 70, the
        // heart-rate value that both of today's records carry.
        assertEquals("800", text(main, R.id.tv_step));
        assertEquals("25.0", text(main, R.id.tv_xiaohao));
        click(main, R.id.ecg_layer);
        assertEquals("70", text(main, R.id.tv_avg));
    }

    /**
     * Reads a TextView's current text by id. It throws ClassCastException if the view is not a
     * TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
