/*
 * Shows one day's record: a health score, step, calorie and xiaolv figures, body measures from the
 * stored user, an activity pie chart, per-hour missBeat plus prematureBeat counts and an rmssd
 * curve. initData reads the "time" and "id" extras and, for a positive id, fetches the record. A
 * record flagged isUpdate == 1 is re-parsed from its ec data by EcgParseManager, whose callback
 * draws the result and uploads it again. Other records are drawn straight from the server fields,
 * and both paths meet in setData. The top-bar icon deletes the record, posts UpdateNotiEvent and
 * finishes with result 101.
 */
package com.jalroto.underwear.ui.index;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alberia.bleinteraction.utils.LogUtil;
import com.jalroto.underwear.R;
import com.jalroto.underwear.constants.HttpConstants;
import com.jalroto.underwear.entity.DetailEntity;
import com.jalroto.underwear.entity.EcgResultEntity;
import com.jalroto.underwear.entity.OtherStrEntity;
import com.jalroto.underwear.entity.UpdateNotiEvent;
import com.jalroto.underwear.entity.UserInfoEntity;
import com.jalroto.underwear.request.OkHttpManager;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.utils.DataUtil;
import com.jalroto.underwear.utils.DateFormatUtils;
import com.jalroto.underwear.utils.DateUtil;
import com.jalroto.underwear.utils.EcgParseManager;
import com.jalroto.underwear.utils.ToastUtil;
import com.jalroto.underwear.utils.UserUtil;
import com.jalroto.underwear.view.BMIView;
import com.jalroto.underwear.view.CirclePercentView;
import com.jalroto.underwear.view.EcgExceptionView;
import com.jalroto.underwear.view.HRView;
import com.jalroto.underwear.view.LoadingPager;
import com.jalroto.underwear.view.SelectPicPopupWindow;
import com.jalroto.underwear.view.TopbarView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class StatisticsDetailAct extends BaseAct {

    public final String TAG = StatisticsDetailAct.class.getSimpleName();

    private CirclePercentView circlePercentView;
    private HRView hrView;
    private TextView tvStatus;
    private TextView tvStatusTips;
    private TextView tvStep;
    private TextView tvCal;
    private TextView tvXiao;
    private BMIView bmiView;
    private TextView tvTiZhi;
    private TextView tvBMI;
    private PieChart mPieChart;

    private TextView tvUserTun;
    private TextView tvBTun;
    private TextView tvUserYao;
    private TextView tvBYao;
    private TextView tvUserXiong;
    private TextView tvBXiong;
    private EcgExceptionView barChart;
    private TextView tvHRAvg;
    private TextView tvHRException;

    private SelectPicPopupWindow menuWindow;
    private EcgParseManager ecgParseManager;

    /**
     * Comes from the "id" extra and is 0 when absent, in which case no detail request is made,
     * though the delete popup still sends this value.
     */
    private int currentSatisticsId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_statistics_detail);
        initView();
        initData();
        // Created after initData has already started the async detail request, and that request's
        // onSuccess reaches ecgParseManager only once a response has arrived.
        ecgParseManager = new EcgParseManager(this, new EcgParseManager.ParseCallback() {
            @Override
            public void parseResult(EcgResultEntity resultEntity) {
                // Stops the loading view that doRequestGetDetail restarted before parsing, even
                // when parsing yields null and nothing is drawn.
                loadingPager.stopLoading();
                if (resultEntity != null){
                    setData(resultEntity);

                    // Sends the parsed figures back with isUpdate "0", the value that sends
                    // doRequestGetDetail down the setDataByService branch when the server returns
                    // it.
                    doRequestUploadToday(resultEntity);
                }
            }
        });
    }

    private void initView() {
        topbarView = findViewById(R.id.topbar);
        // The popup ignores the tapped position: any item deletes the current record and then
        // dismisses the popup.
        topbarView.setRightIcon(R.drawable.delete_lsxq, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow = new SelectPicPopupWindow(StatisticsDetailAct.this, new SelectPicPopupWindow.OnItemClickInteface() {

                    @Override
                    public void onitemClick(int position) {
                        doRequestDelDetail(currentSatisticsId);
                        menuWindow.dismiss();
                    }
                }, getString(R.string.del_record_label), "");
                //显示窗口
                menuWindow.showAtLocation((View) findViewById(R.id.main_layer), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        loadingPager = findViewById(R.id.loadingPager);
        circlePercentView = findViewById(R.id.status_view);
        tvStatus = findViewById(R.id.tv_status);
        tvStatusTips = findViewById(R.id.tv_status_tips);
        tvStep = findViewById(R.id.tv_step);
        tvCal = findViewById(R.id.tv_xiaohao);
        tvXiao = findViewById(R.id.tv_xiaolv);
        bmiView = findViewById(R.id.bmiview);
        tvBMI = findViewById(R.id.tv_bmi);
        tvTiZhi = findViewById(R.id.tv_tizhi);

        tvUserTun = findViewById(R.id.tv_tun_cur);
        tvBTun = findViewById(R.id.tv_tun_biao);
        tvUserYao = findViewById(R.id.tv_yao_cur);
        tvBYao = findViewById(R.id.tv_yao_biao);
        tvUserXiong = findViewById(R.id.tv_xiong_cur);
        tvBXiong = findViewById(R.id.tv_xiong_biao);

        tvHRAvg = findViewById(R.id.tv_avg);
        tvHRException = findViewById(R.id.tv_exception);
        barChart = findViewById(R.id.bar_chart);

        mPieChart = findViewById(R.id.pv_data);
        initCalChart();
        hrView = findViewById(R.id.hr_view);
    }

    /**
     * Sets the pie up once with percent values, a full disc with no hole, no slice labels, no
     * description and no rotation, and a vertical legend placed top-right outside the chart.
     * setPieChatData also hides the value text, so the percentages appear only through the legend,
     * which uses the PieEntry labels.
     */
    private void initCalChart() {
        mPieChart.setDrawCenterText(false);
        mPieChart.setNoDataText("暂无数据");
        mPieChart.setUsePercentValues(true);
        mPieChart.setRotationEnabled(false);
        mPieChart.setHoleRadius(0f);
        mPieChart.setDrawEntryLabels(false);
        mPieChart.setDrawHoleEnabled(false);
        mPieChart.setDrawRoundedSlices(false);
        mPieChart.setDrawSlicesUnderHole(false);
        Description description = mPieChart.getDescription();
        description.setEnabled(false);

        Legend legend = mPieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(0f);

        mPieChart.setEntryLabelColor(Color.WHITE);
        mPieChart.setEntryLabelTextSize(12f);
    }

    private void initData() {
        // The title is set only for a positive "time" extra, so a 0 or missing extra keeps the top
        // bar's default title.
        long sportTime = getIntent().getLongExtra("time", 0);
        if (sportTime > 0) {
            String title = DateFormatUtils.INSTANCE.getFormatTime(sportTime, "yyyy年MM月dd日");
            topbarView.setTitle(title);
        }
        loadUserInfo();

        currentSatisticsId = getIntent().getIntExtra("id", 0);
        if (currentSatisticsId > 0) {
            doRequestGetDetail(currentSatisticsId);
        }
    }

    /**
     * Fills the body section from the locally stored user, apart from the server record, and
     * leaves the section untouched when no user is stored.
     */
    private void loadUserInfo() {
        UserInfoEntity user = UserUtil.getUser(this);
        if (user != null) {
            float weight = user.weight;
            float height = user.height;

            // 体脂率
            if (user.bfr == 0) {
                // A bfr of 0 counts as not entered; any other value is a fraction shown times 100,
                // so 0.25 becomes "25.0%" through float concatenation.
                tvTiZhi.setText(getString(R.string.no_add));
                tvTiZhi.setTextColor(getResources().getColor(R.color.default_text_color_gray));
            } else {
                tvTiZhi.setText(user.bfr * 100 + "%");
                tvTiZhi.setTextColor(getResources().getColor(R.color.main_theme_color));
            }

            //bmi = 体重/(身高*身高)，没有身高体重时不算
            if (weight != 0 && height != 0) {
                float bmi = DataUtil.getFloatValue((float) (weight / Math.pow(height / 100.0f, 2)), 1);
                // Height is divided by 100 before it is squared, so weight 70 and height 175 give 70 /
                // 1.75² ≈ 22.857, which is passed to DataUtil.getFloatValue with 1 before it is
                // displayed and charted.
                tvBMI.setText(String.valueOf(bmi));
                bmiView.setData(bmi, user.bfr);
            }

            // 用户实测数据
            tvUserTun.setText(String.valueOf(user.hipline));
            // Each reference value is height times a fixed ratio, truncated by the int cast:
            // height 170 gives 96 (96.05) here, then 90 (90.95) and 62 (62.05) for the next two
            // pairs.
            tvBTun.setText(String.valueOf((int)(height * 0.565)));

            tvUserXiong.setText(String.valueOf(user.bust));
            tvBXiong.setText(String.valueOf((int)(height * 0.535)));

            tvUserYao.setText(String.valueOf(user.waistline));
            tvBYao.setText(String.valueOf((int)(height * 0.365)));
        }
    }

    /**
     * 用服务器返回的数据设置详情
     */
    private void setDataByService(DetailEntity detailEntity) {

        // Lets server records share setData with the parse path by wrapping the DetailEntity in an
        // EcgResultEntity; a null entity draws nothing.
        if (detailEntity != null) {
            EcgResultEntity resultEntity = new EcgResultEntity();
            resultEntity.setData(detailEntity);
            setData(resultEntity);
        }
    }

    /**
     * A score of 70 or more is green with the good tip, 50–69 is yellow and anything below 50,
     * negatives included, is red, so 69 is yellow and 70 green. The circle receives the raw value,
     * with no clamping here.
     */
    public void setStatusPerent(int percent) {
        // 设置健康百分比
        circlePercentView.setPercentage(percent);
        tvStatus.setText(String.valueOf(percent));
        int color;
        // >=70绿色，>=50 < 70黄色，<50红色
        if (percent >= 70) {
            color = getResources().getColor(R.color.common_green_color);
            tvStatusTips.setText(getString(R.string.index_health_good));
        } else if (percent >= 50 && percent < 70) {
            color = getResources().getColor(R.color.common_yellow_color);
            tvStatusTips.setText(getString(R.string.index_health_normal));
        } else {
            color = getResources().getColor(R.color.common_red_color);
            tvStatusTips.setText(getString(R.string.index_health_bad));
        }
        tvStatus.setTextColor(color);
        tvStatusTips.setTextColor(color);
    }

    /**
     * Shared renderer for the parse and server paths; both callers check basicEvent for null
     * first.
     */
    private void setData(EcgResultEntity basicEvent) {
        Log.e("zyz", "into offlineEvents=" + basicEvent.health);

        setStatusPerent(basicEvent.health);

        setMoodData(basicEvent.otherStrEntities,basicEvent.montionStartTime,basicEvent.montionEndTime,basicEvent.goodHour,basicEvent.normralHour,basicEvent.badHour);

        tvCal.setText(String.valueOf(basicEvent.cal));
        tvStep.setText(String.valueOf(basicEvent.step));
        // xiaolv is a fraction, and the int cast truncates, so 0.456 shows as "45%".
        tvXiao.setText((int)(basicEvent.xiaolv * 100) + "%");

        //饼图数据
        if (basicEvent.sportStatus != null && basicEvent.sportStatus.size() == 4) {

            // Runs only for exactly four sportStatus values, which keep their fixed order and pair
            // with blue, green, yellow and red in setPieChatData; any other size leaves the
            // earlier pie or the no-data text. Each value goes through DateUtil.getPercentNum, and
            // its label is that number plus "%".
            ArrayList<PieEntry> arrayList = new ArrayList<>();
            float xiuxian = DateUtil.getPercentNum(basicEvent.sportStatus.get(0).floatValue());
            float qingsong = DateUtil.getPercentNum(basicEvent.sportStatus.get(1).floatValue());
            float zhongdeng = DateUtil.getPercentNum(basicEvent.sportStatus.get(2).floatValue());
            float gaoqiang = DateUtil.getPercentNum(basicEvent.sportStatus.get(3).floatValue());
            arrayList.add(new PieEntry(xiuxian, "" + xiuxian + "%"));
            arrayList.add(new PieEntry(qingsong, "" + qingsong + "%"));
            arrayList.add(new PieEntry(zhongdeng, "" + zhongdeng + "%"));
            arrayList.add(new PieEntry(gaoqiang, "" + gaoqiang + "%"));
            setPieChatData(arrayList);
        }

        tvHRAvg.setText(String.valueOf(basicEvent.hrAVG));
        // The exception count is totalLeaBeat plus totalPreBeat for the whole record.
        int badHRNumber = basicEvent.totalLeaBeat + basicEvent.totalPreBeat;
        tvHRException.setText(String.valueOf(badHRNumber));

        if (basicEvent.otherStrEntities != null && basicEvent.otherStrEntities.size() > 0) {
            // The chart maximum starts at 10 and rises only when a single entry or an hour's
            // summed count is larger.
            int maxValue = 10;
            Map<Integer, Integer> map = new HashMap<>();
            for (OtherStrEntity info : basicEvent.otherStrEntities) {
                try {
                    // timestamp is in seconds, so it is turned into milliseconds and grouped by
                    // hour of day in the device's default time zone. For example, entries at 14:05
                    // with 2+4 and at 14:40 with 3+4 give the map {14: 13} and maxValue 13, while
                    // a lone entry totalling 3 leaves maxValue at 10.
                    long time = info.timestamp * 1000L;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(time);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int total = info.missBeat + info.prematureBeat;
                    if (total > maxValue) {
                        maxValue = total;
                    }
                    if (map.containsKey(hour)) {
                        int temp = map.get(hour);
                        temp += total;
                        if (temp > maxValue) {
                            maxValue = temp;
                        }
                        map.put(hour, temp);
                    } else {
                        map.put(hour, total);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Hours with no entries are simply absent from the map passed to the chart.
            barChart.setData(map, maxValue);
        }
    }

    /**
     * Colours follow entry order, so the fourth entry is always red. Value text is hidden, and
     * highlightValues(null) clears any earlier selection before the redraw; exceptions are only
     * printed.
     */
    public void setPieChatData(ArrayList<PieEntry> arrayList) {
        try {
            PieDataSet dataSet = new PieDataSet(arrayList, "");
            dataSet.setSliceSpace(0f);
            dataSet.setSelectionShift(2f);
            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(getResources().getColor(R.color.common_blue_color));
            colors.add(getResources().getColor(R.color.common_green_color));
            colors.add(getResources().getColor(R.color.common_yellow_color));
            colors.add(getResources().getColor(R.color.common_red_color));
            dataSet.setColors(colors);
            PieData data = new PieData(dataSet);
            data.setDrawValues(false);
            mPieChart.setData(data);
            mPieChart.highlightValues(null);
            mPieChart.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 情绪压力信息
     */
    private void setMoodData(List<OtherStrEntity> infoEntities, long montionStartTime,long montionEndTime,float goodHour,float normalHour,float badHour) {
        // Entries go into a TreeMap keyed by raw timestamp, so the view gets them in ascending
        // time order, and two entries with the same timestamp keep only the later rmssd. A null or
        // empty list leaves hrView untouched.
        if (infoEntities != null && infoEntities.size() > 0) {
            TreeMap<Long, Integer> infoMap = new TreeMap<>();
            for (OtherStrEntity info : infoEntities) {
                try {
                    long time = info.timestamp;
                    int value = info.rmssd;
                    infoMap.put(time, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            hrView.setData(infoMap, montionStartTime,montionEndTime,goodHour,normalHour,badHour);
        }
    }

    /**
     * 请求运动-详情
     */
    private void doRequestGetDetail(int id) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The record id fills the placeholder in SPORT_DETAIL_URL; doRequestDelDetail sends a
        // DELETE to the same URL.
        String url = String.format(HttpConstants.SPORT_DETAIL_URL, String.valueOf(id));
        loadingPager.startLoading();
        OkHttpManager.getInstance().getByAsyn(url, params, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    Log.d(TAG, response);
                    loadingPager.stopLoading();
                    JSONObject res = new JSONObject(response);

                    String desc = res.optString("errDesc");
                    // On success errDesc carries the record as JSON; otherwise it carries the
                    // message shown in the toast below.
                    if (res.optInt("ret") == HttpConstants.serverRequestOK) {
                        Gson gson = new Gson();
                        DetailEntity detailEntity = gson.fromJson(desc, new TypeToken<DetailEntity>() {
                        }.getType());

                        if (detailEntity != null) {
                            // Restarts the loading view, which was just stopped, and hands the ec
                            // data to the parser; the ParseCallback set in onCreate stops it again
                            // and draws the result.
                            if (detailEntity.isUpdate == 1){
                                loadingPager.startLoading();
                                ecgParseManager.parseECGData(detailEntity.ec);
                            }else{
                                setDataByService(detailEntity);
                            }
                        }
                    } else {
                        ToastUtil.showShortToast(desc);
                    }
                } catch (Exception e) {
                    // A malformed response or a failure while drawing stops the loading view and
                    // shows the default error message.
                    loadingPager.stopLoading();
                    e.printStackTrace();
                    ToastUtil.showShortToast(getString(R.string.default_error_msg));
                }
            }

            @Override
            public void onFailure(IOException e) {
                loadingPager.stopLoading();
                LogUtil.i(TAG, "onError:" + e);
                ToastUtil.showShortToast(getString(R.string.default_error_msg));
            }
        });
    }

    /**
     * 删除每日运动
     */
    private void doRequestDelDetail(int id) {
        Map<String, Object> params = new HashMap<String, Object>();
        String url = String.format(HttpConstants.SPORT_DETAIL_URL, String.valueOf(id));
        // The errDesc message is toasted whether or not the deletion succeeded.
        OkHttpManager.getInstance().deleteByAsyn(url, params, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    Log.d(TAG, response);
                    JSONObject res = new JSONObject(response);
                    int ret = res.optInt("ret");
                    String desc = res.optString("errDesc");
                    ToastUtil.showShortToast(desc);
                    if (ret == HttpConstants.serverRequestOK) {
                        // The event makes StatisticsAct refresh both fragments, and 101 is
                        // returned to a caller that started this screen for a result before finish
                        // closes it.
                        UpdateNotiEvent event = new UpdateNotiEvent();
                        EventBus.getDefault().post(event);
                        setResult(101);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShortToast(getString(R.string.default_error_msg));
                }
            }

            @Override
            public void onFailure(IOException e) {
                loadingPager.stopLoading();
                LogUtil.i(TAG, "onError:" + e);
                ToastUtil.showShortToast(getString(R.string.default_error_msg));
            }
        });
    }

    /**
     * Posts the parsed figures to SPORT_ADD_URL and is called only from the parse callback. The
     * response is only logged, while a network failure shows the default error.
     */
    private void doRequestUploadToday(EcgResultEntity basicEvent) {
        Map<String, Object> params = new HashMap<String, Object>();
        // montionStartTime is in seconds, and all the date fields below come from this millisecond
        // value in the device's default time zone.
        long timestamp = basicEvent.montionStartTime * 1000L;
        // 传运动开始时间
        params.put("timestamp", timestamp);
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        date.setTime(timestamp);
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, so March reads 2 and is sent as 3; the quarter is worked
        // out from this 1-based month.
        int month = calendar.get(Calendar.MONTH) + 1;
        params.put("year", calendar.get(Calendar.YEAR));
        params.put("month", month);
        params.put("day", calendar.get(Calendar.DAY_OF_MONTH));
        params.put("quarter", DateUtil.getQuater(month));
        // WEEK_OF_YEAR depends on the default locale's first day of the week, so the same date can
        // yield different week numbers on different devices.
        params.put("week", calendar.get(Calendar.WEEK_OF_YEAR));
        params.put("healthIndex", basicEvent.health);
        params.put("stepNumber", basicEvent.step);
        params.put("calorie", basicEvent.cal);
        params.put("fatBurningEfficiency", basicEvent.xiaolv);
        params.put("sportdateFormat", DateFormatUtils.INSTANCE.getFormatTime(date, "yyyy-MM-dd"));

        params.put("ahr", basicEvent.hrAVG);
        params.put("preBeat", basicEvent.totalPreBeat);
        params.put("leaBeat", basicEvent.totalLeaBeat);

        // Sent as the string "0", unlike the numeric 1 that doRequestGetDetail checks for records
        // that still need parsing.
        params.put("isUpdate", "0");
        // As in the pie chart, activityIntensity is sent only for exactly four values; otherwise
        // it, like a null otherStr, is sent as an empty string rather than left out.
        if (basicEvent.sportStatus != null && basicEvent.sportStatus.size() == 4) {
            params.put("activityIntensity", new Gson().toJson(basicEvent.sportStatus));
        } else {
            params.put("activityIntensity", "");
        }
        if (basicEvent.otherStrEntities != null) {
            params.put("otherStr", new Gson().toJson(basicEvent.otherStrEntities));
        } else {
            params.put("otherStr", "");
        }
        OkHttpManager.getInstance().postByAsyn(HttpConstants.SPORT_ADD_URL, params, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    Log.d(TAG, response);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShortToast(getString(R.string.default_error_msg));
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.i(TAG, "onError:" + e);
                ToastUtil.showShortToast(getString(R.string.default_error_msg));
            }
        });
    }

}
