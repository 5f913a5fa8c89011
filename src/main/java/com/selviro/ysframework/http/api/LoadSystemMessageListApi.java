/*
 * Requests the system messages of one type for the logged-in user and returns the parsed list
 * through a callback. The constructor picks defineid from the message type and stores the query
 * timestamp. The other fields are fixed or read when the object is built. load builds the request,
 * posts it with EasyHttp and passes either the list or the error message to OnLoadCallback.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.app.MMkSdkManager;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.MyUtils;

import java.util.List;

public class LoadSystemMessageListApi implements IRequestApi {

    private final String defineid;
    //用户编号
    private final int systemmessagedocmentidx = LoginUtils.readUserInfo().getDocmentidx();
    //消息编号
    private  final  int systemmessagetypeid=0;
    //消息种类
        private final String systemmessagekind="";
    //app名字
    private final String softname= MyUtils.getAppName();
    //查询时间戳
    private long systemmessagecode=0;




    //                        0：系统通知
    //                        1:推送消息
    //                        2：测试通知
    public LoadSystemMessageListApi(int type,long code) {
        // Types 0, 1 and 2 each select their own defineid; any other type sends an empty one.
        String defineid1;
        switch (type) {
            case 0:
                defineid1 = "9311";
                break;
            case 1:
                defineid1= "9312";
                break;
            case 2:
                defineid1 = "9313";

                break;
            default:
                defineid1 = "";
                break;
        }
        this.defineid = defineid1;
        this.systemmessagecode = code;
    }

    /**
     * Static entry point. The callback may be null, in which case the result is dropped. No outer
     * listener is passed to HttpCallback.
     */
    public static void load(int type, long code, OnLoadCallback callback) {
        EasyHttp.post(MMkSdkManager.getInstance())
                .api(new LoadSystemMessageListApi(type,code))
                .request(new HttpCallback<HttpData<List<Bean>>>(null) {
                    @Override
                    public void onSucceed(HttpData<List<Bean>> data) {
                        if (callback != null) {
                            // Passes on only the payload list, not the other fields of the
                            // HttpData envelope.
                            callback.onSucceed(data.getData());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        if (callback != null) {
                            // Only the exception message reaches the caller, and it may be null.
                            callback.onFail(e.getMessage());
                        }
                    }
                });

    }



    @Override
    public String getApi() {
        return "mmk/systemmessageapi/OTLoadSystemmessage";
    }

    /**
     * Response item; the JSON is mapped onto these public fields.
     */
    public static class Bean {
        /**
         * 系统消息编号
         */
        public long totsystemmessageCode;
        /**
         * 系统消息标题
         */
        public String totsystemmessageTitle;
        /**
         * 系统消息内容描述
         */
        public String totsystemmessageDesc;
        /**
         * 系统消息图标地址
         */
        public String totsystemmessageImage;
        /**
         * 系统消息种类
         */
        public String totsystemmessageKind;
        /**
         * 系统消息类型编号
         */
        public int totsystemmessageTypeid;
        /**
         * 系统消息访问地址
         */
        public String totsystemmessageUrl;
        /**
         * 系统消息状态 0未读  1已读
         */
        public int systemmessagestate;
        /**
         *  系统消息发布时间字符串，格式YYYY-MM--DD HH:MM:SS
         */
        public String systemmessageDatetime;

    }

    public interface OnLoadCallback {
        void onSucceed(List<Bean> data);

        void onFail(String msg);
    }


}
