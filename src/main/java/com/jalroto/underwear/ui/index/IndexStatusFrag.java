/*
 * Fragment showing the stored user's BMI, body-fat rate and hip, waist and bust girths next to
 * reference values derived from height. onCreateView binds the views once, and onActivityCreated
 * calls loadUserInfo, which reads the user through UserUtil and fills them. loadUserInfo is public
 * and rereads the user on every call.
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
import com.jalroto.underwear.entity.UserInfoEntity;
import com.jalroto.underwear.ui.main.IndexBaseFrag;
import com.jalroto.underwear.utils.DataUtil;
import com.jalroto.underwear.utils.UserUtil;
import com.jalroto.underwear.view.BMIView;

public class IndexStatusFrag extends IndexBaseFrag {

    public static IndexStatusFrag newInstance() {
        return new IndexStatusFrag();
    }

    private TextView tvBMI;
    private TextView tvTiZhi;
    private TextView tvUserTun;
    private TextView tvBTun;
    private TextView tvUserYao;
    private TextView tvBYao;
    private TextView tvUserXiong;
    private TextView tvBXiong;
    private BMIView bmiView;
    private View mRootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the cached view keeps the filled values across view recreation, and loadUserInfo
        // still runs again in onActivityCreated.
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.f_index_status, null);
        tvBMI = mRootView.findViewById(R.id.tv_bmi);
        tvTiZhi = mRootView.findViewById(R.id.tv_tizhi);
        tvUserTun = mRootView.findViewById(R.id.tv_tun_cur);
        tvBTun = mRootView.findViewById(R.id.tv_tun_biao);
        tvUserYao = mRootView.findViewById(R.id.tv_yao_cur);
        tvBYao = mRootView.findViewById(R.id.tv_yao_biao);
        tvUserXiong = mRootView.findViewById(R.id.tv_xiong_cur);
        tvBXiong = mRootView.findViewById(R.id.tv_xiong_biao);
        bmiView = mRootView.findViewById(R.id.bmiview);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadUserInfo();
    }

    /**
     * With no stored user nothing changes. A bfr of 0 shows the no-add text in gray; otherwise it
     * is printed as a percentage, e.g. 0.25 gives "25.0%".
     */
    public void loadUserInfo() {
        UserInfoEntity userInfoEntity = UserUtil.getUser(getActivity());
        if (userInfoEntity != null) {
            float heightCm = userInfoEntity.height;
            float weightKg = userInfoEntity.weight;
            float bfr = userInfoEntity.bfr;
            float heightMetre = heightCm / 100;
            if (bfr == 0) {
                tvTiZhi.setText(getString(R.string.no_add));
                tvTiZhi.setTextColor(getResources().getColor(R.color.default_text_color_gray));
            } else {
                tvTiZhi.setText(bfr * 100 + "%");
                tvTiZhi.setTextColor(getResources().getColor(R.color.main_theme_color));
            }

            // BMI and all girth rows need both weight and height to be non-zero; otherwise they
            // keep their layout defaults. Example: 60 kg at 165 cm gives 60 / 1.65² ≈ 22.04 before
            // DataUtil.getFloatValue with 1.
            if (weightKg != 0 && heightCm != 0) {
                float bmi = DataUtil.getFloatValue((float) (weightKg / Math.pow(heightMetre, 2)), 1);
                tvBMI.setText(String.valueOf(bmi));
                // bmiView receives the BMI and the raw bfr fraction, including 0 when no rate is
                // stored.
                bmiView.setData(bmi, bfr);


                int hipline = userInfoEntity.hipline;
                tvUserTun.setText(String.valueOf(hipline));
                // Reference girths are fixed fractions of height in centimetres, truncated by the
                // int cast: for 165 cm, hip 93 (93.2), bust 88 (88.3) and waist 60 (60.2).
                int buttocksBiaozhun = (int) (heightCm * 0.565);
                tvBTun.setText(String.valueOf(buttocksBiaozhun));

                int busts = userInfoEntity.bust;
                tvUserXiong.setText(String.valueOf(busts));
                int bustsBiaozhun = (int) (heightCm * 0.535);
                tvBXiong.setText(String.valueOf(bustsBiaozhun));

                int waistline = userInfoEntity.waistline;
                tvUserYao.setText(String.valueOf(waistline));
                int waistlineBiaozhun = (int) (heightCm * 0.365);
                tvBYao.setText(String.valueOf(waistlineBiaozhun));
            }
        }
    }
}
