package com.taltavel.net;

import android.content.Context;

import com.elnovo.jjs.elnovo.Application;
import com.elnovo.jjs.elnovo.update.apkupdata.VersionModel;
import com.taltavel.app.model.RenewalGoodsInfo;
import com.taltavel.app.model.YReneWalResponse;
import com.taltavel.app.model.YXZOrderDetail;
import com.taltavel.app.model.YxzBannerData;
import com.taltavel.app.model.YxzCouponResponse;
import com.taltavel.model.BaseResponse;
import com.taltavel.model.MotherResponse;
import com.taltavel.model.PayInfoResponse;
import com.taltavel.model.ServiceGoodsResponse;
import com.taltavel.model.RecordDetailResponse;
import com.taltavel.model.RemoteRecordResponse;
import com.taltavel.model.UpImageOccResponse;
import com.taltavel.model.UploadModel;

import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * 胎心服务器接口
 */
public class MineApiProvider {
    private static MineApiProvider sInstance;
    private final Api mApi;

    interface Api {
        @GET("fhr/mother/info")
        Observable<MotherResponse> motherInfo(@Header("token") String token);

        @POST("fhr/login/refresh")
        Observable<BaseResponse> refresh(@Header("token") String token);

        @FormUrlEncoded
        @POST("fhr/log")
        Observable<BaseResponse> log(@Header("token") String token, @Field("log") String log);

        @GET("fhr/device/canScan")
        Observable<BaseResponse> canScan(@Header("token") String token);

        @GET("fhr/record/list")
        Observable<RemoteRecordResponse> recordList(@Header("token") String token, @Query("page") int page);

        @GET("fhr/record/info")
        Observable<RecordDetailResponse> recordInfo(@Header("token") String token, @Query("id") String id, @Query("detail") boolean detail);

        @FormUrlEncoded
        @POST("fhr/record/delete")
        Observable<BaseResponse> delete(@Header("token") String token, @Field("id") String id);

        @FormUrlEncoded
        @POST("fhr/record/remark")
        Observable<BaseResponse> remark(@Header("token") String token, @Field("id") String id, @Field("remark") String remark);

        @FormUrlEncoded
        @POST("fhr/record/ask")
        Observable<BaseResponse> ask(@Header("token") String token, @Field("id") String id, @Field("enquire") String enquire,
                                     @Field("hasAsk") String hasAsk, @Field("hasAiScore") String hasAiScore);

        @POST("fhr/record/upload")
        Observable<UploadModel> uploadRecord(@Header("token") String token, @Body RequestBody body);

        @FormUrlEncoded
        @POST("fhr/record/realtime")
        Observable<BaseResponse> realTime(@Header("token") String token, @Field("begindate") String begindate, @Field("data") String data);

        @Multipart
        @POST("fhr/file/upload")
        Observable<UpImageOccResponse> uploadFile(@Header("token") String token, @Part("folder") RequestBody folder, @Part MultipartBody.Part file);

        @GET("fhr/ad/list")
        Observable<YxzBannerData> adList(@Header("token") String token, @Query("position") String position);

        @GET("fhr/order/detail")
        Observable<YXZOrderDetail> orderDetail(@Header("token") String token, @Query("orderId") String orderId);

        @GET("fhr/order/renewalGoods")
        Observable<RenewalGoodsInfo> renewalGoods(@Header("token") String token, @Query("orderId") String orderId);

        @FormUrlEncoded
        @POST("fhr/order/renewal")
        Observable<YReneWalResponse> renewal(@Header("token") String token, @Field("orderId") String orderId,
                                             @Field("rentType") String rentType, @Field("length") String length);

        @FormUrlEncoded
        @POST("fhr/order/pay")
        Observable<PayInfoResponse> pay(@Header("token") String token, @Field("orderId") String orderId, @Field("orderNo") String orderNo);

        @GET("fhr/coupon/list")
        Observable<YxzCouponResponse> couponList(@Header("token") String token, @Query("sellerId") String sellerId,
                                                 @Query("productId") String productId, @Query("usePromoRate") String usePromoRate,
                                                 @Query("status") String status, @Query("buyTotal") float buyTotal);

        @GET("fhr/service/goods")
        Observable<ServiceGoodsResponse> serviceGoods(@Header("token") String token);

        @FormUrlEncoded
        @POST("fhr/service/pay")
        Observable<PayInfoResponse> payForService(@Header("token") String token, @Field("goodsId") String goodsId);

        @GET("fhr/app/version")
        Observable<VersionModel> version(@Query("platform") String platform, @Query("versionCode") int versionCode);
    }

    private MineApiProvider() {
        mApi = RetrofitSingleton.getInstance().create(Api.class);
    }

