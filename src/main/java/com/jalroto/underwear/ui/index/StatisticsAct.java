/*
 * Runs the statistics screen, which holds a month fragment and a year fragment in a pager that
 * changes page through the two tab views, plus a button that opens StatisticsHistoryAct. onCreate
 * wires the click listeners, builds the pager and then registers with the default EventBus, and
 * onDestroy unregisters it. An UpdateNotiEvent, such as the one StatisticsDetailAct posts after
 * deleting a record, makes both fragments fetch their data again.
 */
package com.jalroto.underwear.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalroto.underwear.R;
import com.jalroto.underwear.adapter.FragmentAdapter;
import com.jalroto.underwear.entity.UpdateNotiEvent;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.view.BanSlidingViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatisticsAct extends BaseAct implements View.OnClickListener {

    public final String TAG = StatisticsAct.class.getSimpleName();

    private TextView tabMonth;
    private TextView tabYear;
    private BanSlidingViewPager mViewPager;
    /**
     * Order matters: index 0 holds the month fragment and index 1 the year fragment, matching the
     * setCurrentItem calls in onClick.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private StatisticsMonthFrag monthFrag;
    private StatisticsYearFrag yearFrag;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_history);

        tabMonth = findViewById(R.id.tab1);
        tabMonth.setOnClickListener(this);
        tabYear = findViewById(R.id.tab2);
        tabYear.setOnClickListener(this);
        findViewById(R.id.tv_check).setOnClickListener(this);
        initViewPager();
        EventBus.getDefault().register(this);
    }

    private void initViewPager() {
        mViewPager = findViewById(R.id.mViewPager);
        mViewPager.setScanScroll(false);
        // Every callback is empty, so the tab colours change only in onClick and not when the page
        // changes.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        monthFrag = StatisticsMonthFrag.newInstance();
        fragmentList.add(monthFrag);
        yearFrag = StatisticsYearFrag.newInstance();
        fragmentList.add(yearFrag);

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(adapter);
    }

    /**
     * Each tab branch restyles both tabs, giving the chosen one white text and a select background
     * and the other the theme colour and a default background, then moves the pager to the
     * matching index.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab1:
                tabMonth.setBackgroundResource(R.drawable.history_left_select);
                tabMonth.setTextColor(getResources().getColor(R.color.white));
                tabYear.setBackgroundResource(R.drawable.history_right_default);
                tabYear.setTextColor(getResources().getColor(R.color.main_theme_color));
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tab2:
                tabMonth.setBackgroundResource(R.drawable.history_left_default);
                tabMonth.setTextColor(getResources().getColor(R.color.main_theme_color));
                tabYear.setBackgroundResource(R.drawable.history_right_select);
                tabYear.setTextColor(getResources().getColor(R.color.white));
                mViewPager.setCurrentItem(1);
                break;
            case R.id.tv_check:
                startActivity(new Intent(this,StatisticsHistoryAct.class));
                break;
        }
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread, so both refresh calls start from the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateNotiEvent(UpdateNotiEvent event) {
        if (monthFrag != null) {
            monthFrag.doRequestGetData();
        }
        if (yearFrag != null) {
            yearFrag.doRequestGetData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
