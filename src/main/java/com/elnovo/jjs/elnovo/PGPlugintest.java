/*
 * Bridge plugin for web pages: the hosting web view calls PluginTestFunction with a JSON array
 * whose element 0 is a callback id, element 1 an action name and later elements that action's
 * arguments. Each call first chooses a crash or analytics setup and stores the caller, then
 * switches on the action to share content or start native screens from the activity
 * MyActivityManager records as current. Actions that need a login adopt element 2 as the token
 * when present, otherwise reload the stored one, writing the result to Application.mUserToken.
 */
package com.elnovo.jjs.elnovo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.elnovo.jjs.elnovo.privacy.ConsumerVC;
import com.elnovo.jjs.elnovo.update.apkupdata.UpdateManager;
import com.elnovo.jjs.elnovo.utils.YxzAppManager;
import com.elnovo.jjs.elnovo.utils.YxzRouterManager;
import com.elnovo.yixiaozu.ShareConfig;
import com.elnovo.yixiaozu.ShareUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.taltavel.app.doctor.YxzAiDetailActivity;
import com.taltavel.app.utils.YxzTimeUtil;
import com.taltavel.app.vc.home.YxzMainActivity;
import com.taltavel.app.vc.record.MainRecordActivity;
import com.taltavel.checkutils.UserInfoManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;

