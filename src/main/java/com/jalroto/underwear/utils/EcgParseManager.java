/*
 * Turns stored ECG recordings into a scored summary for the current user. parseECGData takes a
 * comma-separated URL list and reuses files already in the local underwear/ecg folder. It
 * downloads the rest, counting running downloads in index under lock. When that count returns to
 * zero, it reads all gathered files into OfflineEvent records, keeps them in
 * ecgParseOfflineEvents, and posts a parseOffline result to the callback on the UI thread.
 * fusionData later merges those kept records with a second event list and scores only today's
 * events through parseFOffline, which shares parseOffline's per-event scoring.
 */
package com.jalroto.underwear.utils;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alberia.bleinteraction.bean.OfflineEvent;
import com.alberia.bleinteraction.utils.AnalysisOfflineDataUtil;
import com.jalroto.underwear.entity.EcgResultEntity;
import com.jalroto.underwear.entity.OtherStrEntity;
import com.jalroto.underwear.entity.UserInfoEntity;
import com.jalroto.underwear.request.OkHttpManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EcgParseManager {

    /**
     * Used to post callbacks with runOnUiThread and to look up the user whose weight, age and
     * height feed the scores.
     */
    private Activity context;
    private ParseCallback parseCallback;
    /**
     * Guards index, which download listeners change from their own callbacks.
     */
    private Object lock = new Object();
    /**
     * Downloads started but not yet finished or failed; the listener that brings it back to 0
     * triggers the parse.
     */
    private int index = 0;
    /**
     * Local files to parse: files already on disk when parseECGData runs, plus each file whose
     * download succeeds.
     */
    private List<File> allEcgFile = new ArrayList<>();
    /**
     * Events from the last file parse; fusionData reads them and skips them while this is still
     * null.
     */
    private List<OfflineEvent> ecgParseOfflineEvents;
    /**
     * Set by fusionData when a second-list event has a timestamp not found among the parsed file
     * events; no code in this class sets it back to false.
     */
    private boolean hasDifData = false;

    public EcgParseManager(Activity context, ParseCallback parseCallback) {
        this.context = context;
        this.parseCallback = parseCallback;
    }

    public boolean getHasDifData() {
        return hasDifData;
    }

    public void parseECGData(String ecgUrls) {
        // Stays false unless a download was started; when false, the parse runs at the end of this
        // method instead of in a download listener.
        boolean hasEcgData = false;
        if (!TextUtils.isEmpty(ecgUrls)) {
            String[] urls = ecgUrls.split(",");
            // Files live under underwear/ecg on external storage; each directory is created only
            // if missing.
            String filePath = Environment.getExternalStorageDirectory().getPath();
            File underwear = new File(filePath, "underwear");
            if (!underwear.exists()) {
                underwear.mkdir();
            }
            File ecg = new File(underwear, "ecg");
            if (!ecg.exists()) {
                ecg.mkdir();
            }
            for (String url : urls) {

                // Skips empty entries, such as those from a trailing comma, and entries holding
                // the literal text null.
                if (TextUtils.isEmpty(url) || url == null || TextUtils.equals("null", url)) {
                    continue;
                }

                // The text after the last slash becomes the local file name; a URL with no slash
                // uses the whole string. A file already saved under that name is reused without
                // downloading.
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                File file = new File(ecg.getPath() + "/" + fileName);
                if (file.exists()) {
                    allEcgFile.add(file);
                } else {
                    if (!TextUtils.isEmpty(url)) {
                        hasEcgData = true;
                        // The count goes up before download is called, so this download is counted
                        // before its listener can decrement it.
                        synchronized (lock) {
                            index++;
                        }
                        OkHttpManager.getInstance().download(url, ecg.getPath(), fileName, new OkHttpManager.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess(File file) {
                                // Only a successful download adds its file; a failed one just
                                // lowers the count, and the parse goes ahead with the other files.
                                allEcgFile.add(file);

                                synchronized (lock) {
                                    index--;
                                    // The listener that brings the count to zero parses every file
                                    // gathered so far, inside the lock, on whichever thread calls
                                    // the listener; only the callback is posted to the UI thread.
                                    if (index == 0) {
                                        final List<OfflineEvent> datas = ecgParseOfflineEvents = parseEcgFile(allEcgFile);
                                        if (parseCallback != null) {
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    parseCallback.parseResult(EcgParseManager.this.parseOffline(datas, false));
                                                }
                                            });
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onDownloading(int progress) {

                            }

                            @Override
                            public void onDownloadFailed(Exception e) {
                                e.printStackTrace();

                                synchronized (lock) {
                                    index--;
                                    if (index == 0) {
                                        ecgParseOfflineEvents = parseEcgFile(allEcgFile);
                                        if (parseCallback != null) {
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    parseCallback.parseResult(EcgParseManager.this.parseOffline(ecgParseOfflineEvents, false));
                                                }
                                            });
                                        }
                                    }
                                }

                            }
                        });
                    }
                }
            }
        }
        // With nothing to download, cached files are parsed on the UI thread. With no callback
        // set, no parse happens here and ecgParseOfflineEvents keeps its earlier value.
        if (!hasEcgData) {
            if (parseCallback != null) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ecgParseOfflineEvents = parseEcgFile(allEcgFile);
                        parseCallback.parseResult(EcgParseManager.this.parseOffline(ecgParseOfflineEvents, false));
                    }
                });
            }
        }
    }

    /**
     * Reads the files in list order with AnalysisOfflineDataUtil.parseEcgFile and joins their
     * events into one list. Null files and null results are skipped, and an empty list yields an
     * empty result. Any exception ends the loop, so events from files read before it are returned
     * and later files are not read.
     */
    private List<OfflineEvent> parseEcgFile(List<File> files) {

        DataInputStream dataInputStream = null;
        FileInputStream fileInputStream = null;
        List<OfflineEvent> offlineEvents = new ArrayList<>();
        try {
            for (File file : files) {
                if (file != null) {
                    fileInputStream = new FileInputStream(file);
                    dataInputStream = new DataInputStream(fileInputStream);
                    List<OfflineEvent> temp = AnalysisOfflineDataUtil.parseEcgFile(dataInputStream);
                    if (temp != null) {
                        offlineEvents.addAll(temp);
                    }
                    dataInputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each file's streams are closed once it is parsed; those of a file that failed are closed here.
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (dataInputStream != null) {
            try {
                dataInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return offlineEvents;
    }

    /**
     * Builds the summary from events taken in list order; with isJustToday, events whose time
     * falls on another calendar day are skipped. Each counted event stands for ten minutes. A null
     * or empty list returns a new EcgResultEntity with no fields set here.
     */
    public EcgResultEntity parseOffline(List<OfflineEvent> offLineList, boolean isJustToday) {
        EcgResultEntity ecgResultEntity = new EcgResultEntity();
        UserInfoEntity userInfoEntity = UserUtil.getUser(context);
        float start = 0;
        float xiao = 0;
        float zhong = 0;
        float da = 0;
        float cal = 0;
        int pre = 0;
        int leakage = 0;
        int step = 0;
        int rate = 0;
        int goodHour = 0;
        int normralHour = 0;
        int badHour = 0;
        // fall back to 60 when no weight is set
        float weight = userInfoEntity.weight != 0 ? userInfoEntity.weight : 60;
        int maxHeart = 220 - (userInfoEntity.age != 0 ? userInfoEntity.age : 30);//age==0 避免没有维护年龄时算出220
        if (offLineList != null && offLineList.size() > 0) {
            List<OtherStrEntity> otherStrEntities = new ArrayList<>();
            int size = offLineList.size();
            int ecgIndex = 0;
            for (int i = 0; i < size; i++) {
                try {
                    OtherStrEntity otherStrEntity = new OtherStrEntity();

                    OfflineEvent offlineEvent = offLineList.get(i);
                    long time = offlineEvent.time;
                    // Event times are in seconds, so they are scaled to milliseconds for the
                    // calendar check.
                    if (isJustToday && !EcgParseManager.isSameToday(time * 1000)) {//只算今天的
                        continue;
                    }
                    // Counts only the events that pass the filter; it divides the heart-rate sum
                    // and sets the time base for the score.
                    ecgIndex++;


                    otherStrEntity.timestamp = time;
                    // Start is the first counted event's time and end the last one's, so they mark
                    // the span only when the list is in time order.
                    if (ecgResultEntity.montionStartTime == 0) {
                        ecgResultEntity.montionStartTime = time;
                    }
                    ecgResultEntity.montionEndTime = time;
                    otherStrEntity.rmssd = offlineEvent.rmssd;
                    // Example: rmssd 50 gives 20 + 10 × ln 50 ≈ 59.1, truncated to 59, which falls
                    // in the middle band. An rmssd of 0 gives the log of zero, negative infinity,
                    // which casts to the most negative int, so no band is counted.
                    int score = (int) (20 + 10 * Math.log(offlineEvent.rmssd));
                    if (score >= 0 && score < 40) {
                        badHour += 10;
                    } else if (score >= 40 && score < 60) {
                        normralHour += 10;
                    } else if (score >= 60) {
                        goodHour += 10;
                    }
                    // step carries the previous event's stepLast. The first event adds just its
                    // own step. After that, the stepNumTwo gain over the previous stepLast is
                    // added: step 20, stepNumTwo 105, previous stepLast 100 gives 25.
                    int stepNumTwo = offlineEvent.step + (step != 0 ? offlineEvent.stepNumTwo - step : 0);
                    otherStrEntity.step = stepNumTwo;
                    step = offlineEvent.stepLast;
                    ecgResultEntity.step += stepNumTwo;
                    // Calories scale with weight over 50 kg: 1000 steps at 60 kg give 1000 × 0.026
                    // × 1.2 = 31.2.
                    cal += (float) (stepNumTwo * 0.026 * weight / 50);
                    // Zones use maxHeart: with the default age 30, maxHeart is 190. Rest is up to
                    // 95, xiao is over 95 and under 133, zhong is 133 up to under 152, and da is
                    // 152 or more. A negative hr lands in no zone.
                    if (offlineEvent.hr >= 0 && offlineEvent.hr <= 0.5 * maxHeart) {
                        start++;
                    } else if (offlineEvent.hr > 0.5 * maxHeart && offlineEvent.hr < 0.7 * maxHeart) {
                        xiao++;
                    } else if (offlineEvent.hr >= 0.7 * maxHeart && offlineEvent.hr < 0.8 * maxHeart) {
                        zhong++;
                    } else if (offlineEvent.hr >= 0.8 * maxHeart) {
                        da++;
                    }
                    otherStrEntity.heart = offlineEvent.hr;
                    rate += offlineEvent.hr;
                    otherStrEntity.missBeat = offlineEvent.leakage;
                    otherStrEntity.prematureBeat = offlineEvent.pvc;
                    pre += offlineEvent.pvc;

                    leakage += offlineEvent.leakage;

                    otherStrEntities.add(otherStrEntity);
                } catch (Exception e) {
                    Log.e("zz", "parseOffline error:" + e.toString());
                    e.printStackTrace();
                }
            }
            ecgResultEntity.otherStrEntities = otherStrEntities;
            // Integer division truncates: a sum of 250 over 3 events gives 83.
            ecgResultEntity.hrAVG = ecgIndex != 0 ? rate / ecgIndex : 0;
            ecgResultEntity.totalLeaBeat = leakage;
            ecgResultEntity.totalPreBeat = pre;

            ecgResultEntity.maxException = 10;
            ecgResultEntity.goodHour = goodHour;
            ecgResultEntity.normralHour = normralHour;
            ecgResultEntity.badHour = badHour;
            float restRatio = 0;
            float xiaoRatio = 0;
            float daRatio = 0;
            float zhongRatio = 0;
            // Only events placed in a zone count, so a negative hr leaves the ratios computed from
            // the remaining events. If no event was placed, the ratios stay 0 and xiaolv and
            // sportStatus are not set.
            float sum = start + xiao + zhong + da;
            if (sum != 0) {
                restRatio = DateUtil.setUnitsFloatValue((start / sum), 3);
                xiaoRatio = DateUtil.setUnitsFloatValue((xiao / sum), 3);
                daRatio = DateUtil.setUnitsFloatValue((da / sum), 3);
                zhongRatio = DateUtil.setUnitsFloatValue((zhong / sum), 3);
                ecgResultEntity.xiaolv = 0.15f * restRatio + 1 * xiaoRatio + 0.6f * daRatio + 0.25f * zhongRatio;
                // The list order is rest, xiao, da, zhong; da comes before zhong.
                List<Float> sportStatus = new ArrayList<>();
                sportStatus.add(restRatio);
                sportStatus.add(xiaoRatio);
                sportStatus.add(daRatio);
                sportStatus.add(zhongRatio);
                ecgResultEntity.sportStatus = sportStatus;
            }
            ecgResultEntity.cal = DateUtil.setUnitsFloatValue(cal, 1);

            // Total seconds across the counted events, 10 minutes each; events skipped by the today
            // filter don't count.
            int allDataSize = ecgIndex * 10 * 60;
            // The band totals are in minutes; × 60 turns them into seconds, and middle-band time
            // counts half.
            double xiaolvScore = goodHour * 60 + (double) normralHour * 0.5 * 60;
            double weightScore = (1 - restRatio) * 100;
            // Drops one point for each premature or missed beat, and can go below zero.
            double spScore = (double) 100 - (pre + leakage);
            // Example: 6 counted events, all in the top band, give 3600 / 3600 × 100 = 100. With
            // no counted events, 0 / 0 is NaN, and the int cast of the health sum then gives 0.
            double mediumHourScore = xiaolvScore / allDataSize * 100;//中分比例
            // Example: restRatio 0.9 gives (1 − 0.9) × 100 / 0.17 ≈ 58.8; a restRatio of 0 gives
            // about 588.
            double restScore = weightScore / 0.17;//静息分为静息心率百分比除以0.17
            double bmiScore = 0;
            if (userInfoEntity != null) {
                // Uses the stored weight without the 60 kg fallback, and height in centimetres. A
                // height of 0 with a positive weight makes bmi infinite, so bmiScore becomes 0.
                double bmi = userInfoEntity.weight / Math.pow(userInfoEntity.height / 100f, 2);
                if (bmi < 23) {
                    bmiScore = 100;
                } else if (bmi > 30) {
                    bmiScore = 0;
                } else {
                    // A straight line from 100 at bmi 23 down to 2 at bmi 30; bmi 25 gives 72.
                    bmiScore = -14 * bmi + 422;
                }
            }
            // The weights add to 0.9 and the result is truncated toward zero.
            int health = (int) (mediumHourScore * 0.3 + restScore * 0.2 + spScore * 0.2 + bmiScore * 0.2);
            if (isJustToday) {
                // For a today-only summary, the beat score is dropped and the other three are
                // weighted 0.35, 0.4 and 0.25.
                health = (int) (mediumHourScore * 0.35 + restScore * 0.4 + bmiScore * 0.25);
            }
            ecgResultEntity.health = health;
        }

        return ecgResultEntity;
    }

    /**
     * Computes the same per-event figures as parseOffline with the today-only filter always on.
     * Its health score still uses the four-part 0.3/0.2/0.2/0.2 weighting, including spScore.
     */
    public EcgResultEntity parseFOffline(List<OfflineEvent> offLineList) {
        EcgResultEntity ecgResultEntity = new EcgResultEntity();
        UserInfoEntity userInfoEntity = UserUtil.getUser(context);
        float start = 0;
        float xiao = 0;
        float zhong = 0;
        float da = 0;
        float cal = 0;
        int pre = 0;
        int leakage = 0;
        int step = 0;
        int rate = 0;
        int goodHour = 0;
        int normralHour = 0;
        int badHour = 0;
        // fall back to 60 when no weight is set
        float weight = userInfoEntity.weight != 0 ? userInfoEntity.weight : 60;
        int maxHeart = 220 - (userInfoEntity.age != 0 ? userInfoEntity.age : 30);//age==0 避免没有维护年龄时算出220
        if (offLineList != null && offLineList.size() > 0) {
            List<OtherStrEntity> otherStrEntities = new ArrayList<>();
            int size = offLineList.size();
            int ecgIndex = 0;
            for (int i = 0; i < size; i++) {
                try {
                    OtherStrEntity otherStrEntity = new OtherStrEntity();

                    OfflineEvent offlineEvent = offLineList.get(i);
                    long time = offlineEvent.time;
                    if (!EcgParseManager.isSameToday(time * 1000)) {//只算今天的
                        continue;
                    }
                    ecgIndex++;


                    otherStrEntity.timestamp = time;
                    if (ecgResultEntity.montionStartTime == 0) {
                        ecgResultEntity.montionStartTime = time;
                    }
                    ecgResultEntity.montionEndTime = time;
                    otherStrEntity.rmssd = offlineEvent.rmssd;
                    int score = (int) (20 + 10 * Math.log(offlineEvent.rmssd));
                    if (score >= 0 && score < 40) {
                        badHour += 10;
                    } else if (score >= 40 && score < 60) {
                        normralHour += 10;
                    } else if (score >= 60) {
                        goodHour += 10;
                    }
                    int stepNumTwo = offlineEvent.step + (step != 0 ? offlineEvent.stepNumTwo - step : 0);
                    otherStrEntity.step = stepNumTwo;
                    step = offlineEvent.stepLast;
                    ecgResultEntity.step += stepNumTwo;
                    cal += (float) (stepNumTwo * 0.026 * weight / 50);
                    if (offlineEvent.hr >= 0 && offlineEvent.hr <= 0.5 * maxHeart) {
                        start++;
                    } else if (offlineEvent.hr > 0.5 * maxHeart && offlineEvent.hr < 0.7 * maxHeart) {
                        xiao++;
                    } else if (offlineEvent.hr >= 0.7 * maxHeart && offlineEvent.hr < 0.8 * maxHeart) {
                        zhong++;
                    } else if (offlineEvent.hr >= 0.8 * maxHeart) {
                        da++;
                    }
                    otherStrEntity.heart = offlineEvent.hr;
                    rate += offlineEvent.hr;
                    otherStrEntity.missBeat = offlineEvent.leakage;
                    otherStrEntity.prematureBeat = offlineEvent.pvc;
                    pre += offlineEvent.pvc;

                    leakage += offlineEvent.leakage;

                    otherStrEntities.add(otherStrEntity);
                } catch (Exception e) {
                    Log.e("EcgParseManager", "parseOffline error:" + e.toString());
                    e.printStackTrace();
                }
            }
            ecgResultEntity.otherStrEntities = otherStrEntities;
            ecgResultEntity.hrAVG = ecgIndex != 0 ? rate / ecgIndex : 0;
            ecgResultEntity.totalLeaBeat = leakage;
            ecgResultEntity.totalPreBeat = pre;

            ecgResultEntity.maxException = 10;
            ecgResultEntity.goodHour = goodHour;
            ecgResultEntity.normralHour = normralHour;
            ecgResultEntity.badHour = badHour;
            float restRatio = 0;
            float xiaoRatio = 0;
            float daRatio = 0;
            float zhongRatio = 0;
            float sum = start + xiao + zhong + da;
            if (sum != 0) {
                restRatio = DateUtil.setUnitsFloatValue((start / sum), 3);
                xiaoRatio = DateUtil.setUnitsFloatValue((xiao / sum), 3);
                daRatio = DateUtil.setUnitsFloatValue((da / sum), 3);
                zhongRatio = DateUtil.setUnitsFloatValue((zhong / sum), 3);
                ecgResultEntity.xiaolv = 0.15f * restRatio + 1 * xiaoRatio + 0.6f * daRatio + 0.25f * zhongRatio;
                List<Float> sportStatus = new ArrayList<>();
                sportStatus.add(restRatio);
                sportStatus.add(xiaoRatio);
                sportStatus.add(daRatio);
                sportStatus.add(zhongRatio);
                ecgResultEntity.sportStatus = sportStatus;
            }
            ecgResultEntity.cal = DateUtil.setUnitsFloatValue(cal, 1);

            int allDataSize = ecgIndex * 10 * 60;
            double xiaolvScore = goodHour * 60 + (double) normralHour * 0.5 * 60;
            double weightScore = (1 - restRatio) * 100;
            double spScore = (double) 100 - (pre + leakage);
            double mediumHourScore = xiaolvScore / allDataSize * 100;//中分比例
            double restScore = weightScore / 0.17;//静息分为静息心率百分比除以0.17
            double bmiScore = 0;
            if (userInfoEntity != null) {
                double bmi = userInfoEntity.weight / Math.pow(userInfoEntity.height / 100f, 2);
                if (bmi < 23) {
                    bmiScore = 100;
                } else if (bmi > 30) {
                    bmiScore = 0;
                } else {
                    bmiScore = -14 * bmi + 422;
                }
            }
            int health = (int) (mediumHourScore * 0.3 + restScore * 0.2 + spScore * 0.2 + bmiScore * 0.2);
            ecgResultEntity.health = health;
        }
        return ecgResultEntity;
    }

    /**
     * Merges the events parsed from files with the given list and scores the result for today
     * through parseFOffline. Events from the given list are added only when their time matches no
     * file event. The merged list is sorted before scoring, since start and end times follow list
     * order.
     */
    public EcgResultEntity fusionData(List<OfflineEvent> bleEvents) {

        List<OfflineEvent> merged = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        if (ecgParseOfflineEvents != null && ecgParseOfflineEvents.size() > 0) {
            for (OfflineEvent offlineEvent : ecgParseOfflineEvents) {
                try {
                    // Marks the stored objects themselves, so the events kept in
                    // ecgParseOfflineEvents carry type 0 after this call.
                    offlineEvent.type = 0;
                    merged.add(offlineEvent);
                    times.add(offlineEvent.time);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (bleEvents != null && bleEvents.size() > 0) {
            for (OfflineEvent bleEvent : bleEvents) {
                bleEvent.type = 1;
                // Only file event times are checked, so two events in the given list with the same
                // time are both kept.
                if (!times.contains(bleEvent.time)) {
                    hasDifData = true;
                    merged.add(bleEvent);
                }
            }
        }
        // The order comes from OfflineEvent's own compareTo.
        Collections.sort(merged);
        return parseFOffline(merged);
    }

    /**
     * parseECGData invokes this through runOnUiThread, so implementations run on the UI thread.
     */
    public interface ParseCallback {
        void parseResult(EcgResultEntity ecgResultEntity);
    }

    /**
     * 指定的毫秒数代表的日期是不是今天
     *
     * @param millis
     * @return ture代表是，false代表不是
     * @throws ParseException
     */
    public static boolean isToday(long millis) throws ParseException {

        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        Calendar pre = Calendar.getInstance();
        pre.setTimeInMillis(millis);

        // Compares calendar year and day of year, both read in the default time zone, so any
        // moment since local midnight counts as today.
        int diffYear = now.get(Calendar.YEAR) - pre.get(Calendar.YEAR);
        int diffDay = now.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR);

        return diffYear == 0 && diffDay == 0;
    }

    /**
     * Same test as isToday with the subtraction order reversed, which doesn't change the result
     * since only equality is checked.
     */
    public static boolean isSameToday(long millis) throws ParseException {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        Calendar pre = Calendar.getInstance();
        pre.setTimeInMillis(millis);

        int diffYear = pre.get(Calendar.YEAR) - now.get(Calendar.YEAR);
        int diffDay = pre.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);

        return diffYear == 0 && diffDay == 0;
    }

}
