/*
 * Fragment showing a calorie summary: burned calories, steps, an efficiency percentage and a
 * four-slice pie chart. onCreateView builds the views once and initPieChart styles the chart.
 * setData then fills them and hands the slices to setPieChatData, but only on its first call,
 * because hasLoadData stays true for the fragment's life.
 */
package com.jalroto.underwear.ui.index;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalroto.underwear.R;
import com.jalroto.underwear.ui.main.IndexBaseFrag;
import com.jalroto.underwear.utils.DateUtil;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

public class CalFrag extends IndexBaseFrag {

    /**
     * Set by the first setData call and never cleared, so later calls with new figures are
     * ignored.
     */
    private boolean hasLoadData = false;

    public static CalFrag newInstance() {
        return new CalFrag();
    }

    private View mRootView;
    private View noDataView;
    private View mainView;
    private TextView tvStep;
    private TextView tvCal;
    private TextView tvXiaoLv;
    private PieChart mPieChart;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the cached view keeps the filled-in data when the fragment's view is
        // recreated. It is inflated without a parent, so the container's layout params are not
        // applied.
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.f_index_cal, null);
        initView(mRootView);
        return mRootView;
    }

    private void initView(View mRootView) {
        noDataView = mRootView.findViewById(R.id.cal_no_layer);
        mainView = mRootView.findViewById(R.id.cal_main_layer);
        tvStep = mRootView.findViewById(R.id.tv_step);
        tvCal = mRootView.findViewById(R.id.tv_xiaohao);
        tvXiaoLv = mRootView.findViewById(R.id.tv_xiaolv);
        mPieChart = mRootView.findViewById(R.id.pv_data);
        initPieChart();
    }

    private void initPieChart() {
        mPieChart.setDrawCenterText(false);
        mPieChart.setUsePercentValues(true);
        mPieChart.setNoDataText("暂无数据");
        mPieChart.setRotationEnabled(false);
        mPieChart.setHoleRadius(0);
        mPieChart.setDrawEntryLabels(false); // draw pie labels
        mPieChart.setDrawHoleEnabled(false); // draw center hole
        mPieChart.setDrawRoundedSlices(false);
        mPieChart.setDrawSlicesUnderHole(false);

        Description description = mPieChart.getDescription();
        description.setEnabled(false);

        //Legend setup
        Legend legend = mPieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setXEntrySpace(7);
        legend.setYEntrySpace(0);
        legend.setYOffset(0);

        mPieChart.setEntryLabelColor(Color.WHITE);
        mPieChart.setEntryLabelTextSize(12);
    }

    /**
     * Colours are applied to entries in list order, so the entries setData builds get blue, green,
     * yellow and red in turn. Values and entry labels are switched off, so the "%" labels appear
     * only in the legend. getResources needs the fragment attached; any exception is printed and
     * the chart keeps its previous state.
     */
    public void setPieChatData(ArrayList<PieEntry> pieEntrys) {
        try {
            PieDataSet dataset = new PieDataSet(pieEntrys, "");
            dataset.setSliceSpace(0);
            dataset.setSelectionShift(2);
            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(getResources().getColor(R.color.common_blue_color));
            colors.add(getResources().getColor(R.color.common_green_color));
            colors.add(getResources().getColor(R.color.common_yellow_color));
            colors.add(getResources().getColor(R.color.common_red_color));
            dataset.setColors(colors);

            PieData data = new PieData(dataset);
            data.setDrawValues(false);
            mPieChart.setData(data);
            // Clearing highlights stops a previously selected slice from staying pushed out by the
            // selection shift set above.
            mPieChart.highlightValues(null);
            mPieChart.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Precondition: onCreateView must have run, since the view fields are read without null
     * checks.
     */
    public void setData(float cal, int step, float xiaolv, List<Float> pieData) {
        if (!hasLoadData) {
            hasLoadData = true;
            noDataView.setVisibility(View.GONE);
            mainView.setVisibility(View.VISIBLE);

            tvCal.setText(String.valueOf(DateUtil.setUnitsFloatValue(cal, 1)));
            tvStep.setText(String.valueOf(step));
            // The cast truncates: xiaolv 0.876 gives 87.6, shown as "87%".
            tvXiaoLv.setText((int) (xiaolv * 100) + "%");
            // The pie is filled only for exactly four fractions. Any other size, or null, leaves
            // the chart on its no-data text while the numbers still show.
            if (pieData != null && pieData.size() == 4) {
                ArrayList<PieEntry> pieEntrys = new ArrayList<>();
                float xiuxian = pieData.get(0) * 100;
                float qingsong = pieData.get(1) * 100;
                float zhongdeng = pieData.get(2) * 100;
                float gaoqiang = pieData.get(3) * 100;
                // Each fraction is scaled to a percentage for both value and label, e.g. 0.25
                // becomes 25.0 with label "25.0%".
                pieEntrys.add(new PieEntry(xiuxian, xiuxian+"%"));
                pieEntrys.add(new PieEntry(qingsong, qingsong+"%"));
                pieEntrys.add(new PieEntry(zhongdeng, zhongdeng+"%"));
                pieEntrys.add(new PieEntry(gaoqiang, gaoqiang+"%"));
                setPieChatData(pieEntrys);
            }
        }
    }
}
