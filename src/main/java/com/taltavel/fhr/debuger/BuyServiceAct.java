/*
 * Screen for buying doctor-reading credits. It shows the remaining count from the logged-in
 * mother's profile, loads the package list from the server, and on a tap places an order whose
 * Alipay order string goes to the shared payment helper. The activity registers itself as that
 * helper's callback before any order can be placed, so the payment outcome comes back through
 * onPay.
 */
package com.taltavel.fhr.debuger;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dasiku.yibeinuo.R;
import com.elnovo.jjs.elnovo.Application;
import com.taltavel.app.model.LoginManager;
import com.taltavel.checkutils.AllPayRequestUtils;
import com.taltavel.fhr.base.BaseAct;
import com.taltavel.model.PayInfoResponse;
import com.taltavel.model.ServiceGoodsResponse;
import com.taltavel.net.MineApiProvider;

import java.util.ArrayList;

import rx.Observer;

/**
 * 购买医生判读次数：剩余次数，套餐列表，选中后支付
 */
public class BuyServiceAct extends BaseAct implements AllPayRequestUtils.PayResultCallback {
    private BaseQuickAdapter<ServiceGoodsResponse.Goods, BaseViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_service);
        setUpNavigationBar(findViewById(R.id.rlv_titleC));
        ((TextView) findViewById(R.id.tv_basetitle_cetener)).setText("购买医生判读");
        // With no profile the count is 0, and "-1" is shown as unlimited instead of the number.
        String count = LoginManager.getInstance().mMotherInfo == null ? "0" : LoginManager.getInstance().mMotherInfo.usableCount;
        ((TextView) findViewById(R.id.tv_service_count)).setText("医生判读剩余次数：" + ("-1".equals(count) ? "不限" : count));
        mAdapter = new BaseQuickAdapter<ServiceGoodsResponse.Goods, BaseViewHolder>(R.layout.item_service_goods, new ArrayList<>()) {
            @Override
            protected void convert(BaseViewHolder holder, ServiceGoodsResponse.Goods goods) {
                holder.setText(R.id.tv_goods_name, goods.name);
                // Price with two decimals, e.g. 19.9 becomes ¥19.90.
                holder.setText(R.id.tv_goods_price, String.format("¥%.2f", goods.price));
            }
        };
        // The position is read at click time, so the goods passed to pay match the list as
        // currently shown.
        mAdapter.setOnItemClickListener((adapter, view, position) -> pay(mAdapter.getItem(position)));
        ((RecyclerView) findViewById(R.id.rv_service_goods)).setAdapter(mAdapter);
        AllPayRequestUtils.getInstance(this).setCallback(this);
        // Only a successful response with non-null data replaces the list, so any other reply
        // leaves it empty. A network failure shows the shared error prompt.
        MineApiProvider.getInstance().fetchServiceGoods(Application.userToken(), new Observer<ServiceGoodsResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showNetworkError();
            }

            @Override
            public void onNext(ServiceGoodsResponse response) {
                if (response.isSuccess() && response.data != null) {
                    mAdapter.setList(response.data);
                }
            }
        });
    }

    private void pay(ServiceGoodsResponse.Goods goods) {
        // The progress indicator is dismissed in onNext before either branch runs.
        showProgressHUD(this, "正在下单");
        MineApiProvider.getInstance().payForService(Application.userToken(), goods.id, new Observer<PayInfoResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showNetworkError();
            }

            @Override
            public void onNext(PayInfoResponse response) {
                dismissProgressHUD();
                if (response.isSuccess() && response.data != null) {
                    // The server's order string goes straight to Alipay, and the result comes back
                    // through onPay.
                    AllPayRequestUtils.getInstance(BuyServiceAct.this).alipay(BuyServiceAct.this, response.data.aliAppPayParams);
                } else {
                    Toast.makeText(BuyServiceAct.this, response.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onPay(boolean success) {
        Toast.makeText(this, success ? "购买成功" : "支付失败", Toast.LENGTH_SHORT).show();
    }
}
