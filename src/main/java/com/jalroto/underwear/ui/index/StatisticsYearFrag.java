/*
 * Shows one year of sport statistics as a bar chart, with arrows that step the year between 2019
 * and the current year. onActivityCreated takes the current year as both the starting selection
 * and the upper limit. Each change of year updates the title and requests data from
 * SPORT_STATISTIC_URL, the same endpoint the month view uses. The returned entries are summarized
 * by DataUtil.parseStatisticsData and passed to StatisticsView in mode 2 after 1.5 seconds.
 * Tapping a bar fills the shared detail panel with that entry's average values.
 */
package com.jalroto.underwear.ui.index;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalroto.underwear.MPApp;
import com.jalroto.underwear.R;
import com.jalroto.underwear.constants.HttpConstants;
import com.jalroto.underwear.entity.StatisticsEntity;
import com.jalroto.underwear.entity.StatisticsParseEntity;
import com.jalroto.underwear.request.OkHttpManager;
import com.jalroto.underwear.ui.base.BaseFrag;
import com.jalroto.underwear.utils.DataUtil;
import com.jalroto.underwear.utils.ToastUtil;
import com.jalroto.underwear.view.StatisticsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class StatisticsYearFrag extends BaseFrag implements View.OnClickListener {
    public String TAG = StatisticsYearFrag.class.getSimpleName();

    private TextView tvTitle;
    /**
     * Detail panel from the shared f_statistics_common layout, toggled by the bar listener.
     */
    private View selectView;

    private TextView tvYear;
    private TextView tvMonth;
    private TextView tvHealth;
    private TextView tvStep;
    private TextView tvCal;
    private TextView tvLose;
    private StatisticsView statisticsView;

    /**
     * The selected year, which always stays between 2019 and todayYear through the arrow checks.
     */
    private int curSelectYear;
    /**
     * Set once in initData and used as the upper limit for the right arrow.
     */
    private int todayYear;

    public static StatisticsYearFrag newInstance() {
        StatisticsYearFrag frag = new StatisticsYearFrag();
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_statistics_common, null);
        view.findViewById(R.id.iv_left).setOnClickListener(this);
        view.findViewById(R.id.iv_right).setOnClickListener(this);
        tvTitle = view.findViewById(R.id.tv_select);
        selectView = view.findViewById(R.id.select_view);
        tvYear = view.findViewById(R.id.tv_select_year);
        tvMonth = view.findViewById(R.id.tv_select_month);
        tvHealth = view.findViewById(R.id.tv_select_health);
        tvStep = view.findViewById(R.id.tv_select_step);
        tvCal = view.findViewById(R.id.tv_select_cal);
        tvLose = view.findViewById(R.id.tv_select_lose);
        statisticsView = view.findViewById(R.id.statistics_view);
        statisticsView.setBarClickListener(new StatisticsView.BarClickListener() {
            @Override
            public void barClick(StatisticsEntity entity) {
                selectView.setVisibility(View.VISIBLE);
                tvYear.setText(String.valueOf(curSelectYear) + "年");
                // A year has no single month, so the month label is blanked. The values shown are
                // the entry's AVG fields rather than the per-entry fields the month view uses.
                tvMonth.setText("");
                tvHealth.setText(String.valueOf(entity.healthIndexAVG));
                tvStep.setText(String.valueOf(entity.stepNumberAVG));
                tvCal.setText(String.valueOf(entity.calorieAVG));
                tvLose.setText(String.valueOf(entity.fatBurningAVG));
            }

            @Override
            public void emptyClick() {
                // Hides the panel when empty chart space is tapped.
                selectView.setVisibility(View.GONE);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so tvTitle and statisticsView already exist.
        initData();
    }

    private void initData() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        curSelectYear = calendar.get(Calendar.YEAR);
        todayYear = curSelectYear;
        setSelect();
        doRequestGetData();
    }

    private void setSelect() {
        String des = String.format(getString(R.string.history_chart_year), String.valueOf(curSelectYear));
        tvTitle.setText(des);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left: {
                // 2019 is the earliest selectable year; the left arrow does nothing from there.
                if (curSelectYear == 2019)
                    return;
                curSelectYear--;
                setSelect();
                doRequestGetData();
            }
            break;
            case R.id.iv_right: {
                // Clicks are ignored once the selection reaches the year captured in initData.
                if (curSelectYear == todayYear)
                    return;
                curSelectYear++;
                setSelect();
                doRequestGetData();
            }
            break;
        }
    }

    public void doRequestGetData() {
        Map<String, Object> params = new HashMap<>();
        params.put("year", curSelectYear);
        // "month" is sent empty, so the request covers the whole year, while the month view sends
        // a month number to the same URL.
        params.put("month", "");


        OkHttpManager.getInstance().getByAsyn(HttpConstants.SPORT_STATISTIC_URL, params, new OkHttpManager.OkHttpCallback() {
            public void onSuccess(Call call, String response) {
                try {
                    Log.d(TAG, "register callback" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    String errDesc = jsonObject.optString("errDesc");
                    int ret = jsonObject.optInt("ret");
                    // On success, "errDesc" holds the JSON array of entries. Any other "ret" value
                    // shows "errDesc" as the error and leaves the chart as it was. A reply for a
                    // year no longer selected is dropped.
                    if (!params.get("year").equals(curSelectYear)) return;
                    if (ret == HttpConstants.serverRequestOK) {
                        Gson gson = new Gson();
                        List<StatisticsEntity> datas = gson.fromJson(errDesc, new TypeToken<List<StatisticsEntity>>() {
                        }.getType());
                        setData(datas);
                    } else {
                        ToastUtil.showShortToast(errDesc);
                    }
                } catch (Exception e) {
                    // A parsing failure shows the same network-error toast as a failed request.
                    ToastUtil.showShortToast(MPApp.getInstance().getString(R.string.network_error));
                    Log.e(TAG, "register fail:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
                ToastUtil.showShortToast(MPApp.getInstance().getString(R.string.network_error));
                Log.e(TAG, "register fail:" + e.toString());
            }
        });
    }

    private void setData(final List<StatisticsEntity> datas) {
        // A null list skips the update, so the previously shown year stays on the chart.
        if (datas != null) {
            // Summarized with parseStatisticsData rather than the month parser, and captured in a
            // final local for the delayed runnable.
            final StatisticsParseEntity entity = DataUtil.parseStatisticsData(datas);

            // The chart receives the entries after 1500 ms, in the year layout.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    statisticsView.setData(datas, StatisticsView.CHAR_TYPE_YEAR, entity);
                }
            }, 1500);


        }
    }
}
