// Stand-in for the AndroidProject template's base activity (com.hjq.base, not published): layout,
// view and data hooks, click wiring, intent-extra getters and main-thread posting.
package com.hjq.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.base.action.HandlerAction;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity implements HandlerAction, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public void setOnClickListener(int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    private Bundle extras() {
        Bundle extras = getIntent().getExtras();
        return extras == null ? new Bundle() : extras;
    }

    public int getInt(String name) {
        return extras().getInt(name);
    }

    public long getLong(String name) {
        return extras().getLong(name);
    }

    public boolean getBoolean(String name) {
        return extras().getBoolean(name);
    }

    public String getString(String name) {
        return extras().getString(name);
    }

    @SuppressWarnings("unchecked")
    public <S extends Serializable> S getSerializable(String name) {
        return (S) extras().getSerializable(name);
    }

    public interface OnActivityCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, OnActivityCallback> mCallbacks = new HashMap<>();

    /** Starts the activity and hands its result to the callback. */
    public void startActivityForResult(Intent intent, OnActivityCallback callback) {
        // The library draws a random request code; here the code is 0x100 plus the number of
        // callbacks still waiting, so the first start gets 0x100 and a second started before the
        // first result comes back gets 0x101.
        int requestCode = 0x100 + mCallbacks.size();
        mCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        OnActivityCallback callback = mCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        removeCallbacks();
        super.onDestroy();
    }
}
