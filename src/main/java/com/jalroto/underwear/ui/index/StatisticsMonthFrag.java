/*
 * Shows one month of sport statistics as a bar chart, with left and right arrows that step between
 * months. onActivityCreated takes the current year and month as the starting selection and also as
 * the upper limit. Every change of month runs setSelect to update the title and then
 * doRequestGetData. The entry list returned from SPORT_STATISTIC_URL is summarized by
 * DataUtil.parseStatisticsMonthData and passed to StatisticsView in mode 1 after 1.5 seconds.
 * Tapping a bar fills the detail panel, and tapping empty chart space hides it.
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

public class StatisticsMonthFrag extends BaseFrag implements View.OnClickListener {
    /**
     * Detail panel, shown by barClick and hidden by emptyClick.
     */
    private View selectView;

    private TextView tvTitle;
    private TextView tvYear;
    private TextView tvMonth;
    private TextView tvHealth;
    private TextView tvStep;
    private TextView tvCal;
    private TextView tvLose;
    private StatisticsView statisticsView;

    private final String TAG = StatisticsMonthFrag.class.getSimpleName();

    /**
     * curSelectMonth runs from 1 to 12, one ahead of Calendar.MONTH.
     */
    private int curSelectYear;
    private int curSelectMonth;
    /**
     * Captured once in initData. The right arrow stops at this month, so later months cannot be
     * selected.
     */
    private int todayYear;
    private int todayMonth;

    public static StatisticsMonthFrag newInstance() {
        StatisticsMonthFrag frag = new StatisticsMonthFrag();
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
                // The year and month labels come from the current selection, not from the tapped
                // entry. The four numbers are the entry's own fields, whereas the year view shows
                // the AVG fields.
                tvYear.setText(String.valueOf(curSelectYear) + "年");
                tvMonth.setText(String.valueOf(curSelectMonth) + "月");
                tvHealth.setText(String.valueOf(entity.healthIndex));
                tvStep.setText(String.valueOf(entity.stepNumber));
                tvCal.setText(String.valueOf(entity.calorie));
                tvLose.setText(String.valueOf(entity.fatBurningEfficiency));
            }

            @Override
            public void emptyClick() {
                selectView.setVisibility(View.GONE);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so tvTitle and statisticsView exist when initData updates them.
        initData();
    }

    private void initData() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        curSelectYear = calendar.get(Calendar.YEAR);
        todayYear = curSelectYear;
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; for example, a raw value of 2
        // becomes month 3.
        curSelectMonth = calendar.get(Calendar.MONTH) + 1;
        todayMonth = curSelectMonth;
        setSelect();
        doRequestGetData();
    }

    private void setSelect() {
        String des = String.format(getString(R.string.history_chart_month_day), String.valueOf(curSelectYear), String.valueOf(curSelectMonth));
        tvTitle.setText(des);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left: {
                // January 2019 is the earliest month the left arrow can reach; further clicks do
                // nothing.
                if (curSelectYear == 2019 && curSelectMonth == 1)
                    return;
                // The month wraps across the year boundary; for example, 2020-01 goes back to
                // 2019-12.
                if (curSelectMonth == 1) {
                    curSelectMonth = 12;
                    curSelectYear--;
                } else {
                    curSelectMonth--;
                }
                setSelect();
                doRequestGetData();
            }
            break;
            case R.id.iv_right: {
                // Clicks are ignored once the selection equals the month captured in initData.
                if (curSelectYear == todayYear && curSelectMonth == todayMonth)
                    return;
                // Example: 2019-12 moves forward to 2020-01.
                if (curSelectMonth == 12) {
                    curSelectMonth = 1;
                    curSelectYear++;
                } else {
                    curSelectMonth++;
                }
                setSelect();
                doRequestGetData();
            }
            break;
        }
    }

    /**
     * Sends year and month as Integer values, with no paging. The open detail panel is not hidden
     * by a new request.
     */
    public void doRequestGetData() {
        Map<String, Object> params = new HashMap<>();
        params.put("year", curSelectYear);
        params.put("month", curSelectMonth);


        OkHttpManager.getInstance().getByAsyn(HttpConstants.SPORT_STATISTIC_URL, params, new OkHttpManager.OkHttpCallback() {
            public void onSuccess(Call call, String response) {
                try {
                    Log.d(TAG, "register callback" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    String errDesc = jsonObject.optString("errDesc");
                    int ret = jsonObject.optInt("ret");
                    // On success, "errDesc" carries the JSON array of entries for the selected
                    // month; a reply for a month no longer selected is dropped.
                    if (!params.get("year").equals(curSelectYear) || !params.get("month").equals(curSelectMonth)) return;
                    if (ret == HttpConstants.serverRequestOK) {
                        Gson gson = new Gson();
                        List<StatisticsEntity> datas = gson.fromJson(errDesc, new TypeToken<List<StatisticsEntity>>() {
                        }.getType());
                        // setData receives even an empty list. Any other "ret" value only shows
                        // "errDesc" and leaves the chart unchanged.
                        setData(datas);
                    } else {
                        ToastUtil.showShortToast(errDesc);
                    }
                } catch (Exception e) {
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
        // A null list skips the update, so the chart keeps the previously shown month.
        if (datas != null) {
            // The summary is computed now and captured in a final local for the delayed runnable.
            final StatisticsParseEntity entity = DataUtil.parseStatisticsMonthData(datas);
            // The chart update runs 1500 ms later through a Handler, in the month layout.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    statisticsView.setData(datas, StatisticsView.CHAR_TYPE_MONTH, entity);
                }
            }, 1500);

        }
    }
}
