/*
 * Renders each BleBind as a row with its text and either a spinner or a done icon. It reads the
 * caller's list directly, so the dialog's appends and state changes show after
 * notifyDataSetChanged. Row views are reused through a holder kept in the view tag.
 */
package com.alberia.bleinteraction.utils.bind;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alberia.bleinteraction.R;
import com.alberia.bleinteraction.bean.BleBind;

import java.util.ArrayList;
import java.util.List;

public class BleBindDeviceAdapter extends BaseAdapter {

    private Context context;
    /**
     * Replaced by the caller's list when one is given; the empty default keeps getCount at zero
     * for a null argument.
     */
    private List<BleBind> bindList = new ArrayList<>();


    public BleBindDeviceAdapter(Context context, List<BleBind> bindList) {

        this.context = context;
        if (bindList != null) {
            this.bindList = bindList;
        }
    }

    @Override
    public int getCount() {
        return bindList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.bindList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MyHolder holder;
        // A recycled view already carries its holder in its tag, so the findViewById lookups run
        // only when a row is first inflated.
        if (view != null) {
            holder = (MyHolder) view.getTag();
        } else {
            view = View.inflate(context, R.layout.item_ble_bind, null);
            holder = new MyHolder();
            holder.bindProgressBar = view.findViewById(R.id.bindProgressBar);
            holder.bindTxt = view.findViewById(R.id.bindTxt);
            holder.bindStateIcon = view.findViewById(R.id.bindStateIcon);
            view.setTag(holder);
        }
        BleBind bleBind = (BleBind) getItem(position);
        // A null entry leaves the recycled view's old text and icons in place.
        if (bleBind != null) {
            boolean state = bleBind.state;
            String content = bleBind.content;
            holder.bindTxt.setText(content);
            // A true state shows only the done icon and false shows only the progress bar; both
            // visibilities are set each time because recycled views keep the previous row's
            // settings.
            if (state) {
                holder.bindStateIcon.setVisibility(View.VISIBLE);
                holder.bindProgressBar.setVisibility(View.GONE);
            } else {
                holder.bindProgressBar.setVisibility(View.VISIBLE);
                holder.bindStateIcon.setVisibility(View.GONE);
            }
        }
        return view;
    }


    class MyHolder {
        ProgressBar bindProgressBar;
        TextView bindTxt;
        ImageView bindStateIcon;
    }

}
