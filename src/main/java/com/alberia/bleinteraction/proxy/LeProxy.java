/*
 * Manages GATT connections keyed by MAC address and runs reads and writes one at a time through a
 * single queue shared by every connected device. connect stores each BluetoothGatt in gatts, and
 * the shared callback discovers services, turns on UART notifications, and reports connects,
 * disconnects, read results and notifications to BleConnectionProxy. send and read wrap a request
 * in a Runnable and enqueue it. The head of the queue is the request in flight, and
 * onCharacteristicWrite or onCharacteristicRead calls next to drop it and start the following one.
 * A disconnect removes the device, empties the whole queue and closes that GATT.
 */
package com.alberia.bleinteraction.proxy;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.alberia.bleinteraction.utils.LogUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * GATT 连接与读写。同一连接上的读写排队，前一个完成后再发下一个
 */
public class LeProxy {
    private static final String TAG = "LeProxy";
    public static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Client Characteristic Configuration descriptor. Writing the enable value to it makes the
     * device push notifications for its characteristic.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static LeProxy instance;
    private Context context;
    /**
     * Guarded by the LeProxy monitor. An entry lives from connect until the disconnected callback
     * removes it, so connect refuses that MAC during the whole teardown.
     */
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    /**
     * Guarded by its own monitor together with busy. The head is the request currently running,
     * and it stays in the list until next removes it.
     */
    private final LinkedList<Runnable> operations = new LinkedList<>();
    /**
     * True while a request is in flight. It returns to false when the queue drains or on any
     * disconnect.
     */
    private boolean busy;

    public static synchronized LeProxy getInstance() {
        if (instance == null) {
            instance = new LeProxy();
        }
        return instance;
    }

    void init(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no activity.
        // connect returns false until init has run.
        this.context = context.getApplicationContext();
    }

    public synchronized boolean connect(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A MAC already present in gatts is refused, even if its previous connection is still
        // closing.
        if (context == null || adapter == null || !adapter.isEnabled() || gatts.containsKey(mac)) {
            return false;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // A direct connection attempt (autoConnect false). All devices share one callback, which
        // tells them apart by gatt.getDevice().
        gatts.put(mac, device.connectGatt(context, false, gattCallback));
        return true;
    }

    public synchronized void disconnect(String mac) {
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt != null) {
            // This only requests the disconnect. The map entry and the queue are cleared later,
            // when onConnectionStateChange reports STATE_DISCONNECTED.
            gatt.disconnect();
        }
    }

    public boolean send(String mac, UUID service, UUID characteristic, String hexOrder, boolean withResponse) {
        // Two hex characters make each byte, so "0A1F" gives {0x0A, 0x1F}. A trailing odd
        // character is dropped, and a non-hex pair throws NumberFormatException before anything is
        // queued.
        byte[] data = new byte[hexOrder.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hexOrder.substring(i * 2, i * 2 + 2), 16);
        }
        return send(mac, service, characteristic, data, withResponse);
    }

    public boolean send(String mac, UUID service, UUID characteristic, final byte[] data, final boolean withResponse) {
        // The value and write type are applied only when this request reaches the head of the
        // queue, not at call time.
        return enqueue(mac, service, characteristic, (gatt, chr) -> {
            chr.setValue(data);
            chr.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            return gatt.writeCharacteristic(chr);
        });
    }

    public boolean read(String mac, UUID service, UUID characteristic) {
        // readCharacteristic is the start step. The result arrives in onCharacteristicRead, which
        // advances the queue.
        return enqueue(mac, service, characteristic, BluetoothGatt::readCharacteristic);
    }

    /**
     * Shares the LeProxy lock with connect and the disconnect cleanup, so the lookup never races a
     * map update.
     */
    private synchronized BluetoothGatt gatt(String mac) {
        return mac == null ? null : gatts.get(mac);
    }

    /** One GATT request; false when Android refused to start it. */
    private interface Operation {
        boolean start(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    /** Queues the operation on the device's characteristic; false when the device has no such characteristic. */
    private boolean enqueue(String mac, UUID service, UUID characteristic, final Operation operation) {
        final BluetoothGatt gatt = gatt(mac);
        BluetoothGattService gattService = gatt == null ? null : gatt.getService(service);
        final BluetoothGattCharacteristic chr = gattService == null ? null : gattService.getCharacteristic(characteristic);
        // A missing connection, a service not yet discovered, or a missing characteristic all end
        // here. The method returns false and nothing is queued.
        if (chr == null) {
            return false;
        }
        enqueue(() -> {
            // When Android refuses to start a request, no callback will follow. next is called
            // directly to drop it and start the following request.
            if (!operation.start(gatt, chr)) {
                next();
            }
        });
        return true;
    }

    private void enqueue(Runnable operation) {
        synchronized (operations) {
            // The request is added before busy is checked, so on an idle queue it becomes the head
            // it will run as.
            operations.add(operation);
            if (busy) {
                return;
            }
            busy = true;
        }
        // This runs outside the lock. The running request stays at the head until a callback or a
        // refused start calls next.
        operation.run();
    }

    private void next() {
        Runnable operation;
        synchronized (operations) {
            // Drops the finished head, and peek then finds the next request, which stays in the
            // list while it runs. For example, with [write A, read B], completing A leaves [read
            // B], B starts, and busy stays true.
            operations.poll();
            operation = operations.peek();
            busy = operation != null;
        }
        if (operation != null) {
            operation.run();
        }
    }

    private void enableNotify(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(UART_SERVICE);
        BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(UART_NOTIFY);
        if (notify != null) {
            // Both the local notification flag and the device's CCCD must be set before
            // onCharacteristicChanged fires. A missing service, characteristic or descriptor skips
            // the step silently.
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // This descriptor write goes straight to the GATT, not through the request queue.
                gatt.writeDescriptor(descriptor);
            }
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String mac = gatt.getDevice().getAddress();
            LogUtil.i(TAG, mac + " state " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Nothing is reported as connected yet. onServicesDiscovered completes the connect
                // once services are known.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (LeProxy.this) {
                    // Removed under the LeProxy lock, so a later connect for the same MAC
                    // succeeds.
                    gatts.remove(mac);
                }
                synchronized (operations) {
                    // The queue is shared, so pending requests for every device are discarded, not
                    // only this device's.
                    operations.clear();
                    busy = false;
                }
                gatt.close();
                BleConnectionProxy.getInstance().onDisconnected(mac);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // If discovery fails, the link stays up with no notifications and no onConnected
                // report.
                enableNotify(gatt);
                BleConnectionProxy.getInstance().onConnected(gatt.getDevice().getAddress());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The queue advances whatever the write status.
            next();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read is not reported, but the queue still advances below.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleConnectionProxy.getInstance().onRead(gatt.getDevice().getAddress(),
                        characteristic.getUuid(), characteristic.getValue());
            }
            next();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications bypass the request queue and are forwarded as they arrive.
            BleConnectionProxy.getInstance().onReceive(gatt.getDevice().getAddress(), characteristic.getValue());
        }
    };
}
