/*
 * Upload reply whose data is the stored file's server path.
 */
package com.taltavel.model;

public class UpImageOccResponse extends BaseResponse {
    /** 文件在服务器上的路径 */
    public String data;
}
