/*
 * One offline sample holding heart rate, cadence, steps and heart-rate variability values with a
 * timestamp in seconds. compareTo orders samples by time alone, so sorting a list puts them in
 * chronological order.
 */
package com.alberia.bleinteraction.bean;

public class OfflineEvent implements Comparable<OfflineEvent>{
    public int all;
    public int type;
    public int id;
    public int userId;
    public long time;      ///秒数  1970年1月1日 距离现在的秒数
    public int hr; ///心率
    public int cadence;   ///步频   单位：步/分
    public int step;     ///步数
    public int sdnn;
    public int pnn50;
    public int rmssd;

    public int leakage;
    public int pvc;
    public int stepNumTwo; ///步数
    public int stepLast;
    public OfflineEvent() {
    }

    /**
     * time is passed as int and widened into the long field; type, leakage, pvc, stepNumTwo and
     * stepLast stay 0.
     */
    public OfflineEvent(int all, int id, int userId, int time, int hr, int cadence, int step, int sdnn, int pnn50, int rmssd) {
        this.all = all;
        this.id = id;
        this.userId = userId;
        this.time = time;
        this.hr = hr;
        this.cadence = cadence;
        this.step = step;
        this.sdnn = sdnn;
        this.pnn50 = pnn50;
        this.rmssd = rmssd;
    }
    @Override
    public int compareTo(OfflineEvent o) {
        if(time < o.time)
            return -1;
        if(time > o.time)
            return 1;
        return 0;
    }
}
