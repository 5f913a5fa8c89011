/*
 * Runs a renewal purchase for the current user's order: it loads the order, then its renewal
 * pricing, lets the user pick the original term or a custom day count, and submits a renewal that
 * ends in an Alipay payment. onCreate wires the views, registers this activity as the pay-result
 * callback and calls getOrderInfo. A successful order response fills the product views and chains
 * getRenewalGoodsInfo, whose result drives reloadRentData and reloadPayButton. Tapping the bottom
 * bar runs payMethod, then aliPay, then AllPayRequestUtils.alipay, and onPay closes the screen.
 * currentRentIndex, diyLength, payTotal and the isPay guard are shared across these steps.
 */
package com.taltavel.app.vc.record;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnovo.jjs.elnovo.Application;
import com.elnovo.jjs.elnovo.PGPlugintest;
import com.dasiku.yibeinuo.R;
import com.gyf.immersionbar.ImmersionBar;
import com.taltavel.app.model.LoginManager;
import com.taltavel.app.model.RenGoodsInfo;
import com.taltavel.app.model.RenewalGoodsInfo;
import com.taltavel.app.model.YReneWalResponse;
import com.taltavel.app.model.YXZOrderDetail;
import com.taltavel.app.model.YXZOrderInfo;
import com.taltavel.app.model.YxzCouponModel;
import com.taltavel.app.model.YxzCouponResponse;
import com.taltavel.app.utils.NumberUtils;
import com.taltavel.app.utils.StringTools;
import com.taltavel.app.widet.YxzContentDialog;
import com.taltavel.app.widet.YxzCouponBtDialog;
import com.taltavel.checkutils.ActivityStack;
import com.taltavel.checkutils.AllPayRequestUtils;
import com.taltavel.checkutils.AppUtils;
import com.taltavel.fhr.base.BaseAct;
import com.taltavel.model.PayInfoResponse;
import com.taltavel.net.MineApiProvider;
import com.taltavel.widget.ImageLoaderManager;

import io.dcloud.common.util.JSUtil;

import java.util.ArrayList;

import rx.Observer;

public class YxzRentActivity extends BaseAct implements AllPayRequestUtils.PayResultCallback {

    /**
     * Day count sent as the renewal length on submit; set from the trimmed edit text on every
     * change and preset to renewalInfo.expiresLength by reloadRentData, and null until one of
     * those runs.
     */
    String diyLength;

    //确定下单
    TextView payMoneyTV;
    private View couponView;
    /**
     * Coupon picked in sureClick, or null when no item is selected.
     */
    private YxzCouponModel couponModel;
    /**
     * Replaced wholesale by each successful coupon-list response rather than merged.
     */
    private ArrayList<YxzCouponModel> couponItems = new ArrayList<>();

    /**
     * -1 until onCreate calls changePayType(1); 1 checks the zfb mark and 0 checks the wx mark.
     */
    private int currentPayIndex = -1;
    /**
     * 0 means the original term priced by moneyRentalShow, 1 means a custom day count priced per
     * day; -1 only before onCreate sets it.
     */
    private int currentRentIndex = -1;


