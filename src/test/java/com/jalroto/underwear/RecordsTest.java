/*
 * Robolectric tests for the statistics month and year pages, the paged history list and a day's
 * detail screen, all fed from records stored on SERVER for a user signed up before each test.
 * `upload` posts a day's figures through the app's own OkHttpManager and waits until the post
 * succeeds, while `ecgFile` builds a raw garment ECG group for the detail screen to analyse.
 * `tapBar` and `touchAreas` reach the chart's private touch list by reflection, so a test can tap
 * a bar the same way a finger would. `fragment` and `text` idle the looper and read views for the
 * checks.
 */
package com.jalroto.underwear;

import static com.jalroto.underwear.AppTestSupport.SERVER;
import static com.jalroto.underwear.AppTestSupport.click;
import static com.jalroto.underwear.AppTestSupport.next;
import static com.jalroto.underwear.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalroto.underwear.constants.HttpConstants;
import com.jalroto.underwear.request.OkHttpManager;
import com.jalroto.underwear.ui.index.StatisticsAct;
import com.jalroto.underwear.ui.index.StatisticsDetailAct;
import com.jalroto.underwear.ui.index.StatisticsHistoryAct;
import com.jalroto.underwear.ui.index.StatisticsMonthFrag;
import com.jalroto.underwear.ui.index.StatisticsYearFrag;
import com.jalroto.underwear.view.StatisticsView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Statistics, history and a day's detail, over records the app uploaded to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private String phone;

    @Before
    public void signIn() {
        // A new phone number per test keeps each test's records apart on the shared server.
        phone = AppTestSupport.newPhone();
        AppTestSupport.signUp(phone, "secret1");
    }

    @Test
    public void monthAndYearShowBarsStepAndFillThePanel() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        // One record on day 1 of the current month gives each chart a single bar to tap.
        upload(year, month, 1, 80, 1000);
        StatisticsAct statistics = Robolectric.buildActivity(StatisticsAct.class).setup().get();
        View monthView = fragment(statistics, StatisticsMonthFrag.class);

        tapBar(monthView);
        assertEquals("80", text(monthView, R.id.tv_select_health));
        assertEquals("1000", text(monthView, R.id.tv_select_step));
        // the arrows stop at the current month and step back a month
        monthView.findViewById(R.id.iv_right).performClick();
        assertEquals(year + "年" + month + "月", text(monthView, R.id.tv_select));
        monthView.findViewById(R.id.iv_left).performClick();
        // Stepping back from January wraps to December of the previous year.
        assertEquals(month == 1 ? (year - 1) + "年12月" : year + "年" + (month - 1) + "月", text(monthView, R.id.tv_select));

        click(statistics, R.id.tab2);
        View yearView = fragment(statistics, StatisticsYearFrag.class);
        tapBar(yearView);
        assertEquals("80", text(yearView, R.id.tv_select_health));
        yearView.findViewById(R.id.iv_right).performClick();
        assertEquals(year + "年", text(yearView, R.id.tv_select));
    }

    @Test
    public void historyPagesTenAtATimeAndRefreshes() {
        for (int day = 1; day <= 12; day++) {
            // Twelve days, so the ten-item first page leaves two for the second.
            upload(2024, 3, day, 60 + day, 100);
        }
        StatisticsHistoryAct history = Robolectric.buildActivity(StatisticsHistoryAct.class).setup().get();
        ListView list = history.findViewById(R.id.lv_data);
        waitFor("first page", () -> list.getAdapter().getCount() == 10);
        // The list runs newest first, so day 12 heads the first page.
        assertEquals("2024-03-12", text(list.getAdapter().getView(0, null, list), R.id.tv_date));
        // Selecting the last loaded row scrolls to the end, which requests the next page.
        list.setSelection(9);
        waitFor("second page", () -> list.getAdapter().getCount() == 12);

        upload(2024, 4, 1, 90, 100);
        history.onRefresh();
        // The refresh is handled on the main looper, so the clock is advanced 600 ms to run it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The refresh drops the second page and starts again from a ten-item first page, now
        // headed by the new April record.
        waitFor("refreshed", () -> list.getAdapter().getCount() == 10);
        assertEquals("2024-04-01", text(list.getAdapter().getView(0, null, list), R.id.tv_date));
    }

    @Test
    public void detailAnalysesTheGarmentsEcgFileAndDeleteRemovesTheDay() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, 12);
        // The record is timed at noon yesterday, and the ECG headers carry the same time in
        // seconds.
        SERVER.uploadFromGarment(phone, day.getTimeInMillis(), ecgFile(day.getTimeInMillis() / 1000));
        StatisticsHistoryAct history = Robolectric.buildActivity(StatisticsHistoryAct.class).setup().get();
        ListView list = history.findViewById(R.id.lv_data);
        waitFor("record listed", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The intent is kept so the detail screen's result can be sent back to history later.
        Intent opened = shadowOf(history).peekNextStartedActivity();
        StatisticsDetailAct detail = next(history, StatisticsDetailAct.class);

        // 66 is the heart rate written in every block header of the file.
        waitFor("analysed", () -> "66".equals(text(detail.getWindow().getDecorView(), R.id.tv_avg)));
        // one premature beat and one dropped beat in the file
        assertEquals("2", text(detail.getWindow().getDecorView(), R.id.tv_exception));
        // Once the analysis has been uploaded, the server record's `isUpdate` flag reads 0.
        waitFor("analysis uploaded", () -> SERVER.sports(phone).get(0).get("isUpdate").getAsInt() == 0);
        assertEquals(2, SERVER.sports(phone).get(0).get("preBeat").getAsInt() + SERVER.sports(phone).get(0).get("leaBeat").getAsInt());
        assertEquals(String.valueOf(SERVER.sports(phone).get(0).get("healthIndex").getAsInt()),
                text(detail.getWindow().getDecorView(), R.id.tv_status));

        click(detail, R.id.right_layer);
        // The `btn_take_photo` button in this popup is what triggers the delete.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
        waitFor("deleted", detail::isFinishing);
        assertEquals(0, SERVER.sports(phone).size());
        // Result code 101 is what the history screen reloads on; the wait also requires the
        // refresh spinner to stop.
        shadowOf(history).receiveResult(opened, 101, null);
        waitFor("history reloaded", () -> list.getAdapter().getCount() == 0 && !isRefreshing(history));
    }

    @Test
    public void detailOfAnAnalysedDayShowsTheStoredFigures() {
        upload(2024, 5, 6, 73, 4321);
        int id = SERVER.sports(phone).get(0).get("id").getAsInt();
        StatisticsDetailAct detail = Robolectric.buildActivity(StatisticsDetailAct.class,
                new Intent().putExtra("id", id).putExtra("time", 1714968000000L)).setup().get();
        View root = detail.getWindow().getDecorView();
        waitFor("figures", () -> "73".equals(text(root, R.id.tv_status)));
        assertEquals("4321", text(root, R.id.tv_step));
        // A health index of 73 falls in the band whose tips text is the "good" string.
        assertEquals(detail.getString(R.string.index_health_good), text(root, R.id.tv_status_tips));
    }

    /** The figures of a day, sent the way the app uploads them. */
    private static void upload(int year, int month, int day, int health, int steps) {
        Calendar date = Calendar.getInstance();
        // `month` is one-based here while Calendar counts from zero, hence the −1; fields the call
        // does not set keep their current values.
        date.set(year, month - 1, day, 12, 0);
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", date.getTimeInMillis());
        params.put("year", year);
        params.put("month", month);
        params.put("day", day);
        params.put("healthIndex", health);
        params.put("stepNumber", steps);
        // Calories are derived from steps, for example 1000 steps × 0.03 gives 30.
        params.put("calorie", steps * 0.03f);
        params.put("fatBurningEfficiency", 0.5f);
        params.put("isUpdate", "0");
        AtomicBoolean done = new AtomicBoolean();
        OkHttpManager.getInstance().postByAsyn(HttpConstants.SPORT_ADD_URL, params, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onSuccess(Call call, String response) {
                done.set(true);
            }

            @Override
            public void onFailure(IOException e) {
                throw new AssertionError(e);
            }
        });
        // The post is asynchronous, so this blocks until its success callback sets the flag.
        waitFor("uploaded", done::get);
    }

    /**
     * One offline group as the garment stores it: 100 packets of 3 blocks, each a 40-byte header
     * (time, heart rate 66, rmssd 40) and 150 samples. A beat every second, one of them early and
     * one missing.
     */
    private static byte[] ecgFile(long time) {
        // Each packet takes 1024 bytes: a 4-byte prefix plus three 340-byte blocks, since 4 + 3 ×
        // 340 = 1024.
        ByteBuffer file = ByteBuffer.allocate(100 * 1024).order(ByteOrder.LITTLE_ENDIAN);
        int sample = 0;
        for (int packet = 0; packet < 100; packet++) {
            // Every packet's first short is set to 1.
            file.putShort(packet * 1024, (short) 1);
            for (int block = 0; block < 3; block++) {
                // Within a block: time at +4, heart rate at +8, rmssd at +20, and 150 two-byte
                // samples from +40, which is 340 bytes in all.
                int at = packet * 1024 + 4 + block * 340;
                file.putInt(at + 4, (int) time);
                file.putShort(at + 8, (short) 66);
                file.putShort(at + 20, (short) 40);
                for (int i = 0; i < 150; i++, sample++) {
                    // A beat falls on every 150th sample across the whole file, numbered 0 to 299
                    // over 45000 samples.
                    int beat = sample % 150 == 0 ? sample / 150 : 0;
                    // `&&` binds tighter than `||`. Beats 0, 100 and 200 are left out, and one
                    // extra peak at sample 29940 falls 60 samples ahead of beat 200. Leaving out
                    // beat 100 gives the dropped beat, and the moved beat 200 gives the early one.
                    boolean peak = beat > 0 && beat != 100 && beat != 200 || sample == 200 * 150 - 60;
                    // A peak is 100 × 256 = 25600; all other samples are zero.
                    file.putShort(at + 40 + i * 2, (short) (peak ? 100 * 256 : 0));
                }
            }
        }
        return file.array();
    }

    private static View fragment(StatisticsAct statistics, Class<? extends Fragment> type) {
        // Idling first lets pending fragment transactions commit before the list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : statistics.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type);
    }

    /** Waits for the chart's data, draws it and taps the first bar. */
    private static void tapBar(View page) throws AssertionError {
        StatisticsView chart = page.findViewById(R.id.statistics_view);
        waitFor("bars", () -> {
            // Each poll advances the clock and draws into a bitmap of the view's size, because the
            // chart fills its touch areas while drawing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
            return !touchAreas(chart).isEmpty();
        });
        Rect bar = touchAreas(chart).get(0);
        long now = SystemClock.uptimeMillis();
        // A down event at the first bar's centre is enough to show the selection panel.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.centerX(), bar.centerY(), 0));
        assertEquals(View.VISIBLE, page.findViewById(R.id.select_view).getVisibility());
    }

    private static List<Rect> touchAreas(StatisticsView chart) {
        try {
            // The chart keeps its touch areas in a private list, so reflection reads it.
            Field field = StatisticsView.class.getDeclaredField("touchEntities");
            field.setAccessible(true);
            List<?> entities = (List<?>) field.get(chart);
            java.util.ArrayList<Rect> rects = new java.util.ArrayList<>();
            for (Object entity : entities) {
                // getField finds only public fields, so each entity must expose `rect` publicly.
                Field rect = entity.getClass().getField("rect");
                rect.setAccessible(true);
                rects.add((Rect) rect.get(entity));
            }
            return rects;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean isRefreshing(Activity activity) {
        // True while the history screen's swipe-refresh spinner is still showing.
        return ((android.support.v4.widget.SwipeRefreshLayout) activity.findViewById(R.id.mSwipeRefreshLayout)).isRefreshing();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
