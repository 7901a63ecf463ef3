/*
 * Home screen fragment that shows a daily health score and four detail tabs, combining two data
 * sources: today's record fetched from the server, and offline records pulled from the Bluetooth
 * device through EventBus events. Both paths end in setData. It shows either source alone, or
 * starts a background fusion of both into totalEntitiy. It then fills the score ring and mood tab,
 * and posts the result back to the server when the device contributed values the server lacks.
 * Connection events close the search prompts, which start with a 10-second handler timeout, and
 * trigger a device update check at most once. initView runs from onCreateView before initData runs
 * from onActivityCreated, because initData and its callbacks write into the views and tab
 * fragments initView creates.
 */
package com.jalroto.underwear.ui.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alberia.bleinteraction.bean.MessageEvent;
import com.alberia.bleinteraction.bean.OfflineEvent;
import com.alberia.bleinteraction.proxy.Ble;
import com.alberia.bleinteraction.proxy.BleConnectionProxy;
import com.alberia.bleinteraction.proxy.BleUtil;
import com.alberia.bleinteraction.utils.LogUtil;
import com.jalroto.underwear.R;
import com.jalroto.underwear.constants.CommonConstants;
import com.jalroto.underwear.constants.HttpConstants;
import com.jalroto.underwear.entity.DetailEntity;
import com.jalroto.underwear.entity.EcgResultEntity;
import com.jalroto.underwear.request.OkHttpManager;
import com.jalroto.underwear.ui.base.BaseFrag;
import com.jalroto.underwear.ui.index.BleDeviceActivity;
import com.jalroto.underwear.ui.index.CalFrag;
import com.jalroto.underwear.ui.index.EcgFrag;
import com.jalroto.underwear.ui.index.IndexStatusFrag;
import com.jalroto.underwear.ui.index.MoodFrag;
import com.jalroto.underwear.ui.index.StatisticsAct;
import com.jalroto.underwear.ui.me.EditUserInfoAct;
import com.jalroto.underwear.utils.CommonUtil;
import com.jalroto.underwear.utils.DateFormatUtils;
import com.jalroto.underwear.utils.DateUtil;
import com.jalroto.underwear.utils.EcgParseManager;
import com.jalroto.underwear.utils.ToastUtil;
import com.jalroto.underwear.view.CirclePercentView;
import com.jalroto.underwear.view.TopbarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 首页
 */
public class IndexFrag extends BaseFrag implements View.OnClickListener {
    /**
     * Tag for the logged server responses and the destroy message.
     */
    public final String TAG = IndexFrag.class.getSimpleName();
    private TopbarView topbarView;
    private CirclePercentView circlePercentView;
    private TextView tvStatus;
    private TextView tvStatusTips;
    private ImageView ivConnect;
    private ViewPager mViewPager;
    /**
     * Tab fragments in pager order: 0 mood, 1 cal, 2 ecg, 3 status; switchTab and onClick rely on
     * these same positions.
     */
    private List<IndexBaseFrag> fragments = new ArrayList<>();


    private MoodFrag moodFrag;
    private CalFrag calFrag;
    private EcgFrag ecgFrag;
    private IndexStatusFrag statusFrag;
    private View motionLine; // 运动
    private View calLine;//消耗
    private View ecgLine; //心电
    private View statusLine;
    private ImageView ivMore;

    ///// 蓝牙搜索对话框
    private Dialog howSearchDialog;
    private Dialog searchDialog;

    /**
     * Created in initData; it parses the server ECG string back into todayEntity through its
     * callback, and also parses and fuses the offline device records.
     */
    private EcgParseManager ecgParseManager;

    /**
     * Set on the first complete offline transfer so device data is parsed into bleEntity only once
     * per fragment, even if more complete transfers arrive later.
     */
    private boolean hasLoadData = false;
    /**
     * True only when totalEntitiy holds device-only data, or a fusion the parser reports as
     * different; doRequestUploadToday does nothing while it is false.
     */
    private boolean hasNeedToUploadData =false; ////保存最终数据到服务器


