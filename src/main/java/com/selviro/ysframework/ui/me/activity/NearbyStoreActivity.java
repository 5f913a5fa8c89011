/*
 * Lists stores loaded from the server. A request with no parameters beyond defineid fills a
 * one-line-per-store adapter, and an empty view is shown when there are no results.
 */
package com.selviro.ysframework.ui.me.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.MyUtils;

import java.util.List;

/**
 *    desc   : 附近门店
 */
public final class NearbyStoreActivity extends AppActivity {

    /**
     * One store. The three fields are joined into the single text line of a list item.
     */
    public static final class Store {
        public String storename;
        public String storeaddress;
        public String storephone;
    }

    /**
     * Carries only defineid, so every call returns the same store list regardless of user.
     */
    private static final class LoadStoreApi implements IRequestApi {
        private final String defineid = "1031";

        @Override
        public String getApi() {
            return "mmk/storeapi/YbnLoadStore";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.nearby_store);
    }

    @Override
    protected void initData() {
        // The adapter is local to initData and captured by the callback, which is the only place
        // that fills it.
        BaseQuickAdapter<Store, BaseViewHolder> adapter = new BaseQuickAdapter<Store, BaseViewHolder>(R.layout.text_item) {
            @Override
            protected void convert(BaseViewHolder holder, Store item) {
                // Name on the first line, then address and phone separated by two spaces. For
                // example, "A", "B" and "C" give "A\nB  C".
                holder.setText(R.id.tv_item_text, item.storename + "\n" + item.storeaddress + "  " + item.storephone);
            }
        };
        // The empty view is shown while the list has no items, including when the request fails.
        adapter.setEmptyView(MyUtils.getEmptyView(this));
        ((RecyclerView) findViewById(R.id.rv_list)).setAdapter(adapter);
        EasyHttp.post(this).api(new LoadStoreApi()).request(new HttpCallback<HttpData<List<Store>>>(this) {
            @Override
            public void onSucceed(HttpData<List<Store>> result) {
                adapter.setList(result.getData());
            }
        });
    }
}
