/*
 * Asks the server for the newest version published for one device model. The fields are sent as
 * the request parameters, and the reply is read into Bean, which holds the version name, the
 * update text and the download URL.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 设备类型的最新固件
 */
public final class CheckAppVersionUpdateApi implements IRequestApi {
    private final String defineid = "9121";
    private final String devicemodel;

    public CheckAppVersionUpdateApi(String devicemodel) {
        this.devicemodel = devicemodel;
    }

    @Override
    public String getApi() {
        return "mmk/tlgversionapi/BILoadTlgversion";
    }

    /**
     * Gson fills this by field name, so any field missing from the reply stays null.
     */
    public static final class Bean {
        private String tlgversionVersionname;
        private String tlgversionUpdatecontent;
        private String tlgversionDownloadurl;

        public String getTlgversionVersionname() {
            return tlgversionVersionname;
        }

        public String getTlgversionUpdatecontent() {
            return tlgversionUpdatecontent;
        }

        public String getTlgversionDownloadurl() {
            return tlgversionDownloadurl;
        }
    }
}
