/*
 * Shows, for each permission group, whether the app holds it and lets the user act on a group with
 * one tap. Each group pairs a grant flag with the permission array it covers; initData recomputes
 * every flag through XXPermissions.isGranted, then refreshData writes enabled or not-enabled text
 * into the matching TextView. A tap requests the group through openPermission while its flag is
 * false, or opens the app's permission settings once it is true. Request callbacks and
 * onActivityResult call initData again, so the labels follow the latest grants.
 */
package com.taltavel.fhr.setting;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.elnovo.jjs.elnovo.utils.LogUtils;
import com.dasiku.yibeinuo.R;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.taltavel.fhr.base.BaseAct;

import java.util.List;

public  class DPermissions extends BaseAct {

    /**
     * Each is* flag is written only by initData and read by the row click handlers and
     * refreshData; all start false until the first check.
     */
    boolean isBluetooth = false;
    /**
     * These are the Android 12 (API 31) Bluetooth runtime permissions, so the Bluetooth row is
     * shown and checked only from that level up.
     */
    String[] permissionBluetooth = new String[]{Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_ADVERTISE,Manifest.permission.BLUETOOTH_CONNECT};

    boolean isCamera = false;
    String[] permissionCamera = new String[]{Manifest.permission.CAMERA};

    boolean isLocation = false;
    /**
     * Background location is part of the group, so a single isGranted check covers all three
     * permissions, background included.
     */
    String[] location = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    boolean isTelephone = false;
    /**
     * The whole array is requested on tap, but initData marks the group as granted from
     * READ_PHONE_STATE alone.
     */
    String[] telephone = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.ADD_VOICEMAIL, Manifest.permission.USE_SIP, Manifest.permission.PROCESS_OUTGOING_CALLS};

    boolean isStorage = false;
    String[] storage = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * From API 31 up this replaces storage, both for the grant check and for the request.
     */
    String[] android11 = new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE};

    boolean isInstalled = false;
    String[] installed = new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES};

    boolean isaudio = false;
    String[] audio = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * Holds the Bluetooth status text, filled by refreshData like the other status views.
     */
    public TextView permissionTextView;
    TextView cameraNameTextView;
    TextView locationNameTextView;
    TextView storageNameTextView;
    TextView installedNameTextView;
    TextView audioNameTextView;
    TextView telephoneNameTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, so this comes before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_dsk_permissions);
        ImmersionBar.with(this).statusBarColor(R.color.autoScore_bar).init();
        setUpNavigationBar(this.findViewById(R.id.rlv_titleC));
        // initUI must run first, because initData ends in refreshData, which writes to the
        // TextViews that initUI looks up.
        initUI();
        initData();
    }


    public void initUI(){
        // Below API 31 the Bluetooth row stays hidden, and isBluetooth is never recomputed there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            findViewById(R.id.ll_bluetooth).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.ll_bluetooth).setVisibility(View.GONE);
        }
        permissionTextView=findViewById(R.id.tv_bluetooth_status);
        cameraNameTextView=findViewById(R.id.tv_camera_status);
        locationNameTextView=findViewById(R.id.tv_location_status);
        storageNameTextView=findViewById(R.id.tv_storage_status);
        installedNameTextView=findViewById(R.id.tv_install_status);
        audioNameTextView=findViewById(R.id.tv_audio_status);
        telephoneNameTextView=findViewById(R.id.tv_telephone_status);

        // Every row follows the same rule: if the flag is already true the tap opens the
        // permission settings page, otherwise it starts a runtime request for that group.
        findViewById(R.id.ll_bluetooth).setOnClickListener(v ->{
            if(isBluetooth){
                openAppSetting();
            }else {
                openPermission(permissionBluetooth);
            }
        });
        findViewById(R.id.ll_camera).setOnClickListener(v ->{
            if(isCamera){
                openAppSetting();
            }else {
                openPermission(permissionCamera);
            }
        });

        findViewById(R.id.ll_location).setOnClickListener(v ->{
            if(isLocation){
                openAppSetting();
            }else {
                openPermission(location);
            }
        });
        findViewById(R.id.ll_storage).setOnClickListener(v ->{
            if(isStorage){
                openAppSetting();
            }else {
                // The branch matches initData: API 31 and up requests MANAGE_EXTERNAL_STORAGE,
                // lower levels request read and write external storage.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    openPermission(android11);
                }else {
                    openPermission(storage);
                }
            }
        });
        findViewById(R.id.ll_telephone).setOnClickListener(v ->{
            if(isTelephone){
                openAppSetting();
            }else {
                openPermission(telephone);
            }
        });

        findViewById(R.id.ll_install).setOnClickListener(v ->{
            if(isInstalled){
                openAppSetting();
            }else {
                openPermission(installed);
            }
        });
        findViewById(R.id.ll_audio).setOnClickListener(v ->{
            if(isaudio){
                openAppSetting();
            }else {
                openPermission(audio);
            }
        });



    }

    /**
     * Recomputes every grant flag from the current system state and then redraws the labels, so it
     * is safe to call again after any request or return from settings.
     */
    public void initData(){
        LogUtils.i("权限检测");
        // The row visibility is set again here as well as in initUI, so each call to initData
        // leaves it matching the API level.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            isBluetooth = XXPermissions.isGranted(this,permissionBluetooth);
            LogUtils.e("isBluetooth:"+isBluetooth);
            findViewById(R.id.ll_bluetooth).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.ll_bluetooth).setVisibility(View.GONE);
        }
        isCamera =  XXPermissions.isGranted(this,permissionCamera);

        isLocation =  XXPermissions.isGranted(this,location);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            isStorage = XXPermissions.isGranted(this,android11);
        }else {
            isStorage = XXPermissions.isGranted(this,storage);
        }

        // Only READ_PHONE_STATE decides isTelephone, even though the row requests seven phone
        // permissions.
        isTelephone =  XXPermissions.isGranted(this,Manifest.permission.READ_PHONE_STATE);

        isInstalled =  XXPermissions.isGranted(this,installed);

        isaudio =  XXPermissions.isGranted(this,audio);

        LogUtils.i("蓝牙权限："+isBluetooth+"\n相机权限："+isCamera+"\n位置权限："+isLocation+"\n存储权限："+isStorage+"\n电话权限："+isTelephone+"\n安装权限："+isInstalled);
        // The labels are refreshed only after every flag has been set, so one call updates them
        // all together.
        refreshData();

    }

    /**
     * Opens the app's permission settings without naming specific permissions.
     */
    public void openAppSetting(){
        XXPermissions.startPermissionActivity(this);
    }

    /**
     * Requests one group; the callback either refreshes the flags or sends the user to settings,
     * depending on the outcome.
     */
    public void openPermission( String[] permissions){
        XXPermissions.with(this)
                .permission(permissions)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // On a partial grant it opens settings for the permissions in the list and
                        // returns, so initData and the success toast are skipped.
                        if (!all) {
                            LogUtils.i("获取部分权限成功，但部分权限未正常授予");
                            XXPermissions.startPermissionActivity(DPermissions.this, permissions);
                            return;
                        }
                        LogUtils.i("权限获取成功");
                        initData();
                        Toast.makeText(DPermissions.this,"权限获取成功",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // A permanent denial sends the user to settings; the background-location
                        // check below runs on its own either way, and initData always runs last.
                        if (never) {
                            // 被永久拒绝授权，请手动授予权限
                            XXPermissions.startPermissionActivity(DPermissions.this, permissions);
                        }
                        // 获取后台定位权限（无法直接弹出授予后台定位的窗口）
                        if (permissions.size() == 1 && Permission.ACCESS_BACKGROUND_LOCATION.equals(permissions.get(0))) {
                            // Shown only when background location is the single permission in the
                            // list.
                            Toast.makeText(DPermissions.this,"没有授予后台定位权限，请您选择\"始终允许\"",Toast.LENGTH_SHORT).show();
                        }
                        // The flags are refreshed even after a denial, so any permission granted
                        // in the same request still shows as enabled.
                        initData();
                    }
                });

    }

    /**
     * Maps each flag to the enabled or not-enabled text; the Bluetooth label is written even when
     * its row is hidden.
     */
    public void refreshData(){
        if(isBluetooth){
            permissionTextView.setText("已开启");
        }else {
            permissionTextView.setText("未开启");
        }
        if(isCamera){
            cameraNameTextView.setText("已开启");
        }else {
            cameraNameTextView.setText("未开启");
        }
        if(isLocation){
            locationNameTextView.setText("已开启");
        }else {
            locationNameTextView.setText("未开启");
        }
        if(isStorage){
            storageNameTextView.setText("已开启");
        }else {
            storageNameTextView.setText("未开启");
        }
        if(isTelephone){
            telephoneNameTextView.setText("已开启");
        }else {
            telephoneNameTextView.setText("未开启");
        }
        if(isInstalled){
            installedNameTextView.setText("已开启");
        }else {
            installedNameTextView.setText("未开启");
        }

        if(isaudio){
            audioNameTextView.setText("已开启");
        }else {
            audioNameTextView.setText("未开启");
        }

    }


    /** 申请一组权限 */
    public void authPermission(View view) {
        // Requests Bluetooth, camera, location, the pre-API-31 storage pair and phone state in one
        // call; partial grants are handled as in openPermission, and a denial refreshes the flags
        // before opening settings for the denied list.
        XXPermissions.with(this)
                .permission(permissionBluetooth)
                .permission(permissionCamera)
                .permission(location)
                .permission(storage)
                .permission(Manifest.permission.READ_PHONE_STATE)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (!all) {
                            LogUtils.i("获取部分权限成功，但部分权限未正常授予");
                            XXPermissions.startPermissionActivity(DPermissions.this, permissions);
                            return;
                        }
                        LogUtils.i("权限获取成功");
                        initData();
                        Toast.makeText(DPermissions.this,"权限获取成功",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        LogUtils.i("权限获取成功");
                        initData();
                        XXPermissions.startPermissionActivity(DPermissions.this, permissions);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1025 triggers a new check; any other code goes no further than the
        // superclass.
        if (requestCode == 1025) {
            LogUtils.i("检测到你刚刚从权限设置界面返回回来");
            initData();
        }
    }

    /**
     * Despite its name it only writes the text to the log and shows nothing on screen.
     */
    public void toast(CharSequence charSequence)
    {
        LogUtils.i(charSequence+"");
    }

    public void  onClick(View view){
    }
}
