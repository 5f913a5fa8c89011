/*
 * Single record reply wrapping one RemoteRecord in data.
 */
package com.taltavel.model;

public class RecordDetailResponse extends BaseResponse {
    public RemoteRecord data;
}
