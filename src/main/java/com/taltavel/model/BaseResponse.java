/*
 * Common reply fields; isSuccess is true only when code is 200.
 */
package com.taltavel.model;

public class BaseResponse {
    public int code;
    public String msg;

    public boolean isSuccess() {
        return code == 200;
    }
}
