/*
 * Shows a paged list of sport records from SPORT_LIST_URL, ten per page, with pull-to-refresh and
 * loading of more rows when the list is scrolled to its end. The activity and its adapter share
 * one list, datas. A reload clears datas and sets page back to 1. Paging increments page and
 * appends the new rows. Every request goes through loadData, which shows the refresh spinner and
 * calls doRequestGetList. Tapping a row opens StatisticsDetailAct with request code 100, and
 * returning from it always reloads from page 1.
 */
package com.jalroto.underwear.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalroto.underwear.R;
import com.jalroto.underwear.adapter.StatisticsHisAdapter;
import com.jalroto.underwear.constants.HttpConstants;
import com.jalroto.underwear.entity.StatisticsHisEntity;
import com.jalroto.underwear.request.OkHttpManager;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class StatisticsHistoryAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {
    public final String TAG = StatisticsHistoryAct.class.getSimpleName();
    /**
     * The adapter holds this same list, so it is only cleared or appended in place and never
     * replaced; notifyDataSetChanged then shows whatever it currently contains.
     */
    private List<StatisticsHisEntity> datas = new ArrayList<>();
    private StatisticsHisAdapter adapter;
    /**
     * Page size, sent as "numbers". It is also the minimum row count before scroll-to-end paging
     * is considered, so a first page shorter than ten rows never loads a second page.
     */
    private int maxItemCount = 10;
    /**
     * Set when the end is reached, so that repeated onScroll callbacks while the last row stays on
     * screen request only one more page. It is cleared once the last row scrolls out of view.
     */
    private boolean isBottom = false;
    private boolean inLoading = false;
    /**
     * One-based page number sent as "page" with each request.
     */
    private int page = 1;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView lvData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_statistics_history);

        lvData = findViewById(R.id.lv_data);
        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        adapter = new StatisticsHisAdapter(this, datas);
        lvData.setAdapter(adapter);
        initListView();
        loadData();
    }

    @Override
    public void onRefresh() {
        // Delayed by 500 ms through a Handler. The adapter is notified right after clearing, so
        // stale rows disappear before page 1 arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                datas.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                loadData();
            }
        }, 500);
    }

    private void initListView() {
        lvData.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


                // Example: with 10 rows and 6 visible, the condition holds when firstVisibleItem
                // is 4 (4 + 6 = 10), which means the last row is on screen.
                if (totalItemCount >= maxItemCount && firstVisibleItem + visibleItemCount == totalItemCount) {  //最后一个之后
                    if (!isBottom && !inLoading) {
                        isBottom = true;
                        // The page is advanced before the request, so doRequestGetList asks for
                        // the new page number.
                        page++;
                        loadData();
                    }
                } else {
                    isBottom = false;
                }
            }
        });

        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatisticsHisEntity entity = datas.get((int) id);
                if (entity != null) {
                    Intent intent = new Intent(StatisticsHistoryAct.this, StatisticsDetailAct.class);
                    // The record's id and timestamp travel as the extras "id" and "time". Code 100
                    // is matched in onActivityResult.
                    intent.putExtra("id", entity.id);
                    intent.putExtra("time", entity.timestamp);
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    private void loadData() {
        // The spinner shows for every load, including paging. Both callbacks turn it off again.
        mSwipeRefreshLayout.setRefreshing(true);
        doRequestGetList(page, maxItemCount);
    }


    private void doRequestGetList(int page, int count) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("numbers", String.valueOf(count));


        OkHttpManager.getInstance().getByAsyn(HttpConstants.SPORT_LIST_URL, params, new OkHttpManager.OkHttpCallback() {
            // The response is a JSON object. When "ret" equals serverRequestOK, "errDesc" holds
            // the records as a JSON array string. Otherwise "errDesc" is shown as the error text.
            public void onSuccess(Call call, String response) {
                try {
                    Log.d(TAG, "register callback" + response);
                    mSwipeRefreshLayout.setRefreshing(false);
                    JSONObject jsonObject = new JSONObject(response);
                    String errDesc = jsonObject.optString("errDesc");
                    int ret = jsonObject.optInt("ret");
                    if (ret == HttpConstants.serverRequestOK) {
                        Gson gson = new Gson();
                        List<StatisticsHisEntity> tempDatas = gson.fromJson(errDesc, new TypeToken<List<StatisticsHisEntity>>() {
                        }.getType());
                        if (tempDatas != null) {
                            // Rows are appended rather than replaced, so later pages extend
                            // earlier ones. A reload relies on its caller having cleared datas
                            // first.
                            datas.addAll(tempDatas);
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showShortToast(errDesc);
                    }
                } catch (Exception e) {
                    ToastUtil.showShortToast(getString(R.string.network_error));
                    Log.e(TAG, "register fail:" + e.toString());
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(IOException e) {
                mSwipeRefreshLayout.setRefreshing(false);
                // A failed page is asked for again at the next scroll to the end.
                if (page > 1) StatisticsHistoryAct.this.page--;
                ToastUtil.showShortToast(getString(R.string.network_error));
                Log.e(TAG, "register fail:" + e.toString());
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the detail screen restarts at page 1, whatever the resultCode.
        if (requestCode == 100) {
            page = 1;
            datas.clear();
            adapter.notifyDataSetChanged();
            loadData();
        }
    }
}