    /**
     * Receives only message 1, posted with a delay by showSearchDialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message fires ten seconds after it is posted, possibly after the fragment is
            // detached or the activity is closing; building a dialog then needs a live activity,
            // so it returns.
            if (getActivity() == null || !isAdded() || getActivity().isFinishing()) return;
            // The prompt is swapped for the how-to-search guide only if it is still open, meaning
            // no connection came and the user did not press either button.
            if (searchDialog != null && searchDialog.isShowing()) {
                searchDialog.dismiss();
                /// 显示手环搜索注意事项 对话框
                showBleDialog();

            }

        }
    };

    public static IndexFrag newInstance() {
        IndexFrag fragment = new IndexFrag();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; initView wires every view before the tree is returned.
        View v = inflater.inflate(R.layout.f_index, null);
        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits for the host activity, because initData builds dialogs and the parser from
        // getActivity/getContext.
        initData();
    }


    /**
     * Guards the device update check in onMessageEvent so it runs at most once per fragment
     * instance.
     */
    private boolean hasCheck = false;

    /**
     * Registers this fragment as the click listener for the four tab headers and the more icon,
     * then builds the pager; every view field used by later callbacks is assigned here.
     */
    private void initView(View view) {
        topbarView = view.findViewById(R.id.topbar);
        circlePercentView = view.findViewById(R.id.status_view);
        tvStatus = view.findViewById(R.id.tv_status);
        tvStatusTips = view.findViewById(R.id.tv_status_tips);
        ivConnect = view.findViewById(R.id.iv_connect);
        view.findViewById(R.id.motion_layer).setOnClickListener(this);
        motionLine = view.findViewById(R.id.motion_line);

        view.findViewById(R.id.cal_layer).setOnClickListener(this);
        calLine = view.findViewById(R.id.cal_line);
        view.findViewById(R.id.ecg_layer).setOnClickListener(this);
        ecgLine = view.findViewById(R.id.ecg_line);

        view.findViewById(R.id.status_layer).setOnClickListener(this);
        statusLine = view.findViewById(R.id.status_line);
        mViewPager = view.findViewById(R.id.viewPager);
        ivMore = view.findViewById(R.id.iv_more);
        ivMore.setOnClickListener(this);
        initViewPager();

    }

    private void initData() {
        // Registration comes first so device events reach onOfflineEvent and onMessageEvent; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        topbarView.setLeftIcon(R.drawable.home_tongji, this);
        topbarView.setRightIcon(R.drawable.home_neiyi, this);
        // If no device is connected yet, the search prompt opens before today's server record is
        // requested.
        if (!BleConnectionProxy.getInstance().ismIsConnected())
            showSearchDialog();

        // Callback for parseECGData: a non-null result replaces todayEntity and reruns setData, so
        // the server record goes through setData again once its ECG string is parsed.
        ecgParseManager = new EcgParseManager(getActivity(), new EcgParseManager.ParseCallback() {
            @Override
            public void parseResult(EcgResultEntity entity) {
                if (entity != null) {
                    todayEntity = entity;
                    setData();
                }
            }
        });
        doRequestGetToday();

    }

    /**
     * Offline records received so far; cleared on disconnect, and read both by parseOffline and by
     * the background fusion.
     */
    private List<OfflineEvent> offlineEvents = new ArrayList<>();
    /**
     * Device-side result; todayEntity is the server-side result, and totalEntitiy is whichever of
     * the two, or their fusion, is currently shown and uploaded.
     */
    private EcgResultEntity bleEntity;
    private EcgResultEntity todayEntity;
    private EcgResultEntity totalEntitiy;


