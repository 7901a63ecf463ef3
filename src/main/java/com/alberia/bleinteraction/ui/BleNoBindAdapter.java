/*
 * List adapter for unbound devices that shows each device's name with a signal icon picked from
 * its RSSI. Rows are reused through a ViewHolder stored as the view's tag, so only new rows
 * inflate the layout.
 */
package com.alberia.bleinteraction.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alberia.bleinteraction.R;
import com.alberia.bleinteraction.bean.BleDevice;

import java.util.List;

public class BleNoBindAdapter extends BaseAdapter {
	private Context context;
	private List<BleDevice>  devices;

	public BleNoBindAdapter(Context context, List<BleDevice> devices) {
		this.context = context;
		this.devices = devices;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows.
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.v_ble_nobind_item, null);
			holder.tvBleName = convertView.findViewById(R.id.tv_nobind_name);
			holder.ivWifi = convertView.findViewById(R.id.iv_wifi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BleDevice device = devices.get(position);

		holder.tvBleName.setText(device.getLEName());
		int rssi = device.getRssi();
		// RSSI is in dBm and values nearer 0 are stronger. For example, -40 falls in (-50, 0] and
		// gets the high icon, and -60 falls in (-70, -50] and gets the medium icon. -80, -70 or
		// any positive value gets the low icon.
		if (rssi > -50 && rssi <= 0) {
			holder.ivWifi.setImageResource(R.drawable.icon_wifi_h);
		}else if(rssi > -70 && rssi <= -50){
			holder.ivWifi.setImageResource(R.drawable.icon_wifi_m);
		}else {
			holder.ivWifi.setImageResource(R.drawable.icon_wifi_l);
		}

		return convertView;
	}


	class ViewHolder {
        TextView tvBleName;
        ImageView ivWifi;
    }
}
