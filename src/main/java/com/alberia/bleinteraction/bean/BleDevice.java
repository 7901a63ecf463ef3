/*
 * Plain data holder for a scanned or saved Bluetooth device, cloth or insole, with its version,
 * battery and binding details held in getters and setters. Identity rests on the MAC alone,
 * because equals and hashCode ignore every other field. A list contains check or a hash lookup
 * therefore finds a device with the same address even if its name, RSSI or battery differ.
 */
package com.alberia.bleinteraction.bean;

/**
 * 蓝牙设备，mac 唯一
 */
public class BleDevice {
    /**
     * Values for deviceType; BleConnectionProxy compares against DEVICE_TYPE_CLOTH to decide
     * whether a newly bound device becomes the current cloth device.
     */
    public static final int DEVICE_TYPE_CLOTH = 1;
    public static final int DEVICE_TYPE_INSOLE = 2;

    private int id;
    private String name;
    private String state;
    private String mac;
    private String LEName;
    private int deviceType;
    /**
     * Boxed, so the setter accepts null; it starts at 0 for devices built with the empty
     * constructor.
     */
    private Integer rssi = 0;
    private String hardWareVersion;
    private String softWareVersion;
    private String modelNumber;
    private int battery;
    private int clothDeviceType;
    /**
     * Stored as an int code; DeviceUtil.getBindType converts between this code and
     * DeviceBindByHardWareType.
     */
    private int bindType;
    private String userId;

    public BleDevice() {
    }

    public BleDevice(String name, String state, String mac, String LEName, int deviceType, int rssi) {
        this.name = name;
        this.state = state;
        this.mac = mac;
        this.LEName = LEName;
        this.deviceType = deviceType;
        this.rssi = rssi;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getLEName() { return LEName; }
    public void setLEName(String LEName) { this.LEName = LEName; }
    public int getDeviceType() { return deviceType; }
    public void setDeviceType(int deviceType) { this.deviceType = deviceType; }
    public Integer getRssi() { return rssi; }
    public void setRssi(Integer rssi) { this.rssi = rssi; }
    public String getHardWareVersion() { return hardWareVersion; }
    public void setHardWareVersion(String hardWareVersion) { this.hardWareVersion = hardWareVersion; }
    public String getSoftWareVersion() { return softWareVersion; }
    public void setSoftWareVersion(String softWareVersion) { this.softWareVersion = softWareVersion; }
    public String getModelNumber() { return modelNumber; }
    public void setModelNumber(String modelNumber) { this.modelNumber = modelNumber; }
    public int getBattery() { return battery; }
    public void setBattery(int battery) { this.battery = battery; }
    public int getClothDeviceType() { return clothDeviceType; }
    public void setClothDeviceType(int clothDeviceType) { this.clothDeviceType = clothDeviceType; }
    public int getBindType() { return bindType; }
    public void setBindType(int bindType) { this.bindType = bindType; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }

    @Override
    public boolean equals(Object o) {
        // A device whose mac is null equals no device, not even itself.
        return o instanceof BleDevice && mac != null && mac.equals(((BleDevice) o).mac);
    }

    @Override
    public int hashCode() {
        // The hash comes from the MAC only, so devices that are equal share a hash; a null MAC
        // gives 0.
        return mac == null ? 0 : mac.hashCode();
    }

    @Override
    public String toString() {
        // Prints only identity, type, signal and binding fields, leaving out name, state,
        // versions, battery and userId.
        return "BleDevice{LEName='" + LEName + "', mac='" + mac + "', deviceType=" + deviceType
                + ", rssi=" + rssi + ", bindType=" + bindType + ", clothDeviceType=" + clothDeviceType + '}';
    }
}
