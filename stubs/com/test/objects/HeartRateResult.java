/*
 * Stand-in for the native ECG analysis library's result (not served). Counts of rhythm findings
 * over one analysed segment.
 */
package com.test.objects;

public class HeartRateResult {
    public int RR_Apb;
    public int RR_Pvc;
    public int RR_2;
    public int RR_3;
    public int RR_Iovp;
    public int RR_double;
    public int RR_Boleakage;
}
