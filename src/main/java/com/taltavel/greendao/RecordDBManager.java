/*
 * Static access to the CheckRecord table through the application's greenDAO session.
 */
package com.taltavel.greendao;

import com.elnovo.jjs.elnovo.Application;

/**
 * 本地监护记录的存取
 */
public class RecordDBManager {

    public static void insertARecord(CheckRecord record) {
        // A record whose id already exists replaces the stored one.
        Application.getInstance().getDaoSession().getCheckRecordDao().insertOrReplace(record);
    }

    /** 全部本地记录，新的在前 */
    public static java.util.List<CheckRecord> loadAll() {
        java.util.List<CheckRecord> records = Application.getInstance().getDaoSession().getCheckRecordDao().loadAll();
        // Reverses the DAO's list in place and returns that same list.
        java.util.Collections.reverse(records);
        return records;
    }
}
