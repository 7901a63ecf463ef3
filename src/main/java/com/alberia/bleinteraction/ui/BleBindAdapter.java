/*
 * List adapter that shows each BleDevice's name and a status label. The label is chosen from three
 * things: the live connection state in Ble.connectionProxy(), the device SharedPreferencesUtil
 * stores under key 1, and the device's own bind type. getView reuses rows through a ViewHolder
 * kept as the view's tag. The two styling helpers set text, colour and icon together, so a reused
 * row takes on the new device's look.
 */
package com.alberia.bleinteraction.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alberia.bleinteraction.R;
import com.alberia.bleinteraction.bean.BleDevice;
import com.alberia.bleinteraction.proxy.Ble;
import com.alberia.bleinteraction.proxy.BleConnectionProxy;
import com.alberia.bleinteraction.utils.DeviceUtil;
import com.alberia.bleinteraction.utils.SharedPreferencesUtil;

import java.util.List;

/**
 * 蓝牙绑定页面
 */
public class BleBindAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getCount reports 0 when this list is null, so no row is requested in that case.
	 */
	private List<BleDevice>  devices;

	public BleBindAdapter(Context context, List<BleDevice> devices) {
		this.context = context;
		this.devices = devices;
	}

	@Override
	public int getCount() {
		return devices == null ? 0 : devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row inflates the layout and looks up its two TextViews; a reused row takes
		// the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.v_ble_bind_item, null);
			holder.tvBleName = convertView.findViewById(R.id.tv_ble_name);
			holder.tvStatus = convertView.findViewById(R.id.tv_ble_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BleDevice device = devices.get(position);

		holder.tvBleName.setText(device.getLEName());

		/**
		 * 如果已经连接，则设置为已连接状态
		 */
		boolean isConnected = Ble.connectionProxy().ismIsConnected();
		// The connection state and the saved device are read again for every row, so labels match
		// the state at the moment the list is redrawn.
		String mac = Ble.connectionProxy().getmClothDeviceConnecedMac();
		BleDevice savedDevice = SharedPreferencesUtil.getDeviceFromSP(1);
		BleConnectionProxy.DeviceBindByHardWareType bindType = DeviceUtil.getBindType(device.getBindType());
		// Devices with cloth type 5 are matched against the live connection and their bind type,
		// then fall back to their own state text. Other types fall back to the saved device and
		// then to the device's own state text.
		if(device.getClothDeviceType()==5){
			if(isConnected&& TextUtils.equals(mac, device.getMac())){
				setConnect(holder.tvStatus);
			}else {
				// Example: a type-5 device that is not connected and whose bind type maps to
				// bindByOther shows isOtherBind instead of unconnected.
				if(bindType==BleConnectionProxy.DeviceBindByHardWareType.bindByOther){
					setDisconnect(holder.tvStatus,context.getString(R.string.isOtherBind));
				}else if(DeviceUtil.deviceSupport(bindType)){
					setDisconnect(holder.tvStatus,context.getString(R.string.unconnected));
				}else {
					setDisconnect(holder.tvStatus,device.getState());
				}
			}
		}else {
			if (isConnected && TextUtils.equals(mac, device.getMac())) {
				setConnect(holder.tvStatus);
			} else if (savedDevice != null && savedDevice.getMac().equals(device.getMac())) {
				setDisconnect(holder.tvStatus,context.getString(R.string.unconnected));
			} else {
				setDisconnect(holder.tvStatus,device.getState());
			}
		}

		return convertView;
	}

	/**
	 * 设置连接状态
	 * @param tvStatus 状态TextView
	 */
	private void setConnect(TextView tvStatus) {
		tvStatus.setText(context.getString(R.string.connected));
		tvStatus.setTextColor(context.getResources().getColor(R.color.text_color_red));

		Drawable drawable = context.getResources().getDrawable(R.drawable.icon_ble_connect);
		// setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
		// applied first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tvStatus.setCompoundDrawables(drawable,null, null, null);

	}

	/**
	 * 设置未连接状态
	 * @param tvStatus 状态TextView
	 */
	private void setDisconnect(TextView tvStatus,String value) {
		tvStatus.setText(value);
		tvStatus.setTextColor(context.getResources().getColor(R.color.text_color_gray));
		// Clearing the drawables removes the connected icon that a reused row may still carry from
		// setConnect.
		tvStatus.setCompoundDrawables(null, null, null, null);
		tvStatus.setCompoundDrawablePadding(10);

	}

	class ViewHolder {
        TextView tvBleName;
        TextView tvStatus;
    }
}
