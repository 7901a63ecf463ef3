/*
 * Builds a display summary of one activity record: setData copies the averages and beat counts
 * from a DetailEntity, decodes its JSON strings with Gson, and sorts each OtherStrEntity sample
 * into bad, normal or good totals by a score taken from its rmssd value. Fields keep their
 * defaults (zero or null) until setData runs. setData adds to the three totals and never resets
 * them, so calling it twice on one instance doubles them.
 */
package com.jalroto.underwear.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class EcgResultEntity {
    /**
     * 这是运动开始时间
     */
    public long montionStartTime = 0;
    /**
     * 这是运动结束时间
     */
    public long montionEndTime = 0;
    /**
     * 这是佳时长
     */
    public float goodHour = 0;
    /**
     * 这是一般时长
     */
    public float normralHour = 0;
    /**
     * 这是差时长
     */
    public float badHour = 0;
    /**
     * 卡路里
     */
    public float cal = 0f;
    /**
     * 步数、步频
     */
    public int step = 0;
    /**
     * 脂肪燃烧率
     */
    public float xiaolv = 0f;
    /**
     * 健康指数
     */
    public int health = 0;
    /**
     * 平均心率
     */
    public int hrAVG = 0;
    /**
     * 总早搏
     */
    public int totalPreBeat = 0;
    /**
     * 总漏搏
     */
    public int totalLeaBeat = 0;
    /**
     * 最大异常频率
     */
    public int maxException;
    /**
     * 运动状态
     */
    public List<Float> sportStatus;
    /**
     * 其他
     */
    public List<OtherStrEntity> otherStrEntities;

    /**
     * A null record leaves every field untouched; a Gson parse failure is caught by the outer
     * handler, keeping whatever was assigned before it.
     */
    public void setData(DetailEntity detailEntity) {
        try {
            if (detailEntity != null) {
                this.health = detailEntity.healthIndex;
                this.cal = detailEntity.calorie;
                this.step = detailEntity.stepNumber;
                this.xiaolv = detailEntity.fatBurningEfficiency;

                this.hrAVG = detailEntity.ahr;
                this.totalPreBeat = detailEntity.preBeat;
                this.totalLeaBeat = detailEntity.leaBeat;
                // An empty or null string skips parsing, leaving sportStatus null.
                if (!TextUtils.isEmpty(detailEntity.activityIntensity)) {
                    sportStatus = new Gson().fromJson(detailEntity.activityIntensity, new TypeToken<List<Float>>() {

                    }.getType());
                }
                if (!TextUtils.isEmpty(detailEntity.otherStr)) {
                    otherStrEntities = new Gson().fromJson(detailEntity.otherStr, new TypeToken<List<OtherStrEntity>>() {

                    }.getType());
                    // Start and end times come from the first and last list entries as given,
                    // without sorting.
                    if (otherStrEntities != null && otherStrEntities.size() > 0) {
                        montionStartTime = otherStrEntities.get(0).timestamp;
                        montionEndTime = otherStrEntities.get(otherStrEntities.size() - 1).timestamp;
                        for (OtherStrEntity otherStrEntity : otherStrEntities) {
                            try {
                                // The score is ln(rmssd)*10+20 truncated: rmssd 7 gives 39 (bad),
                                // rmssd 10 gives 43 (normal), rmssd 55 gives 60 (good); rmssd 0
                                // gives negative infinity, which casts to Integer.MIN_VALUE and
                                // matches no branch.
                                int score = (int) (Math.log(otherStrEntity.rmssd) * 10 + 20);
                                if (score >= 0 && score < 40) {
                                    badHour += 10;
                                } else if (score >= 40 && score < 60) {
                                    normralHour += 10;
                                } else if (score >= 60) {
                                    goodHour += 10;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
