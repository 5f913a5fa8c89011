/*
 * Uploads one training session record: who trained, which project and scheme stage, planned and
 * used time, start and end stamps, and several parameter strings. Every value except the state and
 * the device model comes straight from the constructor. The state is derived from isFinished, and
 * the device model is read from the BLE helper at construction. The response Bean carries the code
 * of the saved record.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.config.IRequestApi;
import com.selviro.ysframework.bean.DeviceInfo;
import com.selviro.ysframework.other.BleUtils;

public class SaveRecordApi implements IRequestApi {

    /**
     * Protected and not final, so a subclass can reassign it, along with the other protected
     * fields.
     */
    protected String defineid = "2101";

    protected int docmentrecorddocmentidx;

    protected String docmentrecordprojectkind;

    protected int docmentrecordprojecttypeid;

    protected long docmentrecordprojectcode;

    protected String docmentrecordprojectdesc;

    protected int docmentrecordplannedtime;

    protected int docmentrecordusedtime;

    protected String docmentrecordbegindate;

    protected String docmentrecordbegintime;

    protected String docmentrecordenddate;

    protected String docmentrecordendtime;

    protected long docmentrecordschemecode;

    protected long docmentrecordschemestagecode;

    protected long docmentrecordschemestageprojectcode;

    protected long comparitioncode;

    protected String docmentrecordstate;

    protected long projectplancode;

    protected String docmentrecordextparam;

    protected String docmentdataparam;

    protected String docmentrecordparam;

    protected String docmentreportparam;

    /**
     * Unlike the other fields it is private, and it is set only from the connected device's
     * original name.
     */
    private String docmentrecorddevicemodel;

    /**
     * Arguments map one to one onto the fields in order, except isFinished, which becomes
     * docmentrecordstate.
     */
    public SaveRecordApi(int docmentrecorddocmentidx, String docmentrecordprojectkind,
                         int docmentrecordprojecttypeid, long docmentrecordprojectcode,
                         String docmentrecordprojectdesc, int docmentrecordplannedtime,
                         int docmentrecordusedtime, String docmentrecordbegindate,
                         String docmentrecordbegintime, String docmentrecordenddate,
                         String docmentrecordendtime, long docmentrecordschemecode,
                         long docmentrecordschemestagecode, long docmentrecordschemestageprojectcode,
                         long comparitioncode, boolean isFinished, long projectplancode, String docmentrecordextparam, String docmentdataparam,
                         String docmentrecordparam, String docmentreportparam) {
        this.docmentrecorddocmentidx = docmentrecorddocmentidx;
        this.docmentrecordprojectkind = docmentrecordprojectkind;
        this.docmentrecordprojecttypeid = docmentrecordprojecttypeid;
        this.docmentrecordprojectcode = docmentrecordprojectcode;
        this.docmentrecordprojectdesc = docmentrecordprojectdesc;
        this.docmentrecordplannedtime = docmentrecordplannedtime;
        this.docmentrecordusedtime = docmentrecordusedtime;
        this.docmentrecordbegindate = docmentrecordbegindate;
        this.docmentrecordbegintime = docmentrecordbegintime;
        this.docmentrecordenddate = docmentrecordenddate;
        this.docmentrecordendtime = docmentrecordendtime;
        this.docmentrecordschemecode = docmentrecordschemecode;
        this.docmentrecordschemestagecode = docmentrecordschemestagecode;
        this.docmentrecordschemestageprojectcode = docmentrecordschemestageprojectcode;
        this.comparitioncode = comparitioncode;
        // Finished sessions get one fixed state code and unfinished sessions another.
        this.docmentrecordstate = isFinished ? "BIDRSTFN" : "BIDRSTBT";
        this.projectplancode = projectplancode;
        this.docmentrecordextparam = docmentrecordextparam;
        this.docmentdataparam = docmentdataparam;
        this.docmentrecordparam = docmentrecordparam;
        this.docmentreportparam = docmentreportparam;

        // Without device info the device model stays null.
        DeviceInfo deviceInfo = BleUtils.getInstance().getDeviceInfo();
        if (deviceInfo != null) {
            this.docmentrecorddevicemodel = deviceInfo.getOriginalName();
        }
    }

    @Override
    public String getApi() {
        return "mmk/recordapi/BISaveDocmentRecord";
    }

    /**
     * Response holding the code of the saved record.
     */
    public static class Bean {

        private long tbidocmentrecordcode;

        public long getTbidocmentrecordcode() {
            return tbidocmentrecordcode;
        }

        public void setTbidocmentrecordcode(long tbidocmentrecordcode) {
            this.tbidocmentrecordcode = tbidocmentrecordcode;
        }
    }
}
