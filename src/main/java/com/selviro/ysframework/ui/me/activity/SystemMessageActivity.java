/*
 * System message list. load fetches every message, shows it, and passes the list to MMkSdkManager
 * to update the unread count. Tapping an unread message posts a read request, and on success load
 * runs again, so the list's red dots and the unread state are both refreshed from the server.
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
import com.selviro.ysframework.app.MMkSdkManager;
import com.selviro.ysframework.http.api.LoadSystemMessageListApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.MyUtils;

import java.util.List;

/**
 *    desc   : 系统消息；打开一条标为已读，未读的红点随之更新
 */
public final class SystemMessageActivity extends AppActivity {
    /**
     * Created in initView and filled by load, so load must not run before initView.
     */
    private BaseQuickAdapter<LoadSystemMessageListApi.Bean, BaseViewHolder> mAdapter;

    /** 标为已读 */
    private static final class ReadMessageApi implements IRequestApi {
        private final String defineid = "9321";
        /**
         * Document index of the stored user, read when the request object is built.
         */
        private final int systemmessagedocmentidx = LoginUtils.readUserInfo().getDocmentidx();
        /**
         * The code of the message being marked as read.
         */
        private final long systemmessagecode;

        ReadMessageApi(long code) {
            systemmessagecode = code;
        }

        @Override
        public String getApi() {
            return "mmk/systemmessageapi/OTReadSystemmessage";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.system_message_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.system_message);
        mAdapter = new BaseQuickAdapter<LoadSystemMessageListApi.Bean, BaseViewHolder>(R.layout.system_message_item) {
            @Override
            protected void convert(BaseViewHolder holder, LoadSystemMessageListApi.Bean item) {
                holder.setText(R.id.tv_message_title, item.totsystemmessageTitle);
                holder.setText(R.id.tv_message_desc, item.totsystemmessageDesc);
                holder.setText(R.id.tv_message_time, item.systemmessageDatetime);
                // The red dot is shown only when the state is 0, the same test read uses to decide
                // a message is unread.
                holder.setGone(R.id.v_message_point, item.systemmessagestate != 0);
            }
        };
        mAdapter.setEmptyView(MyUtils.getEmptyView(this));
        // Every tap goes to read, which ignores messages that are already read.
        mAdapter.setOnItemClickListener((adapter, view, position) -> read(mAdapter.getItem(position)));
        ((RecyclerView) findViewById(R.id.rv_message)).setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        load();
    }

    private void load() {
        LoadSystemMessageListApi.load(0, 0, new LoadSystemMessageListApi.OnLoadCallback() {
            @Override
            public void onSucceed(List<LoadSystemMessageListApi.Bean> data) {
                mAdapter.setList(data);
                // Every successful load passes the full list to MMkSdkManager, so the unread state
                // follows the list on screen.
                MMkSdkManager.setUnreadMessages(data);
            }

            @Override
            public void onFail(String msg) {
                // On failure the existing list stays as it was and only the message is shown.
                toast(msg);
            }
        });
    }

    private void read(LoadSystemMessageListApi.Bean bean) {
        // Any state other than 0 counts as read, and no request is sent.
        if (bean.systemmessagestate != 0) {
            return;
        }
        EasyHttp.post(this).api(new ReadMessageApi(bean.totsystemmessageCode)).request(new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSucceed(HttpData<Void> result) {
                // Refetching the list, rather than editing the one item locally, also refreshes
                // the unread state through load.
                load();
            }
        });
    }
}