    //商品参数显示信息
    ImageView goodImage;
    //商品名称，规格，价格价格。
    TextView goodName, goodSpec, goodPrice;
    YXZOrderInfo orderDetail;
    String orderId;
    RenGoodsInfo renewalInfo;
    EditText editText;
    /**
     * Last total computed by reloadPayButton and sent as buyTotal with the coupon request; it
     * keeps its previous value when a custom day entry does not parse to a positive number.
     */
    float payTotal;
    /**
     * Blocks repeated submits while a renewal or pay request is in flight.
     */
    private boolean isPay;
    TextView originTV, customTV, discountTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yxz_rent);

        ImmersionBar.with(this)
                .statusBarColor(R.color.play_bar).init();
        setUpNavigationBar(findViewById(R.id.rlv_titleC));
        initUI();
        initData();
        // Selects the original term and the zfb option before any data arrives; reloadRentData may
        // later switch to custom when the daily price is not positive or renewal data is missing.
        changeRentType(0);
        changePayType(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.initUserInfo();
    }

    private void initUI() {
        goodImage = findViewById(R.id.lv_good_image);
        goodName = findViewById(R.id.tv_good_name);
        goodSpec = findViewById(R.id.tv_good_spec);
        goodPrice = findViewById(R.id.tv_good_price);
        originTV = findViewById(R.id.tv_origin_view);
        customTV = findViewById(R.id.tv_custom_view);
        //优惠金额
        discountTV = findViewById(R.id.tv_temp_money);
        //支付价格
        payMoneyTV = findViewById(R.id.tv_pay_money);
        //优惠币
        couponView = findViewById(R.id.rlv_youhui);
        findViewById(R.id.iv_arrow).setVisibility(View.GONE);
        couponView.setOnClickListener(v -> {
        });

        ((TextView) findViewById(R.id.tv_basetitle_cetener)).setText("购买");

        findViewById(R.id.rlv_zfb_check).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changePayType(1);
            }

        });

        findViewById(R.id.rl_origin_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeRentType(0);
            }

        });
        //定制租期
        findViewById(R.id.rlv_custom_check).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeRentType(1);
            }

        });
        //确定下单
        findViewById(R.id.rlv_bottom_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payMethod();
            }

        });
        // The custom-days input row stays hidden until changeRentType(1) shows it.
        findViewById(R.id.rl_rent_edit).setVisibility(View.GONE);
        findViewById(R.id.tv_origin_view);
        findViewById(R.id.tv_custom_view);

        editText = findViewById(R.id.et_day_view);
        // Each edit recomputes the button label and payTotal through updateText and
        // reloadPayButton.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateText();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reuses the cached list when it has items; otherwise it fetches with clickType 1 so the
     * dialog opens once the response arrives.
     */
    private void showCouponDialog() {
        if (couponItems.size() > 0) {
            couponViewDialog();
        } else {
            reqesutCouponList(1);
        }
    }

    private void updateCouponText() {
        if (couponItems.size() > 0) {
            discountTV.setText(couponItems.size() + "个可用优惠券");
        } else {
            discountTV.setText("暂无优惠券");
        }
    }

    //优惠券列表
    private void couponViewDialog() {

        if (couponItems.size() > 0) {

            YxzCouponBtDialog dialog = new YxzCouponBtDialog(this, new YxzCouponBtDialog.YxzCouponBtDelegate() {
                @Override
                public void onSelectClick(int index) {
                }

                @Override
                public void onSureClick() {
                    sureClick();
                }
            }).setAdapter(couponItems);

            dialog.show();
        } else {
            Toast.makeText(YxzRentActivity.this, "暂无可用优惠券", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Takes the first selected coupon; no selection or an amount of 0 or less shows the not-using
     * text, while an empty list falls back to the count text.
     */
    private void sureClick() {
        YxzCouponModel cModel = null;
        for (YxzCouponModel model : couponItems) {
            if (model.isSelect) {
                cModel = model;
                break;
            }
        }
        couponModel = cModel;

        float coupomPrice = 0;

        if (cModel != null) {
            coupomPrice = cModel.amount;
        }

        if (couponItems.size() > 0) {

            if (coupomPrice <= 0.0f) {
                discountTV.setText("暂不使用优惠券");
            } else {
                String yhTxt = "优惠金额:￥" + coupomPrice;
                discountTV.setText(yhTxt);
            }

        } else {
            updateCouponText();
        }

    }

    /**
     * Toggles the tapped item and clears every other one, so at most one stays selected; for
     * example, with item 0 already selected, index 0 leaves none selected.
     */
    private void updateSelectItem(int index) {
        for (int i = 0; i < couponItems.size(); i++) {
            YxzCouponModel model = couponItems.get(i);
            if (i == index) {
                model.isSelect = !model.isSelect;
            } else {
                model.isSelect = false;
            }
        }
    }


    /**
     * Stores the index first, so both checks below reduce to the index alone; a value other than 0
     * or 1 is stored without changing any view.
     */
    private void changeRentType(int index) {
        currentRentIndex = index;
        if (index == 0 && currentRentIndex == 0) {
            findViewById(R.id.rl_rent_edit).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.iv_origin_check)).setBackgroundResource(R.drawable.icon_check_c_y);
            ((ImageView) findViewById(R.id.iv_custom_check)).setBackgroundResource(R.drawable.icon_check_n_y);
        }
        if (index == 1 && currentRentIndex == 1) {
            findViewById(R.id.rl_rent_edit).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.iv_origin_check)).setBackgroundResource(R.drawable.icon_check_n_y);
            ((ImageView) findViewById(R.id.iv_custom_check)).setBackgroundResource(R.drawable.icon_check_c_y);
        }
    }

    /**
     * Same pattern as changeRentType, but it only swaps the two check images.
     */
    private void changePayType(int index) {
        currentPayIndex = index;
        if (index == 0 && currentPayIndex == 0) {
            ((ImageView) findViewById(R.id.iv_zfb_check)).setBackgroundResource(R.drawable.icon_check_n_y);
            ((ImageView) findViewById(R.id.iv_wx_check)).setBackgroundResource(R.drawable.icon_check_c_y);
        }
        if (index == 1 && currentPayIndex == 1) {
            ((ImageView) findViewById(R.id.iv_zfb_check)).setBackgroundResource(R.drawable.icon_check_c_y);
            ((ImageView) findViewById(R.id.iv_wx_check)).setBackgroundResource(R.drawable.icon_check_n_y);
        }
    }

    /**
     * Stores the trimmed input so reloadPayButton and payMethod read the same value.
     */
    private void updateText() {
        String day = String.valueOf(editText.getText()).trim();
        diyLength = day;
        Log.e("TAG", "update: " + editText.getText());
        reloadPayButton();
    }

    private void initData() {
        AllPayRequestUtils.getInstance(this).setCallback(this);

        // Reads the order id from the logged-in user's info, so that chain must be populated
        // before this screen opens.
        orderId = LoginManager.getInstance().motherInfo.data.gravidaVo.orderId;
        getOrderInfo();

    }


    private void reloadData() {
        if (orderDetail != null) {
            String goodN = orderDetail.productName;
            goodName.setText(goodN);
            String good_spec = orderDetail.specId;
            goodSpec.setText(good_spec);
            String goodP = "￥" + orderDetail.moneyRentalShow;
            goodPrice.setText(goodP);
            ImageLoaderManager.INSTANCE.loadImage(YxzRentActivity.this, goodImage, "https://media.example/" + orderDetail.masterImg,
                    0, AppUtils.dip2px(this, 0));
        }

    }

    //刷新支付价格
    private void reloadPayButton() {
        // Until both the order and the renewal data have arrived, the button shows the plain label
        // and payTotal is left untouched.
        if (renewalInfo == null || orderDetail == null) {
            payMoneyTV.setText("确定下单");
            return;
        }
        String pay_type = "确定下单";
        if (currentRentIndex == 0) {
            pay_type = "确定下单(共计￥" + orderDetail.moneyRentalShow + ")";
            payTotal = (float) orderDetail.moneyRentalShow;
        } else if (currentRentIndex == 1) {

            // Only a numeric entry that parses to a positive int updates the total; for example, 7
            // days at dayRentAmount "12.5" gives 87.5 and the label 确定下单(共计￥87.5), while an entry
            // too large for int is caught, leaves day at 0 and keeps the plain label.
            if (diyLength.length() > 0 && NumberUtils.isNumber(diyLength)) {
                int day = 0;
                try {
                    day = Integer.parseInt(diyLength);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (day > 0) {
                    // dayRentAmount is a string parsed here on each recalculation, so a
                    // non-numeric value throws NumberFormatException.
                    float price = day * Float.parseFloat(renewalInfo.dayRentAmount);
                    payTotal = price;

                    Log.e("TAG", "update: " + price);
                    pay_type = "确定下单(共计￥" + price + ")";
                }
            }

        }
        payMoneyTV.setText(pay_type);
    }

    //刷新租期数据
    private void reloadRentData() {
        // The original-term option is hidden first and shown only when the daily price is above
        // zero; otherwise custom mode is forced.
        findViewById(R.id.rl_origin_view).setVisibility(View.GONE);
        if (renewalInfo != null) {
            if (Float.parseFloat(renewalInfo.dayRentAmount) > 0) {
                findViewById(R.id.rl_origin_view).setVisibility(View.VISIBLE);
            } else {
                changeRentType(1);
            }
            String expTxt = StringTools.expiresUnit(renewalInfo.expiresUnit);
            String ori_money = renewalInfo.dayRentAmount + "元/天 " + renewalInfo.expiresLength + expTxt;
            originTV.setText(ori_money);
            String cus_money = renewalInfo.dayRentAmount + "元/天";
            customTV.setText(cus_money);
            // Presets the length sent on submit to the default term; the edit text itself is not
            // updated.
            diyLength = renewalInfo.expiresLength;
        } else {
            changeRentType(1);
        }
        reloadPayButton();
    }

    //设置支付价格样式
    public static SpannableString changTVsize(String content) {
        SpannableString spannableString = new SpannableString(content);
        if (content.contains(".")) {
            spannableString.setSpan(new RelativeSizeSpan(0.6f), content.indexOf("."), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    //提示信息
    private void alertMessage(String msg, String title) {
        alertMessageType(msg, title, 0);
    }

    /**
     * The dialog callback jumps back to the web layer when type is 1 and closes this activity for
     * any other type.
     */
    private void alertMessageType(String msg, String title, int type) {

        final YxzContentDialog dialog = new YxzContentDialog(this, v -> {
            if (type == 1) {
                jumpUniApp();
            } else {
                finish();
            }
        });
        dialog.setTitle(title).setContent(msg)
                .show(Gravity.BOTTOM);
    }

    /**
     * Pops every activity except one, then reports an OK status to the web callback id held by
     * PGPlugintest.
     */
    private void jumpUniApp() {
        ActivityStack.getActivityStack().popAllActivityExceptOne();

        JSUtil.execCallback(PGPlugintest.currentWebview, PGPlugintest.currentMethodId,
                "categoryId"
                , JSUtil.OK, false);
    }

    //获取订单详情
    private void getOrderInfo() {
        // Network errors are ignored here; a failed response shows a type-2 dialog whose callback
        // closes the screen.
        Observer<YXZOrderDetail> tokenListener = new Observer<YXZOrderDetail>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(YXZOrderDetail orderInfo) {
                if (orderInfo.isSuccess()) {
                    orderDetail = orderInfo.data;
                    reloadData();
                    // The renewal request is chained here so reloadRentData and reloadPayButton
                    // run with orderDetail already set.
                    getRenewalGoodsInfo();
                } else {
                    alertMessageType(orderInfo.msg, "温馨提示", 2);
                }
            }
        };

        MineApiProvider.getInstance().orderDetail(Application.userToken(), orderId, tokenListener);
    }

    //获取优惠证列表
    private void reqesutCouponList(int clickType) {
        //订单表中信息获取的租凭
        String sellerId = orderDetail.sellerId;
        String orderMoneyRental = orderDetail.productId;

        // Snapshots payTotal when the request is made; later edits do not change what is sent.
        float buyTotal = payTotal;
        String usePromoRate = "";

        Observer<YxzCouponResponse> tokenListener = new Observer<YxzCouponResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(YxzCouponResponse couponInfo) {
                if (couponInfo.isSuccess()) {

                    couponItems = couponInfo.data.list;

                    // clickType 1 opens the picker once data arrives; any other value only
                    // refreshes the coupon count text.
                    if (clickType == 1) {
                        couponViewDialog();
                    } else {
                        //优惠币
                        updateCouponText();
                    }
                }
            }
        };
        MineApiProvider.getInstance().reqesutCouponList(Application.userToken(), sellerId, orderMoneyRental, usePromoRate,
                "0", buyTotal, tokenListener);

    }

    //获取租凭接口信息
    private void getRenewalGoodsInfo() {
        Observer<RenewalGoodsInfo> tokenListener = new Observer<RenewalGoodsInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(RenewalGoodsInfo tokenInfo) {
                if (tokenInfo.isSuccess()) {
                    renewalInfo = tokenInfo.data;
                } else {
                    alertMessage(tokenInfo.msg, "温馨提示");
                }
                // Runs on failure too, with renewalInfo possibly still null, which forces custom
                // mode and the plain label.
                reloadRentData();
            }
        };
        MineApiProvider.getInstance().getRenewalGoodsInfo(Application.userToken(), orderId, tokenListener);
    }

    /**
     * Does nothing while isPay is true. It is set here and cleared when submit or the pay-info
     * request fails and when the pay-info stream completes.
     */
    private void payMethod() {

        if (isPay) {
            return;
        }
        isPay = true;

        String length = diyLength;

        // Maps the rent choice to the server's type: 1 for the original term and 2 for custom; it
        // stays 1 if the index is neither.
        int payIndex = 1;
        if (currentRentIndex == 0) {
            payIndex = 1;
        } else if (currentRentIndex == 1) {
            payIndex = 2;
        }

        //网络请求
        showProgressHUD(this, "");
        Observer<YReneWalResponse> tokenListener = new Observer<YReneWalResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                isPay = false;
                showNetworkError();
            }

            @Override
            public void onNext(YReneWalResponse orderInfo) {
                if (orderInfo.isSuccess()) {
                    String orderString = orderInfo.data;

                    // A data value of "0" makes payForRental use the order id as the order number;
                    // any other value is passed as the new order number.
                    if (orderString.equals("0")) {
                        aliPay(orderId);
                    } else {
                        aliPay(orderString);
                    }

                } else {
                    isPay = false;
                    dismissProgressHUD();
                    alertMessage(orderInfo.msg, "续期");
                }

            }
        };
        MineApiProvider.getInstance().renewalGoodsSubmit(Application.userToken(), orderId, String.valueOf(payIndex), length, tokenListener);
    }

    private void aliPay(String orderNo) {

        //网络请求
        Observer<PayInfoResponse> tokenListener = new Observer<PayInfoResponse>() {
            @Override
            public void onCompleted() {
                // isPay is cleared here on completion; the progress HUD is dismissed in onNext.
                isPay = false;
            }

            @Override
            public void onError(Throwable e) {
                isPay = false;
                showNetworkError();
            }

            @Override
            public void onNext(PayInfoResponse orderInfo) {
                dismissProgressHUD();
                if (orderInfo.isSuccess()) {
                    AllPayRequestUtils.getInstance(YxzRentActivity.this).alipay(YxzRentActivity.this, orderInfo.data.aliAppPayParams);
                } else {
                    alertMessage(orderInfo.msg, "支付失败");
                    finish();
                }
            }
        };
        MineApiProvider.getInstance().payForRental(Application.userToken(), orderId, orderNo, tokenListener);

    }

    @Override
    public void onPay(boolean success) {
        if (success) {
            Toast.makeText(this, "购买成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
        // Closes the screen one second after the toast, on both success and failure.
        new Handler().postDelayed(() -> finish(), 1000);

    }
}
