/*
 * Hospital search screen: a list of hospitals found on the server, loaded first with an empty name
 * and again on each search click. Tapping a hospital logs in through MMkSdkManager with that
 * hospital's ids. On success the screen shows a toast naming the hospital and closes.
 */
package com.selviro.ysframework.ui.me.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.app.MMkSdkManager;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.MyUtils;

import java.util.List;

/**
 *    desc   : 搜索医院；选中后以该医院登录
 */
public final class HospitalHomeSearchActivity extends AppActivity {
    /**
     * Created in initView and filled by search, so search must not run before initView.
     */
    private BaseQuickAdapter<Hospital, BaseViewHolder> mAdapter;

    public static void start(Context context, int type) {
        context.startActivity(new Intent(context, HospitalHomeSearchActivity.class).putExtra("type", type));
    }

    /**
     * One search result. The two ids are passed to the SDK login, and the name is shown in the
     * list.
     */
    public static final class Hospital {
        public String hospitaluuid;
        public String hospitalname;
        public String parnteruuid;
    }

    private static final class SearchHospitalApi implements IRequestApi {
        /**
         * Request fields are sent as parameters, and hospitalname holds the search text.
         */
        private final String defineid = "1021";
        private final String hospitalname;

        SearchHospitalApi(String name) {
            hospitalname = name;
        }

        @Override
        public String getApi() {
            return "mmk/userapi/YbnSearchHospital";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hospital_search_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.hospital_home);
        mAdapter = new BaseQuickAdapter<Hospital, BaseViewHolder>(R.layout.text_item) {
            @Override
            protected void convert(BaseViewHolder holder, Hospital item) {
                holder.setText(R.id.tv_item_text, item.hospitalname);
            }
        };
        mAdapter.setEmptyView(MyUtils.getEmptyView(this));
        // The adapter is shared by the click listener and search, so the item at position is from
        // the latest list.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            Hospital hospital = mAdapter.getItem(position);
            MMkSdkManager.getInstance().login(hospital.hospitaluuid, hospital.parnteruuid, success -> {
                // On failure nothing is shown and the screen stays open, so the user can pick
                // again.
                if (success) {
                    toast(getString(R.string.hospital_selected_s, hospital.hospitalname));
                    finish();
                }
            });
        });
        ((RecyclerView) findViewById(R.id.rv_search)).setAdapter(mAdapter);
        setOnClickListener(R.id.btn_search);
    }

    @Override
    protected void initData() {
        // The first load uses an empty name.
        search("");
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Trims the input before searching, so "  abc " is sent as "abc".
        search(((EditText) findViewById(R.id.et_search)).getText().toString().trim());
    }

    private void search(String name) {
        EasyHttp.post(this).api(new SearchHospitalApi(name)).request(new HttpCallback<HttpData<List<Hospital>>>(this) {
            @Override
            public void onSucceed(HttpData<List<Hospital>> result) {
                // setList replaces the whole list, and the empty view appears when the result has
                // no items.
                mAdapter.setList(result.getData());
            }
        });
    }
}
