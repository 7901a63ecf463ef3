/*
 * Fragment showing average heart rate, an abnormal-beat count and a per-hour bar chart of missed
 * plus premature beats. onCreateView builds the views once. setData, which takes effect only on
 * its first call, fills in the numbers, groups the entries by hour and passes them with a y-axis
 * maximum to EcgExceptionView.
 */
package com.jalroto.underwear.ui.index;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalroto.underwear.R;
import com.jalroto.underwear.entity.OtherStrEntity;
import com.jalroto.underwear.ui.main.IndexBaseFrag;
import com.jalroto.underwear.view.EcgExceptionView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EcgFrag extends IndexBaseFrag {

    /**
     * Set on the first setData call and never reset, so later data is ignored.
     */
    private boolean hasLoadData = false;

    public static EcgFrag newInstance() {
        return new EcgFrag();
    }
    private View mRootView;
    private View noDataView;
    private View mainView;
    private TextView tvHRAvg;
    private TextView tvHRException;
    private EcgExceptionView barChart;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.f_index_ecg, null);
        initView(mRootView);
        return mRootView;
    }

    private void initView(View mRootView) {
        noDataView = mRootView.findViewById(R.id.ecg_no_layer);
        mainView = mRootView.findViewById(R.id.ecg_main_layer);
        tvHRAvg = mRootView.findViewById(R.id.tv_avg);
        tvHRException = mRootView.findViewById(R.id.tv_exception);
        barChart = mRootView.findViewById(R.id.bar_chart);
    }


    /**
     * Requires the views from onCreateView. With a null or empty list, the main layer still
     * replaces the no-data layer but the chart is never given data.
     */
    public void setData(int hrAvg, int hrException, List<OtherStrEntity> otherStrEntitys) {
        if (!hasLoadData) {
            hasLoadData = true;
            mainView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);

            tvHRAvg.setText(String.valueOf(hrAvg));
            tvHRException.setText(String.valueOf(hrException));
            if (otherStrEntitys != null && otherStrEntitys.size() > 0) {
                Map<Integer, Integer> data = new HashMap<>();
                // The axis maximum starts at 10, so small counts still get a scale 10 high, and it
                // rises to the largest hourly total.
                int maxY = 10;
                for (OtherStrEntity entity : otherStrEntitys) {
                    try {
                        // timestamp is in seconds, and the hour comes from the device's default
                        // time zone. Entries from different days at the same hour therefore share
                        // one bar.
                        long timeMillis = entity.timestamp * 1000L;
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(timeMillis);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int missBeat = entity.missBeat;
                        int prematureBeat = entity.prematureBeat;
                        int sumBeat = missBeat + prematureBeat;
                        if (sumBeat > maxY) {
                            maxY = sumBeat;
                        }
                        // Example: entries at 08:15 with 3+2 and at 08:40 with 4+4 give data {8:
                        // 13} and maxY 13.
                        if (data.containsKey(hour)) {
                            int newSumBeat = data.get(hour) + sumBeat;
                            if (newSumBeat > maxY) {
                                maxY = newSumBeat;
                            }
                            data.put(hour, newSumBeat);
                        } else {
                            data.put(hour, sumBeat);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                barChart.setData(data, maxY);
            }
        }
    }
}
