/*
 * Record list reply: list holds the returned records and is empty by default; total is the
 * server's count.
 */
package com.taltavel.model;

import java.util.ArrayList;

public class RemoteRecordResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public ArrayList<RemoteRecord> list = new ArrayList<>();
        public int total;
    }
}
