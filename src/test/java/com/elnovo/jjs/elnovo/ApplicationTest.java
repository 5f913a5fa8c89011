/*
 * Under Robolectric, checks that the application's database is open and shared by the record
 * manager and the DAO session. It also checks that a resumed host activity becomes the tracked
 * current activity.
 */
package com.elnovo.jjs.elnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavel.greendao.CheckRecord;
import com.taltavel.greendao.RecordDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.PandoraEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void startOpensDatabaseAndTracksResumedActivity() {
        Application app = Application.getInstance();
        assertTrue(app.getDataBase().isOpen());
        CheckRecord record = new CheckRecord();
        record.id = "1700000000000_5";
        record.checkDuration = "1260";
        // The record is inserted through the manager and loaded by key through the DAO, so both
        // must reach the same database.
        RecordDBManager.insertARecord(record);
        assertEquals("1260", app.getDaoSession().getCheckRecordDao().load("1700000000000_5").checkDuration);

        // setup() creates, starts and resumes the activity, and the tracker must hold that exact
        // instance.
        PandoraEntryActivity host = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
        assertSame(host, MyActivityManager.getInstance().getCurrentActivity());
    }
}
