/*
 * Tests the price chart tab and its cache in Firebase under "24h" (JSON whose prices array holds
 * [epoch millis, price] pairs) and "timestamp" (epoch seconds as a string). Each case sets the
 * cache, opens a wallet home, touches the chart's left edge and collects every text drawn on a
 * canvas. It then checks both what was drawn and what the cache holds. A stale cache is drawn and
 * then replaced, a fresh one is drawn as stored, an empty one is fetched and stored, and an error
 * reply of the price API leaves the cache as it was.
 */
package com.myapplication.acc_viewer.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServers;

import static com.myapplication.acc_viewer.TestSupport.start;
import static com.myapplication.acc_viewer.TestSupport.unlockTryAccount;
import static com.myapplication.acc_viewer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The price chart tab of the wallet home and its cache in the database. */
@RunWith(RobolectricTestRunner.class)
public class PriceFragmentTest {
    @Before
    public void servers() {
        StubServers.start();
        StubServers.reset();
    }

    private static Object read(String path) {
        Task<DataSnapshot> task = FirebaseDatabase.getInstance().getReference(path).get();
        // Idling lets the get finish before getResult, which throws on a task that is not
        // complete.
        shadowOf(Looper.getMainLooper()).idle();
        return task.getResult().getValue();
    }

    private static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String time(long epochMillis) {
        // Uses the system zone, as the chart's time labels do.
        return DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(epochMillis));
    }

    /** The texts the chart of a wallet home draws once a finger is on its left edge. */
    private static List<String> touchTheStartAndDraw(AccountDetails home) {
        View bar = home.findViewById(R.id.priceFragmentPB);
        waitFor("the chart", () -> bar.getVisibility() == View.GONE);
        LineChart chart = home.findViewById(R.id.PriceChart);
        // A down event at x = 0, halfway up, selects the first point. The drawn texts then include
        // that point's value and time next to the axis labels.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, chart.getHeight() / 2f, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        // Robolectric's canvas records each drawText call, which lets labels be read back without
        // inspecting pixels.
        chart.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void drawsTheCachedPricesAndRefetchesACacheOlderThanFiveMinutes() throws Exception {
        write("24h", "{\"prices\":[[1620126000000,0.3],[1620129600000,0.4],[1620133200000,0.5]]}");
        // A timestamp of 0 makes the cache older than five minutes, so the tab refetches after
        // drawing it.
        write("timestamp", "0");
        // Seconds at the start of the test. The refreshed timestamp must be at least this value,
        // which shows the refetch stored it in epoch seconds.
        long startSeconds = System.currentTimeMillis() / 1000;
        AccountDetails home = unlockTryAccount();
        List<String> texts = touchTheStartAndDraw(home);
        // From the three cached points: $0.300 and $0.500 are the lowest and highest axis labels,
        // and $0.3 with its time is the touched first point.
        assertTrue(texts.containsAll(List.of("$0.300", "$0.500", "$0.3", time(1620126000000L))));
        waitFor("the fresh prices", () -> Long.parseLong((String) read("timestamp")) >= startSeconds);
        JSONArray prices = new JSONObject((String) read("24h")).getJSONArray("prices");
        // The refetched series holds 25 points, and the last one's price is 0.1215.
        assertEquals(25, prices.length());
        assertEquals(0.1215, prices.getJSONArray(24).getDouble(1), 0);

        // Opened again, the wallet home draws the stored prices and leaves the fresh cache as it is.
        ShadowLog.clear();
        // The second home is opened without unlocking. Since the cache was just refreshed, it
        // draws the stored series, whose first price is 0.115668.
        texts = touchTheStartAndDraw(start(AccountDetails.class));
        assertTrue(texts.containsAll(List.of("$0.115668", time(prices.getJSONArray(0).getLong(0)))));
        // ShadowLog was cleared before this opening, so this FARA UPDATE entry comes from it.
        assertFalse(ShadowLog.getLogsForTag("FARA UPDATE").isEmpty());
    }

    /** An empty cache is fetched, stored and drawn; an error reply of the price API is not stored. */
    @Test
    public void fetchesAndDrawsPricesForAnEmptyCacheAndStoresNoErrorReply() throws Exception {
        // Null removes both keys, so the tab finds no cache.
        write("24h", null);
        write("timestamp", null);
        List<String> texts = touchTheStartAndDraw(unlockTryAccount());
        assertTrue(texts.contains("$0.115668"));
        assertEquals(25, new JSONObject((String) read("24h")).getJSONArray("prices").length());

        // The price API answers an error: it is not stored.
        write("24h", null);
        write("timestamp", "0");
        Path stubs = Files.createTempDirectory("stubs");
        Files.createDirectories(stubs.resolve("data"));
        // stubs.dir is pointed at a fresh folder whose data holds only this prices.json. The fetch
        // that follows is then expected to fail and store nothing.
        Files.writeString(stubs.resolve("data/prices.json"), "{\"coins\":{\"stellar\":{\"asset\":\"XLM\",\"usd\":0.1215}}}");
        // setProperty returns the previous value, which finally puts back so later tests read the
        // usual data.
        String dir = System.setProperty("stubs.dir", stubs.toString());
        try {
            View bar = start(AccountDetails.class).findViewById(R.id.priceFragmentPB);
            waitFor("the failed fetch", () -> bar.getVisibility() == View.GONE);
        } finally {
            System.setProperty("stubs.dir", dir);
        }
        assertNull(read("24h"));
        // The timestamp is still "0" and "24h" is still absent, so nothing from the failed reply
        // was written.
        assertEquals("0", read("timestamp"));
    }
}
