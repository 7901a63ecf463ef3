/*
 * Adapter for BaseQuickAdapter that renders each BleDevice row with a name, a device-kind label
 * and a selectable status view. convert first resets the status to the click_bind text, unchecked
 * and unselected. It then overwrites that status using the proxy's live connection, the devices
 * saved under keys 1 and 2 in SharedPreferencesUtil, and the item's bind type. showCommonBindState
 * holds the bind-type rules used by the type-5 branch.
 */
package com.alberia.bleinteraction.ui;

import com.alberia.amsubaselib.utils.IStringUtils;
import com.alberia.bleinteraction.R;
import com.alberia.bleinteraction.bean.BleDevice;
import com.alberia.bleinteraction.proxy.Ble;
import com.alberia.bleinteraction.proxy.BleConnectionProxy;
import com.alberia.bleinteraction.utils.DeviceUtil;
import com.alberia.bleinteraction.utils.SharedPreferencesUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class BleDeviceAdapter extends BaseQuickAdapter<BleDevice, BaseViewHolder> {


    public BleDeviceAdapter() {
        super(R.layout.item_ble_device);
    }

    @Override
    protected void convert(BaseViewHolder helper, BleDevice item) {
        if(item==null||helper==null)
            return;

        // The defaults are written before any branch, so paths that only set text still leave a
        // reused holder unselected.
        helper.setText(R.id.isConnected, mContext.getString(R.string.click_bind));
        helper.setChecked(R.id.isConnected, false);
        helper.getView(R.id.isConnected).setSelected(false);




        BleConnectionProxy connectionProxy = BleConnectionProxy.getInstance();
        boolean isConnected = connectionProxy.ismIsConnected();//是否绑定了蓝牙
        BleConnectionProxy.DeviceBindByHardWareType deviceBindByHardWareType = DeviceUtil.getBindType(item.getBindType());

        String mac = item.getMac();


        BleDevice bleDevice1 = SharedPreferencesUtil.getDeviceFromSP(1);
        BleDevice bleDevice2 = SharedPreferencesUtil.getDeviceFromSP(2);

        String boundMacNew = Ble.connectionProxy().getmClothDeviceConnecedMac();
        if (item.getClothDeviceType() == 5) {
            if (Ble.connectionProxy().ismIsConnected()) {//判断是否绑定了蓝牙
                // For type 5, a row counts as connected only when the connected MAC is non-empty
                // and equals this row's MAC; otherwise the label follows the bind type.
                if (IStringUtils.INSTANCE.isNullOrEmpty(boundMacNew) || !boundMacNew.equals(mac)) {
                    showCommonBindState(helper, deviceBindByHardWareType);
                } else {
                    helper.getView(R.id.isConnected).setSelected(true);
                    helper.setText(R.id.isConnected, mContext.getString(R.string.connected));
                }
            } else {
                showCommonBindState(helper, deviceBindByHardWareType);
            }
        } else {
            if (isConnected && mac.equals(boundMacNew)) {
                helper.getView(R.id.isConnected).setSelected(true);
                helper.setText(R.id.isConnected, mContext.getString(R.string.connected));
            } else {
                //未绑定
                if (bleDevice1 != null && bleDevice1.getMac().equals(mac)) {
                    helper.setText(R.id.isConnected, mContext.getString(R.string.unconnected));
                } else {
                    // A device matching the saved key-2 entry shows as connected only when the
                    // proxy holds exactly two insole battery entries. With one entry it falls
                    // through to the device's state text.
                    if (bleDevice2 != null && bleDevice2.getMac().equals(mac)
                            && connectionProxy.getmInsoleDeviceBatteryInfos().size() == 2) {
                        helper.getView(R.id.isConnected).setSelected(true);
                        helper.setText(R.id.isConnected, mContext.getString(R.string.connected));
                    } else {
                        helper.setText(R.id.isConnected, item.getState());
                    }
                }
            }
        }

        String name = item.getLEName();
        if (!IStringUtils.INSTANCE.isNullOrEmpty(name)) {
            helper.setText(R.id.deviceTv, name);
            // Names starting with AMSU_R get the ecgDevice_2 kind label, and any other non-empty
            // name gets ecgDevice_1. A null or empty name blanks the name view and leaves the kind
            // label as it was.
            if (name.startsWith("AMSU_R")) {
                helper.setText(R.id.ecgDeviceTv, mContext.getString(R.string.ecgDevice_2));
            } else {
                helper.setText(R.id.ecgDeviceTv, mContext.getString(R.string.ecgDevice_1));
            }
        } else {
            helper.setText(R.id.deviceTv, "");
        }
    }


    /**
     * bindByOther comes first. Any type that DeviceUtil.deviceSupport accepts shows unconnected,
     * and every other type keeps the click_bind prompt. Selection is cleared because none of these
     * cases is a live connection.
     */
    private void showCommonBindState(BaseViewHolder helper, BleConnectionProxy.DeviceBindByHardWareType deviceBindByHardWareType) {
        helper.getView(R.id.isConnected).setSelected(false);
        if (deviceBindByHardWareType == BleConnectionProxy.DeviceBindByHardWareType.bindByOther){
            helper.setText(R.id.isConnected, mContext.getString(R.string.isOtherBind));
        }else if(DeviceUtil.deviceSupport(deviceBindByHardWareType)){
            helper.setText(R.id.isConnected, mContext.getString(R.string.unconnected));
        }else {
            helper.setText(R.id.isConnected, mContext.getString(R.string.click_bind));
        }

    }
}
