/*
 * Shows a daily nutrition summary derived from the stored user profile, plus two entries that each
 * open FindDetailAct with a fixed article url. The values are computed once the activity exists.
 * They are computed again whenever the fragment is shown while CommonConstants.IS_CHANGE_USERINFO
 * is set, and calculationInfo clears that flag after a successful run. The refresh callback does
 * nothing.
 */
package com.jalroto.underwear.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalroto.underwear.R;
import com.jalroto.underwear.constants.CommonConstants;
import com.jalroto.underwear.entity.UserInfoEntity;
import com.jalroto.underwear.ui.base.BaseFrag;
import com.jalroto.underwear.ui.find.FindDetailAct;
import com.jalroto.underwear.utils.UserUtil;
import com.jalroto.underwear.view.TopbarView;

public class FindFrag extends BaseFrag implements SwipeRefreshLayout.OnRefreshListener
{
    private TopbarView topbarView;
    private TextView tvCal;
    private TextView tvProtein;
    private TextView tvFat;
    private TextView tvSugar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.f_find, null);
        tvCal = root.findViewById(R.id.tv_kcal);
        tvProtein = root.findViewById(R.id.tv_dan);
        tvFat = root.findViewById(R.id.tv_zhi);
        tvSugar = root.findViewById(R.id.tv_tang);
        root.findViewById(R.id.read_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FindDetailAct.class).putExtra("url","https://mp.weixin.qq.com/s/v9ndQCZ8N9OQYc2yeiJdhQ"));
            }
        });
        root.findViewById(R.id.read_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FindDetailAct.class).putExtra("url","https://mp.weixin.qq.com/s/JUilIfOoKwE3QlE2iq5ugA"));
            }
        });
        initView(root);
        return root;
    }


    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // A hidden fragment misses profile edits, so the flag tells whether the numbers are stale
        // when it reappears.
        if (!hidden && CommonConstants.IS_CHANGE_USERINFO) {
            calculationInfo();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the text views are already bound.
        calculationInfo();
    }

    private void initView(View root)
    {
        topbarView = root.findViewById(R.id.topbar);
        topbarView.isShowBack(false);
    }

    /**
     * With no stored user, nothing is written and the flag stays set, so a later show retries.
     */
    private void calculationInfo(){
        UserInfoEntity userInfo = UserUtil.getUser(getActivity());
        if (userInfo!=null) {
            // sex == 1 picks the first formula. Example with another sex, weight 60, height 170,
            // age 30: 655 + 576 + 289 - 141 = 1379.
            float bmr = userInfo.sex == 1
                    ? 66 + 13.5f * userInfo.weight + 5 * userInfo.height - 6.8f * userInfo.age
                    : (float) (655 + 9.6f * userInfo.weight + 1.7 * userInfo.height - 4.7f * userInfo.age);
            // Continuing: 1379 * 1.375 * 0.85 is about 1611.7, truncated to 1611.
            int cal = (int) (bmr*1.375*0.85);
            tvCal.setText(String.valueOf(cal));
            int protein = (int) userInfo.weight;
            tvProtein.setText(String.valueOf(protein));
            // Continuing: 0.25 * 1611 / 4 gives 100, and the sugar line gives 0.1875 * 1611 - 60 =
            // 242, where 60 is the truncated weight shown as protein.
            int fat = (int) (0.25*cal/4);
            tvFat.setText(String.valueOf(fat));
            int sugar = (int) (0.1875*cal - protein);
            tvSugar.setText(String.valueOf(sugar));

            // Cleared only here, after every view holds fresh values.
            CommonConstants.IS_CHANGE_USERINFO = false;
        }
    }

    @Override
    public void onRefresh()
    {

    }

}
