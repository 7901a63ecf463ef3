/*
 * Resets the BLE library's singletons between tests and starts the app's core service the way
 * Android would once the main screen asks for it. resetBle sets each named static instance field
 * to null by reflection, so the next access builds a fresh object, and then clears the cached
 * garment device. startService takes the service Intent recorded on the application and runs
 * onCreate and onStartCommand on CoreService.
 */
package com.jalroto.underwear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alberia.amsubaselib.data.local.PreferencesHelper;
import com.alberia.bleinteraction.database.BleDeviceDataUtils;
import com.alberia.bleinteraction.proxy.BleConnectionProxy;
import com.alberia.bleinteraction.proxy.BleDataProxy;
import com.alberia.bleinteraction.proxy.BleScanEngine;
import com.alberia.bleinteraction.proxy.LeProxy;
import com.alberia.bleinteraction.utils.DeviceUtil;
import com.alberia.bleinteraction.utils.OfflineOrder;
import com.jalroto.underwear.service.CoreService;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Device test helpers: the BLE singletons live as long as the test JVM, Android's state per test. */
final class DeviceSupport {

    private DeviceSupport() {
    }

    /**
     * Fields are looked up by name. If any of them is renamed in those classes, this throws
     * IllegalStateException wrapping the NoSuchFieldException.
     */
    static void resetBle() {
        try {
            clear(BleDeviceDataUtils.class, "bleDeviceDataUtils");
            clear(OfflineOrder.class, "mInstance");
            clear(BleConnectionProxy.class, "instance");
            clear(LeProxy.class, "instance");
            clear(BleScanEngine.class, "instance");
            clear(BleDataProxy.class, "instance");
            clear(EventBus.class, "defaultInstance");
            clear(PreferencesHelper.class, "instance");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DeviceUtil.getInstance().setBleClothDevice(null);
    }

    /**
     * A null target sets a static field. getDeclaredField finds only fields declared in owner
     * itself, not inherited ones.
     */
    private static void clear(Class<?> owner, String field) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the service that the main screen started. */
    static ServiceController<CoreService> startService(Activity main) {
        Intent intent = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(CoreService.class.getName(), intent.getComponent().getClassName());
        // Fails when the first recorded service is not CoreService. Start flags 0 and start id 1
        // are passed to onStartCommand.
        return Robolectric.buildService(CoreService.class, intent).create().startCommand(0, 1);
    }
}
