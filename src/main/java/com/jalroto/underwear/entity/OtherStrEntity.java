/*
 * One timed sample in the otherStr JSON list; EcgResultEntity buckets samples by rmssd and reads
 * the first and last timestamps.
 */
package com.jalroto.underwear.entity;

public class OtherStrEntity {
    /**
     * heart : 50
     * rmssd : 10
     * step : 3
     * missBeat
     * prematureBeat
     * timestamp
     */
    public int heart;
    public int rmssd;
    public int step;
    public int missBeat;
    public int prematureBeat;
    public long timestamp;
}