public class PGPlugintest extends StandardFeature {
    /**
     * Both fields are overwritten on every call, so only the most recent invocation's web view and
     * callback id are kept.
     */
    public static IWebview currentWebview;
    public static String currentMethodId;
    public void PluginTestFunction(IWebview webview, JSONArray array) {
        // 判断是否开启友盟
        if(YxzTimeUtil.beforeTime()){
            Log.i("TAG","关闭");
            YxzAppManager.initCrashReport();
        }else {
            Log.i("TAG","开启");
            YxzAppManager.initUMConfigure();
        }

        currentMethodId = array.optString(0);
        currentWebview = webview;
        String type = array.optString(1);
        // Captured once for token storage; several branches fetch the current activity again
        // instead of using this one.
        Activity currentActivity = MyActivityManager.getInstance().getCurrentActivity();
        // An action name that matches no case falls through, and the call returns without doing
        // anything.
        switch (type){
            case "openApp":
                String urlName = array.optString(2);
                String routerUrl = array.optString(3);
                openApp(urlName,routerUrl);
                break;
            case "sharePYQ":
                // Arguments: 2 path, 3 cover path appended to the asset host, 4 used as both title
                // and description, 5 link; the share goes to the timeline scene.
                ShareConfig config = new ShareConfig();
                config.path = array.optString(2);
                config.cover = "https://assets.example" + array.optString(3);
                config.url = array.optString(5);
                config.title = array.optString(4);
                config.desc = array.optString(4);
                ShareUtils.shareToPYQ(Application.getInstance(),config,SendMessageToWX.Req.WXSceneTimeline);

                break;
            case "shareWX":
                // Same argument layout as sharePYQ, but the title is a fixed recommendation string
                // and the session scene is used, so the content goes to a chat instead of the
                // timeline.
                ShareConfig pyqConfig = new ShareConfig();
                pyqConfig.path = array.optString(2);
                pyqConfig.cover = "https://assets.example" + array.optString(3);
                pyqConfig.url = array.optString(5);
                pyqConfig.title = "为您推荐";
                pyqConfig.desc = array.optString(4);
                ShareUtils.shareToPYQ(Application.getInstance(),pyqConfig,SendMessageToWX.Req.WXSceneSession);
                break;
            case "imDoctor":
                // Token pattern repeated in several actions: a non-empty element 2 becomes
                // Application.mUserToken and is saved, otherwise the saved token is loaded. For
                // example, [id, "imDoctor", "abc"] stores "abc", while [id, "imDoctor"] reuses the
                // stored token because optString yields an empty string for a missing index.
                if(array.optString(2)!=null && array.optString(2).length() > 0){
                    Application.mUserToken = array.optString(2);
                    UserInfoManager.saveToken(currentActivity,Application.mUserToken);
                }else{
                    Application.mUserToken = UserInfoManager.getToken(currentActivity);
                }
                YxzRouterManager.getInstance().jumpDoctorList();
                break;
            case "authApp":
                Activity activity = MyActivityManager.getInstance().getCurrentActivity();
                YxzAppManager.getInstance().authPermission(activity);
                break;
            case "imMeDoctor":
                if(array.optString(2)!=null && array.optString(2).length() > 0){
                    Application.mUserToken = array.optString(2);
                    UserInfoManager.saveToken(currentActivity,Application.mUserToken);
                }else{
                    Application.mUserToken = UserInfoManager.getToken(currentActivity);
                }
                YxzRouterManager.getInstance().jumpMeDoctorList();
                break;
            case "consumer":
                YxzRouterManager.getInstance().jumpConsumer();
                break;
            case "openWebUrl":
                String url = array.optString(2);
                String title = "";
                // The title stays empty unless the array has a fourth element.
                if(array.length() > 3){
                    title = array.optString(3);
                }
                YxzRouterManager.getInstance().jumpWebUrl(url,title);
                break;
            case "openLotDevice":
                if(array.optString(2)!=null && array.optString(2).length() > 0){
                    Application.mUserToken = array.optString(2);
                    UserInfoManager.saveToken(currentActivity,Application.mUserToken);
                }else{
                    Application.mUserToken = UserInfoManager.getToken(currentActivity);
                }
                // Element 3 is the device id, passed along with the token just resolved.
                String deviceId = array.optString(3);
                YxzRouterManager.getInstance().openLotDevice(Application.mUserToken,deviceId);
                break;
            case "openMMK":
                if(array.optString(2)!=null && array.optString(2).length() > 0){
                    Application.mUserToken = array.optString(2);
                    UserInfoManager.saveToken(currentActivity,Application.mUserToken);
                }else{
                    Application.mUserToken = UserInfoManager.getToken(currentActivity);
                }
                // Element 3 is the device id and element 4 the value forwarded as mmkId.
                String idmDeviceId = array.optString(3);
                String mmkId = array.optString(4);
                YxzRouterManager.getInstance().openLotDeviceMMK(Application.mUserToken,idmDeviceId,mmkId);
                break;
            case "check":
                if(array.optString(2)!=null && array.optString(2).length() > 0){
                    Application.mUserToken = array.optString(2);
                    UserInfoManager.saveToken(currentActivity,Application.mUserToken);
                }else{
                    Application.mUserToken = UserInfoManager.getToken(currentActivity);
                }
                // The screen is started only after the token has been resolved into
                // Application.mUserToken.
                Intent checkIntent = new Intent(MyActivityManager.getInstance().getCurrentActivity(),YxzMainActivity.class);
                MyActivityManager.getInstance().getCurrentActivity().startActivity(checkIntent);
                break;
            case "checkList":
                if(array.optString(2)!=null && array.optString(2).length() > 0){
                    Application.mUserToken = array.optString(2);
                    UserInfoManager.saveToken(currentActivity,Application.mUserToken);
                }else{
                    Application.mUserToken = UserInfoManager.getToken(currentActivity);
                }
                Intent checkListIntent = new Intent(MyActivityManager.getInstance().getCurrentActivity(),MainRecordActivity.class);
                MyActivityManager.getInstance().getCurrentActivity().startActivity(checkListIntent);
                break;
            case "shareImage":
                // Element 2 is a path joined to the asset host with a slash; element 3 equal to
                // "1" passes true as the last share argument, and any other value passes false.
                String imageUrl = "https://assets.example/"+array.optString(2);
                String isAll = array.optString(3);
                // preload only fetches the image, and sharing happens in onResourceReady, so a
                // failed load shares nothing. The current activity must be a FragmentActivity or
                // the cast throws.
                Glide.with((FragmentActivity) MyActivityManager.getInstance().getCurrentActivity()).load(imageUrl).listener(
                        new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                ShareUtils.ShareBitmap((FragmentActivity) MyActivityManager.getInstance().getCurrentActivity(),ImageUtils.drawable2Bitmap(resource),"1".equals(isAll));
                                // Returning false in both callbacks leaves Glide's normal handling
                                // in place.
                                return false;
                            }
                        }
                ).preload();
                break;
            case "evaluation":
                String num = array.optString(2);
                Intent webViewVC = new Intent(MyActivityManager.getInstance().getCurrentActivity(), ConsumerVC.class);
                // Element 2 selects one of five fixed pages, "0" to "4", each with its own title
                // extra; any other value starts ConsumerVC with no pathUrl or title.
                if("0".equals(num)){
                    webViewVC.putExtra("pathUrl", "https://zx.caijiexinxi.cn/baziqiming/index?channel=sw_qfpf_00001");
                    webViewVC.putExtra("title", "宝宝起名");
                }else if("1".equals(num)){
                    webViewVC.putExtra("pathUrl", "https://psychology.tengzhiff.com/detail/chan_hou_yi_yu?channel=sw_qfpf_00001");
                    webViewVC.putExtra("title", "产后抑郁评估");
                }else if("2".equals(num)){
                    webViewVC.putExtra("pathUrl", "https://garand.jialandao.com/single?_channel=yixiaozu-yxz&channel_code=fjl_ettf_17#/pages/fjl_ettf_17/index");
                    webViewVC.putExtra("title", "天赋评估");
                }else if("3".equals(num)){
                    webViewVC.putExtra("pathUrl", "https://garand.jialandao.com/single?_channel=yixiaozu-yxz&channel_code=fjl_sczs_50#/pages/fjl_sczs_50/index");
                    webViewVC.putExtra("title", "生育时机");
                }else if("4".equals(num)){
                    webViewVC.putExtra("pathUrl", "https://garand.jialandao.com/single?_channel=yixiaozu-yxz&channel_code=fjl_xmdf_16#/pages/fjl_xmdf_16/index");
                    webViewVC.putExtra("title", "姓名价值");
                }
                MyActivityManager.getInstance().getCurrentActivity().startActivity(webViewVC);
                break;
            case "fhrDetail":
                if(array.optString(2)!=null && array.optString(2).length() > 0){
                    Application.mUserToken = array.optString(2);
                    UserInfoManager.saveToken(currentActivity,Application.mUserToken);
                }else{
                    Application.mUserToken = UserInfoManager.getToken(currentActivity);
                }
                Activity detailActivity = MyActivityManager.getInstance().getCurrentActivity();
                Intent intentFhr = new Intent(detailActivity, YxzAiDetailActivity.class);
                // Element 3 is handed to YxzAiDetailActivity as the "id" extra.
                intentFhr.putExtra("id",array.optString(3));
                detailActivity.startActivity(intentFhr);
                break;
            case "updateApp":
                // updateApp runs checkUpdateAuth and update runs checkUpdate, and both need the
                // current activity to be a FragmentActivity.
                UpdateManager.getInstance().checkUpdateAuth((FragmentActivity) MyActivityManager.getInstance().getCurrentActivity());
                break;
            case "update":
                UpdateManager.getInstance().checkUpdate((FragmentActivity) MyActivityManager.getInstance().getCurrentActivity());
                break;
        }
    }

    /**
     * Called for openApp with element 2 as the package and element 3 as the URL. It opens the URL
     * with ACTION_VIEW limited to that package, and startActivity throws ActivityNotFoundException
     * if nothing there handles it.
     */
    public void openApp(String packageName,String url){
        Intent mainIntent = new Intent(Intent.ACTION_VIEW);
        mainIntent.setData(Uri.parse(url));
        mainIntent.setPackage(packageName);// 包名
        MyActivityManager.getInstance().getCurrentActivity().startActivity(mainIntent);
    }

    /**
     * No setup is needed when the feature starts; all the work happens per call in
     * PluginTestFunction.
     */
    @Override
    public void onStart(Context context, Bundle savedInstanceState, String[] runningArgs) {
    }
}