    /**
     * Tab instances are created once and kept in fragments, so the pager always gets these same
     * objects and this class can call setData on them directly.
     */
    private void initViewPager() {

        moodFrag = MoodFrag.newInstance();
        fragments.add(moodFrag);
        calFrag = CalFrag.newInstance();
        fragments.add(calFrag);
        ecgFrag = EcgFrag.newInstance();
        fragments.add(ecgFrag);
        statusFrag = IndexStatusFrag.newInstance();
        fragments.add(statusFrag);

        TabPageAdapter tabPageAdapter = new TabPageAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(tabPageAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping moves the header underline the same way a header tap does.
                switchTab(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Only the selected position's underline is visible, and the more icon belongs to the status
     * tab alone. Example: position 2 shows ecgLine and hides the other three lines and the icon.
     */
    private void switchTab(int position) {
        motionLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        calLine.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        ecgLine.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
        statusLine.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
        ivMore.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Adapter over the same list the outer class fills; getCount follows its size, so adding a tab
     * means adding it there and extending switchTab.
     */
    public class TabPageAdapter extends FragmentPagerAdapter {
        private List<IndexBaseFrag> fragments;

        public TabPageAdapter(FragmentManager fm, List<IndexBaseFrag> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * 显示手环搜索注意事项 对话框
     */
    private void showBleDialog() {

        // A new dialog is built on every call and stored in the field so onMessageEvent can close
        // it when the device connects.
        howSearchDialog = new Dialog(getContext());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.v_index_dialog, null);
        view.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                howSearchDialog.dismiss();
            }
        });

        howSearchDialog.setContentView(view);
        howSearchDialog.setCancelable(true);
        howSearchDialog.setCanceledOnTouchOutside(true);
        howSearchDialog.show();

        // The width is set on the window after show(): screen width minus the px value dip2px
        // gives for 40.
        WindowManager.LayoutParams params = howSearchDialog.getWindow().getAttributes();
        params.width = CommonUtil.getScreenWidth(getActivity()) - CommonUtil.dip2px(getActivity(), 40);
        howSearchDialog.getWindow().setAttributes(params);
    }


    private void showUpdateDialog() {


        // Held in a final local so the button listener can dismiss it; no field keeps it, so
        // nothing else can close it.
        final Dialog dialog = new Dialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.v_index_update_dialog, null);
        view.findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = CommonUtil.getScreenWidth(getActivity()) - CommonUtil.dip2px(getActivity(), 40);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 显示提示搜索对话框
     */
    private void showSearchDialog() {
        // Message 1 is queued before the prompt appears; both buttons remove it so the guide
        // cannot pop up after the user has already chosen.
        handler.sendEmptyMessageDelayed(1, 10 * 1000); ///10秒查询不到设备，则需要引导搜索
        searchDialog = new Dialog(getContext());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.v_index_search_d, null);
        view.findViewById(R.id.tv_goto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going to search closes the prompt and opens the guide at once, instead of
                // waiting for the timeout.
                searchDialog.dismiss();
                /// 显示手环搜索 对话框
                showBleDialog();
                if (handler.hasMessages(1))
                    handler.removeMessages(1);
            }
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog.dismiss();
                if (handler.hasMessages(1))
                    handler.removeMessages(1);
            }
        });

        searchDialog.setContentView(view);
        searchDialog.setCancelable(true);
        searchDialog.setCanceledOnTouchOutside(true);
        searchDialog.show();

        WindowManager.LayoutParams params = searchDialog.getWindow().getAttributes();
        params.width = CommonUtil.getScreenWidth(getActivity()) - CommonUtil.dip2px(getActivity(), 40);
        searchDialog.getWindow().setAttributes(params);
    }


    /**
     * 健康状态
     */
    public void setStatusPerent(int percent) {
        // Called from setData, the fusion task and setDataByService; the number text shows the raw
        // value.
        circlePercentView.setPercentage(percent);
        tvStatus.setText(percent + "");
        int color;
        // Bands: 70 or more is green/good, 50 to 69 is yellow/normal, anything lower, including
        // negatives, is red/bad. Example: 65 fails the first test and passes the second, so it
        // shows yellow.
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

    @Override
    public void onClick(View view) {
        // Header taps mirror pager switching; the cal and ecg taps also push the current
        // totalEntitiy into their tab, because setData fills only the mood tab.
        int id = view.getId();
        if (id == R.id.motion_layer) {
            ivMore.setVisibility(View.GONE);
            switchTab(0);
            mViewPager.setCurrentItem(0);

        } else if (id == R.id.cal_layer) {
            ivMore.setVisibility(View.GONE);
            switchTab(1);
            mViewPager.setCurrentItem(1);
            ////初始化
            if (calFrag != null && totalEntitiy != null)
                calFrag.setData(totalEntitiy.cal, totalEntitiy.step, totalEntitiy.xiaolv, totalEntitiy.sportStatus);


        } else if (id == R.id.ecg_layer) {
            ivMore.setVisibility(View.GONE);
            switchTab(2);
            mViewPager.setCurrentItem(2);

            /////初始化
            if (ecgFrag != null && totalEntitiy != null) {
                // The count passed on is totalLeaBeat plus totalPreBeat; for example, 3 and 2 give
                // 5.
                int total = totalEntitiy.totalLeaBeat + totalEntitiy.totalPreBeat;
                ecgFrag.setData(totalEntitiy.hrAVG, total, totalEntitiy.otherStrEntities);

            }


        } else if (id == R.id.status_layer) {
            ivMore.setVisibility(View.VISIBLE);
            switchTab(3);
            mViewPager.setCurrentItem(3);


        } else if (id == R.id.left_layer) {
            // The top bar icons registered in initData also report here; the left one opens
            // statistics.
            startActivity(new Intent(getActivity(), StatisticsAct.class));

        } else if (id == R.id.right_layer) {
            // The device screen opens only when Bluetooth is on; otherwise an error toast is
            // shown.
            if (BleUtil.checkBluetoothiSOpen(getActivity()))
                startActivity(BleDeviceActivity.createIntent(getActivity()));
            else
                ToastUtil.showShortToast(getString(R.string.err_ble_open_msg));

        } else if (id == R.id.iv_more) {
            // Request code 1 is matched in onActivityResult.
            startActivityForResult(new Intent(getActivity(), EditUserInfoAct.class), 1);


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with request code 1, including a cancel, reloads the user info on the status
        // tab.
        if (requestCode == 1) {
            if (statusFrag != null)
                statusFrag.loadUserInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOfflineEvent(OfflineEvent event) {
        // Records arrive one event at a time on the main thread; the transfer is treated as
        // complete when event.id equals event.all.
        offlineEvents.add(event);
        if (event.id == event.all) {
            ///// 解析数据
            if (!hasLoadData) {
                hasLoadData = true;
                // Only the first complete transfer is parsed; setData then shows device-only data,
                // or starts fusion if the server record has already arrived.
                bleEntity = ecgParseManager.parseOffline(offlineEvents, true);
                setData();
            }

            ////主动检测设备
            CommonConstants.IS_CHECK_WIFI_INFO = true;
            Ble.connectionProxy().getOfflineOrder().queryWifi();

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.messageType) {
            case msgType_Connect:
                // A value of 1 shows the icon and closes any open prompt or guide, so a pending
                // timeout finds nothing showing. A value of 0 drops partial offline records and
                // warns the user.
                if (event.singleValue == 1) {
                    ivConnect.setVisibility(View.VISIBLE);
                    if (searchDialog != null)
                        searchDialog.dismiss();
                    if (howSearchDialog != null)
                        howSearchDialog.dismiss();
                } else if (event.singleValue == 0) {
                    offlineEvents.clear();
                    ivConnect.setVisibility(View.GONE);
                    ToastUtil.showShortToast(getString(R.string.ble_disconnect));
                }
                break;
            case msgType_DEVICE_INFO:
                // Runs only while connected and only once; the cast requires the hosting activity
                // to be MainAct.
                if (Ble.connectionProxy().ismIsConnected() && !hasCheck) {
                    hasCheck = true;
                    ((MainAct) getContext()).checkDeviceUpdate();
                }

                break;

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "IndexFrag destroy");
        // Pairs with the register in initData; without it, events would keep reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }


    public void setData() {
        // When both sources exist, fusion runs in the background and returns here; showing and
        // uploading happen in onPostExecute. Server-only data is shown without upload, and
        // device-only data is shown and uploaded. With neither, totalEntitiy and the flag keep
        // their earlier values.
        if (todayEntity != null && bleEntity != null) {
            new DealAllDataAsyncTask().execute();
            return;

        } else if (todayEntity != null) {
            hasNeedToUploadData =false;
            totalEntitiy = todayEntity;

        } else if (bleEntity != null) {
            totalEntitiy = bleEntity;
            hasNeedToUploadData = true;

        }

        if (moodFrag != null && totalEntitiy != null) {
            setStatusPerent(totalEntitiy.health);
            moodFrag.setData(totalEntitiy.otherStrEntities, totalEntitiy.montionStartTime, totalEntitiy.montionEndTime,
                    totalEntitiy.goodHour, totalEntitiy.normralHour, totalEntitiy.badHour);
        }

        doRequestUploadToday(totalEntitiy);


    }

    /**
     * Fuses a copy of offlineEvents, taken on the main thread, off the main thread; the result is
     * applied in onPostExecute, back on the main thread.
     */
    class DealAllDataAsyncTask extends AsyncTask<Void, Void, EcgResultEntity> {
        private final List<OfflineEvent> events = new ArrayList<>(offlineEvents);

        @Override
        protected EcgResultEntity doInBackground(Void... voids) {
            return ecgParseManager != null ?
                    ecgParseManager.fusionData(events) : null;
        }

        @Override
        protected void onPostExecute(EcgResultEntity entity) {
            if (entity != null) {
                totalEntitiy = entity;
                if (moodFrag != null) {
                    setStatusPerent(totalEntitiy.health);
                    moodFrag.setData(totalEntitiy.otherStrEntities, totalEntitiy.montionStartTime, totalEntitiy.montionEndTime,
                            totalEntitiy.goodHour, totalEntitiy.normralHour, totalEntitiy.badHour);
                }

                ///////需要将计算的值重新 上传服务器
                 hasNeedToUploadData = ecgParseManager.getHasDifData();
                doRequestUploadToday(totalEntitiy);

            }
        }
    }

    /**
     * Server path: it shows the health index at once, converts the record into todayEntity, and
     * reruns setData so it can merge with any device data.
     */
    public void setDataByService(DetailEntity entity){
        if (offlineEvents!=null) {
            setStatusPerent(entity.healthIndex);
            todayEntity = new EcgResultEntity();
            todayEntity.setData(entity);
            setData();
        }
    }

    /**
     * 获得当天数据
     */
    private void doRequestGetToday() {
        Map<String, Object> params = new HashMap<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        params.put("year", calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so 1 is added: March gives 2 + 1 = 3.
        params.put("month", calendar.get(Calendar.MONTH) + 1);
        params.put("day", calendar.get(Calendar.DAY_OF_MONTH));

        OkHttpManager.getInstance().getByAsyn(HttpConstants.SPORT_TOADAY_URL, params, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    Log.d(TAG, response);
                    JSONObject jsonObject = new JSONObject(response);
                    // The record arrives as a JSON string in errDesc and is used only when ret
                    // equals serverRequestOK; any other ret value is ignored without a message.
                    String json = jsonObject.optString("errDesc");
                    int ret = jsonObject.optInt("ret");
                    if (ret == HttpConstants.serverRequestOK) {
                        DetailEntity entity = new Gson().fromJson(json, new TypeToken<DetailEntity>() {
                        }.getType());
                        if (entity != null) {
                            // The record is shown first; the ECG string, if present, is parsed
                            // next and comes back through the parser callback set in initData.
                            setDataByService(entity);
                            if (!TextUtils.isEmpty(entity.ec)) {
                                ecgParseManager.parseECGData(entity.ec);
                            }

                        }

                    }

                } catch (Exception e) {
                    // Any JSON, Gson or conversion error, including one thrown inside
                    // setDataByService, ends in a generic error toast.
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

    /**
     * 把当天获得数据上传服务器
     */
    private void doRequestUploadToday(EcgResultEntity entity) {
        // Nothing is sent for a null entity, or when the flag says the server already has these
        // values.
        if (entity == null ||!hasNeedToUploadData)return;
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int month = calendar.get(Calendar.MONTH) + 1;
        params.put("year", calendar.get(Calendar.YEAR));
        params.put("month", month);
        params.put("day", calendar.get(Calendar.DAY_OF_MONTH));
        // The quarter comes from the 1-based month through DateUtil.getQuater; week is the
        // default-locale Calendar's week of year.
        params.put("quarter", DateUtil.getQuater(month));
        params.put("week", calendar.get(Calendar.WEEK_OF_YEAR));
        params.put("healthIndex", entity.health);
        params.put("stepNumber", entity.step);
        params.put("calorie", entity.cal);

        params.put("fatBurningEfficiency", entity.xiaolv);
        params.put("sportdateFormat", DateFormatUtils.INSTANCE.getFormatTime(new Date(), "yyyy-MM-dd"));
        params.put("ahr", entity.hrAVG);
        params.put("preBeat", entity.totalPreBeat);
        params.put("leaBeat", entity.totalLeaBeat);
        params.put("isUpdate", "0");
        // Intensity is sent as JSON only when sportStatus has exactly four entries; null or any
        // other size sends an empty string. otherStr falls back to an empty string only when null.
        if (entity.sportStatus != null && entity.sportStatus.size() == 4)
            params.put("activityIntensity", new Gson().toJson(entity.sportStatus));
        else
            params.put("activityIntensity", "");
        if (entity.otherStrEntities != null)
            params.put("otherStr", new Gson().toJson(entity.otherStrEntities));
        else
            params.put("otherStr", "");


        OkHttpManager.getInstance().postByAsyn(HttpConstants.SPORT_ADD_URL, params, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    // The response is only logged, so no local state changes after a successful
                    // upload.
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
