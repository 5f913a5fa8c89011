/*
 * Upload reply whose data holds an id.
 */
package com.taltavel.model;

public class UploadModel extends BaseResponse {
    public Data data;

    public static class Data {
        public String id;
    }
}
