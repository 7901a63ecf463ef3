/*
 * Stand-in for the native ECG analysis library (not served): a plain R-peak detector. Beats are
 * local maxima above 60% of the segment's range, at least 250 ms apart. An RR interval under 80%
 * of the mean counts as a premature beat (RR_Pvc), one over 180% as a dropped beat (RR_Boleakage).
 */
package com.test.utils;

import com.test.objects.HeartRateResult;

import java.util.ArrayList;
import java.util.List;

public class DiagnosisNDK {

    /** Returns null when fewer than three beats are found. */
    public static HeartRateResult AnalysisEcg(int[] ecg, int length, int sampleRate) {
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int i = 0; i < length; i++) {
            min = Math.min(min, ecg[i]);
            max = Math.max(max, ecg[i]);
        }
        int threshold = min + (max - min) * 6 / 10;
        int refractory = sampleRate / 4;
        List<Integer> peaks = new ArrayList<>();
        for (int i = 1; i < length - 1; i++) {
            boolean peak = ecg[i] > threshold && ecg[i] >= ecg[i - 1] && ecg[i] > ecg[i + 1];
            if (peak && (peaks.isEmpty() || i - peaks.get(peaks.size() - 1) >= refractory)) {
                peaks.add(i);
            }
        }
        if (max == min || peaks.size() < 3) {
            return null;
        }
        double mean = (peaks.get(peaks.size() - 1) - peaks.get(0)) / (double) (peaks.size() - 1);
        HeartRateResult result = new HeartRateResult();
        for (int i = 1; i < peaks.size(); i++) {
            int rr = peaks.get(i) - peaks.get(i - 1);
            if (rr < mean * 0.8) {
                result.RR_Pvc++;
            } else if (rr > mean * 1.8) {
                result.RR_Boleakage++;
            }
        }
        return result;
    }
}
