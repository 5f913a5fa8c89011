/*
 * Checks the app's small helpers in isolation under Robolectric. The helpers covered are date and
 * duration formatting, reading a stored fhr file into half-second slots, audio file lookup, the
 * number and keyword helpers, the storage permission check and ActivityStack's pop-all.
 */
package com.taltavel.checkutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.taltavel.app.utils.NumberUtils;
import com.taltavel.app.utils.PermissionUtils;
import com.taltavel.app.utils.span.SpanUtils;
import com.taltavel.util.Listener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void datesAndDurations() {
        // Fixing the default zone makes the formatted times independent of the machine; UTC+8
        // carries this instant past midnight into the next day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        assertEquals("2023-11-15 06:13:20", DateTimeUtil.getFormatCurrentTime("1700000000000", "yyyy-MM-dd HH:mm:ss"));
        assertEquals("2023.11.15", DateTimeUtil.getSpecificTime(1_700_000_000_000L, "yyyy.MM.dd"));
        // 1215 s is 20 minutes and 15 seconds. formatTime keeps counting minutes past 59, so 3000
        // s gives 50:00.
        assertEquals("20分15秒", DateTimeUtil.getTime(1215));
        assertEquals("01:01", Listener.formatTime(61));
        assertEquals("50:00", Listener.formatTime(3000));
    }

    @Test
    public void fhrFileIsReadInHalfSecondSlots() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // two samples per slot: fhr1, fhr2, afm, toco, signal, afmFlag, fmFlag, power, 0, tocoReset
        String data = "140,0,5,12,3,0,0,4,0,0, 141,0,6,13,3,0,1,4,0,0, 300,0,5,10,3,1,0,4,0,1, 150,0,5,10,3,0,0,4,0,0, 152,0,5,10";
        // The wrapper holds begindate and tlong around the samples, in the same shape
        // Host.uploadRecord writes.
        FileUtils.appendFile(new File(dir, "w.json").getPath(), "{\"begindate\":1,\"tlong\":\"1\",\"data\":[" + data + "]}");
        Listener.TimeData[] slots = DateTimeUtil.getDatas(2000, dir.getPath(), "w.json");
        assertEquals(4, slots.length);
        // Heart rate and toco wave come from a slot's first sample. beatZd follows fmFlag and
        // beatBd follows afmFlag, each set when either sample of the slot has it; here that is the
        // second sample's fmFlag.
        assertEquals(140, slots[0].heartRate);
        assertEquals(12, slots[0].tocoWave);
        assertEquals(1, slots[0].beatZd);
        assertEquals(0, slots[0].beatBd);
        // 300 does not fit a byte and keeps only its low 8 bits, 44.
        assertEquals(300 & 0xff, slots[1].heartRate);
        assertEquals(1, slots[1].beatBd);
        assertEquals(0x17, slots[1].status1 & 0x1f);
        // the third slot has only 4 of its values: padded empty, as is the fourth
        assertEquals(0, slots[2].heartRate);
        assertEquals(0, slots[3].heartRate);
    }

    @Test
    public void filePathsAndNames() throws Exception {
        // The name is the last path part with the query removed.
        assertEquals("1700.mp3", FileUtils.getFileNameFromPath("https://md.records.example/prod/taltavel/audio/7/1700.mp3?x=1"));
        assertTrue(FileUtils.Record_Path.endsWith("/") && FileUtils.Download_Path.endsWith("/"));
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath() + "/audio-test/";
        // With no mp3 in the folder yet, the result is an empty string.
        assertEquals("", FileUtils.getAudioFilePath("1.json", dir));
        FileUtils.makeFilePath(dir, "2.mp3");
        // An empty file does not count as local, yet it is still returned while no mp3 of the
        // record's own name exists.
        assertFalse(FileUtils.isLocalFile(new File(dir, "2.mp3")));
        assertEquals("2.mp3", FileUtils.getAudioFilePath("1.json", dir));
        FileUtils.appendFile(dir + "1.mp3", "ID3");
        new File(dir, "1.mp3").setLastModified(0);
        // Once 1.mp3 exists it wins over 2.mp3, even with the oldest modification time.
        assertEquals("1.mp3", FileUtils.getAudioFilePath("1.json", dir));
        assertTrue(FileUtils.isLocalFile(new File(dir, "1.mp3")));
    }

    @Test
    public void numbersKeywordsAndPermissions() {
        assertTrue(NumberUtils.isNumber("30"));
        assertFalse(NumberUtils.isNumber("3.5"));
        assertFalse(NumberUtils.isNumber(""));

        SpannableString span = SpanUtils.matcherSearchTitle(0xFFFF0000, "宫缩较多，宫缩规律", new ArrayList<>(Arrays.asList("宫缩")));
        ForegroundColorSpan[] spans = span.getSpans(0, span.length(), ForegroundColorSpan.class);
        // Each occurrence of the keyword gets its own colour span, here at offsets 0 and 5 of the
        // nine-character title.
        assertArrayEquals(new int[]{0, 5}, new int[]{span.getSpanStart(spans[0]), span.getSpanStart(spans[1])});

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Having only one of the two permissions still counts as lacking.
        assertTrue(PermissionUtils.lacksPermissions(activity, storage));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(PermissionUtils.lacksPermissions(activity, storage));
    }

    @Test
    public void backToTheHostClosesAllButTheFirstScreen() {
        // a fresh process: no screens yet
        io.dcloud.Host.freshProcess();
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        Activity third = Robolectric.buildActivity(Activity.class).setup().get();
        for (Activity activity : new Activity[]{first, second, third}) {
            // freshProcess emptied the stack, so these three are its only entries, with the first
            // at the bottom.
            ActivityStack.getActivityStack().pushActivity(activity);
        }
        ActivityStack.getActivityStack().popAllActivityExceptOne();
        assertFalse(first.isFinishing());
        assertTrue(second.isFinishing() && third.isFinishing());
    }
}