    public static synchronized MineApiProvider getInstance() {
        if (sInstance == null) {
            sInstance = new MineApiProvider();
        }
        return sInstance;
    }

    private <T> void subscribe(Observable<T> observable, Observer<T> observer) {
        observable.subscribeOn(Schedulers.io()).observeOn(RetrofitSingleton.getInstance().mainThread).subscribe(observer);
    }

    public void fetchMotherInfo(String token, Observer<MotherResponse> observer) {
        subscribe(mApi.motherInfo(token), observer);
    }

    public void fetchRefreshInfo(String token, Observer<BaseResponse> observer) {
        subscribe(mApi.refresh(token), observer);
    }

    public void upLoadLog(String log, Observer<BaseResponse> observer) {
        subscribe(mApi.log(Application.mUserToken, log), observer);
    }

    public void fetchCanScan(String token, Observer<BaseResponse> observer) {
        subscribe(mApi.canScan(token), observer);
    }

    public void fetchRecordList(String token, int page, Observer<RemoteRecordResponse> observer) {
        subscribe(mApi.recordList(token, page), observer);
    }

    public void fetchRecordInfo(String token, String id, boolean detail, Observer<RecordDetailResponse> observer) {
        subscribe(mApi.recordInfo(token, id, detail), observer);
    }

    public void delFhr(String token, String id, Observer<BaseResponse> observer) {
        subscribe(mApi.delete(token, id), observer);
    }

    public void uploadRemark(String token, String id, String remark, Observer<BaseResponse> observer) {
        subscribe(mApi.remark(token, id, remark), observer);
    }

    /** hasAsk "1" 申请医生判读；hasAiScore "1" 申请AI评分 */
    public void doAskMore(String token, String id, String enquire, String hasAsk, String hasAiScore, Observer<BaseResponse> observer) {
        subscribe(mApi.ask(token, id, enquire, hasAsk, hasAiScore), observer);
    }

    public void doAskBody(String token, String id, String hasAsk, String hasAiScore, Observer<BaseResponse> observer) {
        doAskMore(token, id, "", hasAsk, hasAiScore, observer);
    }

    public void uploadFhrFile(String token, JSONObject body, Observer<UploadModel> observer) {
        subscribe(mApi.uploadRecord(token, RequestBody.create(MediaType.parse("application/json"), body.toString())), observer);
    }

    public void realTimeData(String begindate, String data, String token, Observer<BaseResponse> observer) {
        subscribe(mApi.realTime(token, begindate, data), observer);
    }

    /** 上传文件到服务器的 folder 目录，返回保存的路径 */
    public void upload(String token, String localFilePath, String folder, Observer<UpImageOccResponse> observer) {
        File file = new File(localFilePath);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        subscribe(mApi.uploadFile(token, RequestBody.create(MediaType.parse("text/plain"), folder), part), observer);
    }

    public void getAdList(String token, String position, Observer<YxzBannerData> observer) {
        subscribe(mApi.adList(token, position), observer);
    }

    public void orderDetail(String token, String orderId, Observer<YXZOrderDetail> observer) {
        subscribe(mApi.orderDetail(token, orderId), observer);
    }

    public void getRenewalGoodsInfo(String token, String orderId, Observer<RenewalGoodsInfo> observer) {
        subscribe(mApi.renewalGoods(token, orderId), observer);
    }

    /** rentType 1 原租期，2 自定义天数 */
    public void renewalGoodsSubmit(String token, String orderId, String rentType, String length, Observer<YReneWalResponse> observer) {
        subscribe(mApi.renewal(token, orderId, rentType, length), observer);
    }

    public void payForRental(String token, String orderId, String orderNo, Observer<PayInfoResponse> observer) {
        subscribe(mApi.pay(token, orderId, orderNo), observer);
    }

    public void reqesutCouponList(String token, String sellerId, String productId, String usePromoRate, String status,
                                  float buyTotal, Observer<YxzCouponResponse> observer) {
        subscribe(mApi.couponList(token, sellerId, productId, usePromoRate, status, buyTotal), observer);
    }

    /** 医生判读次数的套餐 */
    public void fetchServiceGoods(String token, Observer<ServiceGoodsResponse> observer) {
        subscribe(mApi.serviceGoods(token), observer);
    }

    public void payForService(String token, String goodsId, Observer<PayInfoResponse> observer) {
        subscribe(mApi.payForService(token, goodsId), observer);
    }

    /** 检查新版本，带上本机的版本号 */
    public void updateApp(Observer<VersionModel> observer) {
        int versionCode = 0;
        try {
            Context context = Application.getContext();
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        subscribe(mApi.version("android", versionCode), observer);
    }
}
