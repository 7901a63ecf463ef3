/*
 * Stand-in for the garment (a Bluetooth LE device), run behind Robolectric's Bluetooth shadows.
 * It advertises its name and the user id it is bound to (manufacturer data, 4 bytes little-endian,
 * 0 = not bound), accepts the GATT connection, offers the UART service (commands in on 6e400002,
 * replies and live data out on 6e400003), the device information and battery services, answers the
 * app's commands (set/query user id, Wi-Fi name/password/query, offline records) and sends heart
 * rate, HRV and ECG samples. On "4231" it reboots into its bootloader, which advertises as
 * AMSU_DFU_<name> on the next address to the app's legacy scan; takeDfu stands in for that DFU
 * target, taking the image the app's DFU service was started with and reporting progress and the
 * end through the DFU library's broadcasts. Replies are text "order:content"; ECG is 'E' then
 * 16-bit little-endian samples.
 */
package garment;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class Garment {
    private static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_IN = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_OUT = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String mac;
    public volatile long boundUserId;
    public volatile int battery = 80;
    public String model = "AMSU-E1";
    public String hardware = "H1.0";
    public String software = "V0.5.0";
    /** false: the device takes Wi-Fi settings but never answers them */
    public volatile boolean answersWifi = true;
    public String wifiName = "";
    public String wifiPassword = "";
    private final ByteArrayOutputStream wifiValue = new ByteArrayOutputStream();
    private int wifiLength;

    /** stored offline records: time (s), hr, step, rmssd */
    private final List<int[]> offlineRecords = new ArrayList<>();
    /** the firmware image the bootloader took */
    public volatile byte[] receivedFirmware;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic out;

    public Garment(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    /** Switches the phone's Bluetooth on and makes the device reachable. */
    public Garment powerOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ShadowBluetoothDevice device = shadowOf(adapter.getRemoteDevice(mac));
        device.setName(name);
        device.setGattConnectionInterceptor(this::onConnect);
        return this;
    }

    /** One advertisement, delivered to every scan the phone is running. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        adv.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        adv.write(nameBytes.length + 1);
        adv.write(0x09);
        adv.write(nameBytes, 0, nameBytes.length);
        adv.write(new byte[]{7, (byte) 0xFF, 0, 0, (byte) boundUserId, (byte) (boundUserId >> 8),
                (byte) (boundUserId >> 16), (byte) (boundUserId >> 24)}, 0, 8);
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(adv.toByteArray()),
                -50, System.nanoTime());
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    public synchronized boolean isConnected() {
        return gatt != null;
    }

    public void sendHeartRate(int bpm) {
        notifyApp(("H:" + bpm).getBytes(StandardCharsets.UTF_8));
    }

    public void sendHrv(int hr, int sdnn, int rmssd) {
        notifyApp(("V:" + hr + "," + sdnn + "," + rmssd).getBytes(StandardCharsets.UTF_8));
    }

    public void sendEcg(int[] samples) {
        byte[] frame = new byte[1 + samples.length * 2];
        frame[0] = 'E';
        for (int i = 0; i < samples.length; i++) {
            frame[1 + i * 2] = (byte) samples[i];
            frame[2 + i * 2] = (byte) (samples[i] >> 8);
        }
        notifyApp(frame);
    }

    /** A ten-minute record the device keeps while worn away from the phone. */
    public void addOfflineRecord(long time, int hr, int step, int rmssd) {
        offlineRecords.add(new int[]{(int) time, hr, step, rmssd});
    }

    /** The bootloader takes the image of the app's DFU service start intent. */
    public void takeDfu(Context context, Intent dfu) throws IOException {
        String address = dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS);
        receivedFirmware = Files.readAllBytes(Paths.get(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)));
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        for (int progress : new int[]{DfuBaseService.PROGRESS_STARTING, 0, 50, 100, DfuBaseService.PROGRESS_COMPLETED}) {
            broadcasts.sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                    .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address)
                    .putExtra(DfuBaseService.EXTRA_DATA, progress));
        }
    }

    /** The bootloader drops out before the image is through, as the DFU service reports it. */
    public void failDfu(Context context, Intent dfu) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(DfuBaseService.BROADCAST_ERROR)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))
                .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.ERROR_DEVICE_DISCONNECTED)
                .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_COMMUNICATION_STATE));
    }

    private void enterBootloader() {
        powerOff();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int last = Integer.parseInt(mac.substring(15), 16) + 1;
        BluetoothDevice ota = adapter.getRemoteDevice(mac.substring(0, 15) + String.format("%02X", last & 0xFF));
        shadowOf(ota).setName("AMSU_DFU_" + name.substring(name.indexOf('_') + 1));
        for (int tries = 0; tries < 100; tries++) {
            List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
            if (!scans.isEmpty()) {
                scans.get(0).onLeScan(ota, -50, new byte[0]);
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The device goes out of range. */
    public void powerOff() {
        BluetoothGatt current;
        synchronized (this) {
            current = gatt;
            gatt = null;
        }
        if (current != null) {
            shadowOf(current).notifyDisconnection(mac);
        }
    }

    private void onConnect(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        BluetoothGattService uart = new BluetoothGattService(UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(UART_IN, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        out = new BluetoothGattCharacteristic(UART_OUT, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        out.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(out);
        BluetoothGattService info = new BluetoothGattService(DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readable("00002a24", model.getBytes(StandardCharsets.UTF_8)));
        info.addCharacteristic(readable("00002a27", hardware.getBytes(StandardCharsets.UTF_8)));
        info.addCharacteristic(readable("00002a28", software.getBytes(StandardCharsets.UTF_8)));
        BluetoothGattService power = new BluetoothGattService(BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        power.addCharacteristic(readable("00002a19", new byte[]{(byte) battery}));
        shadow.addDiscoverableService(uart);
        shadow.addDiscoverableService(info);
        shadow.addDiscoverableService(power);
        shadow.setGattCallback(new Link());
        synchronized (this) {
            gatt = newGatt;
        }
        // like a real link, the connection is reported later, from another thread
        new Thread(() -> shadow.notifyConnection(mac)).start();
    }

    private static BluetoothGattCharacteristic readable(String shortUuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString(shortUuid + "-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }

    private void notifyApp(byte[] value) {
        BluetoothGatt current;
        synchronized (this) {
            current = gatt;
        }
        if (current != null) {
            synchronized (out) {
                out.setValue(value);
                app.onCharacteristicChanged(current, out);
            }
        }
    }

    private void reply(String text) {
        notifyApp(text.getBytes(StandardCharsets.UTF_8));
    }

    /** A command the app wrote: hex "4333" arrives as the bytes 'C','3'. */
    private void onCommand(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        String order = hex.toString();
        if (order.startsWith("43322B") && bytes.length >= 7) {
            long id = (bytes[3] & 0xFF) | (bytes[4] & 0xFF) << 8 | (bytes[5] & 0xFF) << 16 | (long) (bytes[6] & 0xFF) << 24;
            if (boundUserId == 0 || id == 0) {
                boundUserId = id;
            }
            reply("C2:" + boundUserId);
        } else if (order.equals("4333")) {
            reply("C3:" + boundUserId);
        } else if (order.startsWith("44322B") || order.startsWith("44342B")) {
            if (bytes[3] != 0) { // a first write carries the value's whole length, the rest follows in one more
                wifiLength = bytes[3] & 0xFF;
                wifiValue.reset();
            }
            wifiValue.write(bytes, 4, bytes.length - 4);
            if (wifiValue.size() < wifiLength) {
                return;
            }
            String value = new String(wifiValue.toByteArray(), StandardCharsets.UTF_8);
            if (order.startsWith("44322B")) {
                wifiName = value;
            } else {
                wifiPassword = value;
            }
            if (answersWifi) {
                reply(order.startsWith("44322B") ? "D2:OK" : "D4:OK");
            }
        } else if (order.equals("4433") && answersWifi) {
            reply("D3:" + (wifiName.isEmpty() ? "nodata" : wifiName + ",已连接"));
        } else if (order.equals("443A")) {
            for (int i = 0; i < offlineRecords.size(); i++) {
                int[] r = offlineRecords.get(i);
                reply("DA:" + offlineRecords.size() + "," + (i + 1) + "," + boundUserId + "," + r[0] + "," + r[1]
                        + ",0," + r[2] + ",0,0," + r[3]);
            }
        } else if (order.equals("4231")) {
            new Thread(this::enterBootloader).start();
        } else if (order.equals("4435") && answersWifi) {
            reply("D5:" + wifiPassword);
        }
    }

    /** Sits between the shadow GATT and the app's callback, so the device sees what the app writes. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == android.bluetooth.BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (Garment.this) {
                    if (gatt == g) {
                        gatt = null;
                    }
                }
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onCommand(c.getValue());
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }
    }
}
