/*
 * Lists history records over the caller's shared list, one row per record showing the date as
 * yyyy-MM-dd and the health index. Rows reuse recycled views and look up their text views on every
 * bind.
 */
package com.jalroto.underwear.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalroto.underwear.R;
import com.jalroto.underwear.entity.StatisticsHisEntity;
import com.jalroto.underwear.utils.DateFormatUtils;

import java.util.List;

/**
 * 历史记录列表：每行显示记录日期和健康指数，分数按 ≥70 绿、50–69 黄、其余红着色；与界面共用同一个 list
 */
public class StatisticsHisAdapter extends BaseAdapter {
    private final Context context;
    private final List<StatisticsHisEntity> datas;

    public StatisticsHisAdapter(Context context, List<StatisticsHisEntity> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered.
            convertView = LayoutInflater.from(context).inflate(R.layout.v_statistics_his_item, parent, false);
        }
        StatisticsHisEntity entity = datas.get(position);
        TextView tvDate = convertView.findViewById(R.id.tv_date);
        TextView tvHealth = convertView.findViewById(R.id.tv_health);
        tvDate.setText(DateFormatUtils.INSTANCE.getFormatTime(entity.timestamp, "yyyy-MM-dd"));
        tvHealth.setText(String.valueOf(entity.healthIndex));
        // 70 and above is green, 50 to 69 is yellow, and below 50 is red. For example, 69 is
        // yellow and 49 is red.
        int color = entity.healthIndex >= 70 ? R.color.common_green_color
                : entity.healthIndex >= 50 ? R.color.common_yellow_color : R.color.common_red_color;
        tvHealth.setTextColor(context.getResources().getColor(color));
        return convertView;
    }
}
