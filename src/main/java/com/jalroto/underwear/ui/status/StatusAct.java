/*
 * Settings screen for a breathing session: the user picks 1 to 5 rounds with minus and plus
 * buttons, sees the total breath count (8 per round) and starts BreatheNewAct with the chosen
 * count. The count is read from the SharedPreferences key sp_time_set on creation. It is written
 * back only when a session is started, so adjustments made without starting are not kept.
 */
package com.jalroto.underwear.ui.status;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alberia.bleinteraction.utils.SharedPreferencesUtil;
import com.jalroto.underwear.R;
import com.jalroto.underwear.ui.base.BaseAct;

public class StatusAct extends BaseAct implements View.OnClickListener {
    private TextView tvBreathe;
    private TextView tvTimeSet;
    private int timeCount = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_status);

        tvBreathe = findViewById(R.id.tv_total_break);
        tvTimeSet = findViewById(R.id.tv_time_set);
        // Falls back to 1 when nothing is stored; the stored value is not clamped on read.
        timeCount = SharedPreferencesUtil.getIntValueFromSP("sp_time_set", 1);
        setBreatheCount(timeCount);
        tvTimeSet.setText(String.format(getString(R.string.hrv_time_set),String.valueOf(timeCount)));
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.iv_jian).setOnClickListener(this);
        findViewById(R.id.iv_add).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_register:
                SharedPreferencesUtil.putIntValueFromSP("sp_time_set", timeCount);
                Intent intent = new Intent(this, BreatheNewAct.class);
                // BreatheNewAct reads this extra and derives its animation length from it.
                intent.putExtra("timeCount", timeCount);
                startActivity(intent);
                break;
            case R.id.iv_jian:
                // Decrement clamped at 1; the labels are refreshed even when the value did not
                // change.
                timeCount--;
                if (timeCount < 1) {
                    timeCount = 1;
                }
                setBreatheCount(timeCount);
                tvTimeSet.setText(String.format(getString(R.string.hrv_time_set),String.valueOf(timeCount)));
                break;
            case R.id.iv_add:
                // Increment clamped at 5.
                timeCount++;
                if (timeCount > 5) {
                    timeCount = 5;
                }
                setBreatheCount(timeCount);
                tvTimeSet.setText(String.format(getString(R.string.hrv_time_set),String.valueOf(timeCount)));
                break;
        }
    }

    private void setBreatheCount(int timeCount) {
        // Total breaths shown is rounds times 8, so 3 rounds gives 24.
        int count = timeCount * 8;
        tvBreathe.setText(String.format(getString(R.string.hrv_total_break), String.valueOf(count)));
    }


}
