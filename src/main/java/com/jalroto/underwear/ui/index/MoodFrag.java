/*
 * Fragment that plots rmssd against time in HRView. onCreateView builds the views once. Each
 * setData call swaps the no-data layer for the main one and redraws with the caller's axis bounds.
 */
package com.jalroto.underwear.ui.index;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalroto.underwear.R;
import com.jalroto.underwear.entity.OtherStrEntity;
import com.jalroto.underwear.ui.main.IndexBaseFrag;
import com.jalroto.underwear.view.HRView;

import java.util.List;
import java.util.TreeMap;

public class MoodFrag extends IndexBaseFrag {

    private boolean hasLoadData = false;

    public static MoodFrag newInstance() {
        return new MoodFrag();
    }

    private View mRootView;
    private View noDataView;
    private View mainView;
    private HRView hrView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.f_index_mood, null);
        noDataView = mRootView.findViewById(R.id.mood_no_layer);
        mainView = mRootView.findViewById(R.id.mood_main_layer);
        hrView = mRootView.findViewById(R.id.hr_view);
        return mRootView;
    }

    /**
     * Unlike the other index fragments, every call is applied, not just the first. Needs the views
     * from onCreateView; a null or empty list shows the main layer without data.
     */
    public void setData(List<OtherStrEntity> otherStrEntities, long minX, long maxX, float minY, float maxY, float stepY) {
        hasLoadData = true;
        noDataView.setVisibility(View.GONE);
        mainView.setVisibility(View.VISIBLE);
        if (otherStrEntities != null && otherStrEntities.size() > 0) {
            // The TreeMap orders points by ascending timestamp. Entries sharing a timestamp keep
            // the last rmssd seen, e.g. (100, 30) then (100, 42) leaves 42.
            TreeMap<Long, Integer> data = new TreeMap<>();
            for (OtherStrEntity entity : otherStrEntities) {
                try {
                    long timestamp = entity.timestamp;
                    int rmssd = entity.rmssd;
                    data.put(timestamp, rmssd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // minX, maxX, minY, maxY and stepY are passed through unchanged.
            hrView.setData(data, minX, maxX, minY, maxY, stepY);
        }
    }
}
