/*
 * Lets the user find nearby fetal monitor devices over Bluetooth and open a monitoring screen for
 * the one they pick; it also links to records, settings, a web page and customer service. A device
 * search starts with openBT, which checks that location services are on. It then goes through the
 * permission dialog and request (alertPermission, authPermission) and initBluetooth, an optional
 * server check (fetchCanScan), and finally startSearch. Found devices arrive from LE scan
 * callbacks or from the classic-discovery broadcast receiver. Each is appended to three parallel
 * lists (devices, names, LE flags) that back the RecyclerView. A one-second timer drives
 * searchHandler, which updates the tip texts and ends the timer after a device appears or after 20
 * ticks with none. onResume clears everything and restarts the search each time the screen comes
 * back.
 */
package com.taltavel.app.vc.home;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnovo.jjs.elnovo.Application;
import com.elnovo.jjs.elnovo.privacy.AppUtils;
import com.elnovo.jjs.elnovo.utils.YxzRouterManager;
import com.dasiku.yibeinuo.R;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.taltavel.app.base.YxzWebViewActivity;
import com.taltavel.app.model.LoginManager;
import com.taltavel.app.utils.PermissionUtils;
import com.taltavel.app.vc.record.MainRecordActivity;
import com.taltavel.app.widet.YPermissionBottomDialog;
import com.taltavel.checkutils.ActivityStack;
import com.taltavel.checkutils.UserInfoManager;
import com.taltavel.fhr.base.BaseAct;
import com.taltavel.fhr.checkAndPlay.MonitorActivity;
import com.taltavel.fhr.setting.SettingAct;
import com.taltavel.model.BaseResponse;
import com.taltavel.model.BlueAdapter;
import com.taltavel.model.MotherInfo;
import com.taltavel.model.MotherResponse;
import com.taltavel.net.MineApiProvider;
import com.taltavel.widget.RippleLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observer;

public class YBlueListActivity extends BaseAct{
    /**
     * Global switch for the classic (SPP) path: when true, initUI registers the discovery
     * receiver, onDestroy unregisters it, and startSearch, startBle and stopAllBlue also drive
     * classic discovery.
     */
    public static boolean YxzBlue = true;

    private TextView mTipView;
    private TextView mTipDescText;
    private static final int FIND_BLE_Handler = 1000;
    private String selectTip = "请查看设备上的序列号(SN)进行选择";
    private Boolean isSearching = false;
    private RippleLayout mRippleLayout;
    /**
     * mDevices, mDeviceNames and isBleList are parallel lists indexed by adapter position; each
     * discovery path appends to all three together, so startBle can read the same position from
     * each.
     */
    private ArrayList<BluetoothDevice> mDevices = new ArrayList();
    private ArrayList<String> mDeviceNames = new ArrayList();
    private BluetoothAdapter mBluetoothAdapter = null;
    private boolean searchingFlagBLE = false;
    private boolean searchingFlagSPP = false;
    private BluetoothLeScanner mBluetoothLeScanner = null;
    /**
     * Holds the LE flag string of the last picked device, copied from isBleList in startBle.
     */
    private String isble = null;
    /**
     * One "true" or "false" string per found device: the scan-record match result for LE finds,
     * and always "false" for classic finds.
     */
    private ArrayList<String> isBleList = new ArrayList();
    /**
     * Blue type read from UserInfoManager when the activity is built and read again in
     * startSearch; the value 1 selects LE scanning, and any other value selects classic discovery
     * when YxzBlue is set.
     */
    private int isSpp = UserInfoManager.getBlueType(Application.appContext());
    private RecyclerView mRecyclerView;
    private boolean isOpenMenu;
    private View recordView;
    private View searchView, heartView;
    private ImageView arrowImg;
    private boolean isLookHeart;

    Activity mContext;

    /**
     * Current one-second tick driver; searchStartBleTime replaces it and searchBleStop cancels it,
     * so at most one is ticking through this field.
     */
    private STimeThread timeThread;
    private BlueAdapter mAdapter;

    private static final int FIND_SPP_DEVICE = 20;

    /**
     * Static copy of the latest mother info from fetchUserInfo, readable without a reference to
     * this activity.
     */
    public static MotherInfo mMotherInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before any content view is set, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_list);
        mContext = this;
        ImmersionBar.with(this).statusBarColor(R.color.home_stBar).init();
        // Registers this screen in the shared activity stack before the views are wired.
        ActivityStack.getActivityStack().pushActivity(this);
        setUpNavigationBar(findViewById(R.id.rtl_normal_title));
        initUI();
    }

    private void initUI() {
        // Registering here, once per creation, pairs with the unregister in stopAllBlue, which is
        // guarded by the same flag.
        if (YxzBlue) {
            regesiterBroadcastReceiver();
        }

        mTipDescText = findViewById(R.id.tv_tip_desc);
        mRippleLayout = findViewById(R.id.rp_layout);
        mTipView =findViewById(R.id.tv_tip);
        // A long press on the tip starts a search with openBT(false), which skips the server check
        // in fetchCanScan; returning false lets the long click go on to other handlers.
        mTipView.setOnLongClickListener(v -> {
            openBT(false);
            return false;
        });
        // Tapping the Bluetooth icon runs the full flow with openBT(true), including the server
        // check before scanning.
        findViewById(R.id.bluethood).setOnClickListener(v -> openBT(true));
        heartView = findViewById(R.id.rlv_checktip);
        heartView.setOnClickListener(v -> jumpBeatWeb());



        mRecyclerView = findViewById(R.id.deviceList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new BlueAdapter(R.layout.item_blue_device,mDevices);
        mRecyclerView.setAdapter(mAdapter);
        findViewById(R.id.tv_setting).setOnClickListener(v -> startActivity(new Intent(YBlueListActivity.this, SettingAct.class)));
        // The lists are cleared after a pick and on resume, so a click can carry a position that
        // no longer exists; this check drops it instead of throwing in startBle.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (position >= mDevices.size()) {
                return;
            }
                startBle(position);
        });
        findViewById(R.id.iv_basetitle_leftimg).setOnClickListener(v ->finish());


        searchView = findViewById(R.id.blue_view);
        recordView = findViewById(R.id.btn_record_list);
        recordView.setOnClickListener(v ->jumpRecodVC());



        arrowImg = findViewById(R.id.icon_arrow_img);
        // When isOpenMenu is true the menu row is hidden and updateFrameView shrinks the top area
        // to 60dp; when false the menu shows and the area grows to 166dp.
        findViewById(R.id.icon_arrow_rl).setOnClickListener(v -> {
            isOpenMenu = !isOpenMenu;
            if (isOpenMenu) {
                arrowImg.setBackground(getResources().getDrawable(R.drawable.icon_ble_open));
                findViewById(R.id.rl_menu).setVisibility(View.GONE);
            }else {
                findViewById(R.id.rl_menu).setVisibility(View.VISIBLE);
                arrowImg.setBackground(getResources().getDrawable(R.drawable.icon_ble_close));
            }
            updateFrameView();
        });


        findViewById(R.id.ll_menu_history).setOnClickListener(v -> jumpRecodVC());
        // Setting the flag first makes jumpInfoHeart open the web page right away; the next tap on
        // heartView then takes the first branch of jumpBeatWeb.
        findViewById(R.id.ll_menu_heart).setOnClickListener(v -> {
            isLookHeart = true;
            jumpInfoHeart();
        });
        findViewById(R.id.ll_menu_customer).setOnClickListener(v -> lookCustomer());
    }

    /**
     * Stops every running search before opening the monitor, so discovery does not run while
     * MonitorActivity connects. The device, its name and its LE flag are read at the same position
     * in the parallel lists.
     */
    private void startBle(int position) {
        stopScanBLE();

        if(YxzBlue){
            stopScanSPP();
        }
        BluetoothDevice device = mDevices.get(position);
        isble = isBleList.get(position);
        // The "ble" type is sent only when the device's scan record matched and the current blue
        // type is 1; every other case, including any classic find, opens the monitor as "spp".
        if (isble != null && isble.equals("true") && isSpp == 1) {
            Intent intent = new Intent(YBlueListActivity.this, MonitorActivity.class);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE,device);
            intent.putExtra("device_type", "ble");
            String name = device.getName();
            // getName can return null for a device object; the name seen at discovery time is used
            // instead.
            if (name == null) {
                name = mDeviceNames.get(position);
            }
            intent.putExtra("device_name", name);
            startActivity(intent);
        } else {
            Intent intent = new Intent(YBlueListActivity.this,MonitorActivity.class);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE,device);
            intent.putExtra("device_type", "spp");
            String name = device.getName();
            if (name == null) {
                name = mDeviceNames.get(position);
            }
            intent.putExtra("device_name", name);
            startActivity(intent);
        }
        // Resets the tip and empties the shown list so that, on return, the old devices are gone;
        // onResume then clears and searches again anyway.
        mTipView.setText("请点击图标，开始搜索蓝牙设备");
        mDevices.clear();
        mDeviceNames.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The heights are in dp and converted with AppUtils.dip2px, so the menu area keeps its size
     * across screen densities.
     */
    private void updateFrameView(){
        View menuView = findViewById(R.id.rl_top_menu);
        ViewGroup.LayoutParams params = menuView.getLayoutParams();
        if (isOpenMenu) {
            params.height =  AppUtils.dip2px(this, 60);
        }else {
            params.height =  AppUtils.dip2px(this, 166 );
        }
        menuView.setLayoutParams(params);
    }

    /**
     * Appends one fixed device with the flag "true". It adds to all three parallel lists in the
     * same order as the scan paths, then refreshes the adapter.
     */
    private void addTestDevice(){
        mDeviceNames.add("eFM602021080218");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice("00:13:04:B6:C5:4B");
        mDevices.add(device);
        isBleList.add(String.valueOf(true));
        mAdapter.notifyDataSetChanged();
    }
    private void lookCustomer(){
      YxzRouterManager.getInstance().jumpCustomer();
    }

    /**
     * Toggles isLookHeart and runs a 500 ms translationX animation on heartView that calls
     * jumpInfoHeart when it ends. Only the second branch leaves the flag true, so only that branch
     * opens the web page. The first branch moves the view from 0 to 0 and ends with the flag
     * false.
     */
    private void jumpBeatWeb() {
        float startX = AppUtils.dip2px(this, 103);
        if (isLookHeart) {
            isLookHeart = false;
            ObjectAnimator moveStart = ObjectAnimator.ofFloat(heartView,"translationX",0,0);
            moveStart.setDuration(500);
            moveStart.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    jumpInfoHeart();
                }
            });
            moveStart.start();
        } else {
            isLookHeart = true;
            // The end offset is dp-converted 103 minus a raw 88 pixels. For example, if dip2px
            // returns 206, the view moves to 118 px.
            ObjectAnimator moveStart = ObjectAnimator.ofFloat(heartView,"translationX", 0, startX - 88);
            moveStart.setDuration(500);
            moveStart.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    jumpInfoHeart();
                }
            });
            moveStart.start();
        }

    }

    /**
     * Opens the web view only when isLookHeart is set; callers choose whether to open by setting
     * or clearing the flag first.
     */
    public void jumpInfoHeart() {
        if (isLookHeart) {
            Intent intent = new Intent(YBlueListActivity.this, YxzWebViewActivity.class);
            startActivity(intent);
        }

    }

    private void jumpRecodVC(){
        Intent intent = new Intent(YBlueListActivity.this, MainRecordActivity.class);
        startActivity(intent);

    }

    /**
     * Bound to the main looper because it is built during activity construction. Each message
     * spawns a worker thread, so the waiting and the discovery start stay off the UI thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FIND_BLE_Handler:
                    if (mBluetoothAdapter != null) {
                        new Thread(() -> {
                            try {
                                int time = 0;
                                // Polls once a second for up to ten tries. For example, if the
                                // adapter turns on after 3 s, the loop exits after three sleeps;
                                // if it never turns on, the loop breaks after about 10 s.
                                while(!mBluetoothAdapter.isEnabled()) {
                                    if (time < 10) {
                                        time++;
                                        Thread.sleep(1000L);
                                    } else {
                                        break;
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                uploadLog("蓝牙适配器异常");
                            }

                            // Reached whether the adapter came on or the wait ran out, so
                            // discovery may be asked of a disabled adapter.
                            mBluetoothAdapter.startDiscovery();
                        }).start();

                    }
                    break;
                // Same wait-then-discover steps as the case above; startScanSPP posts this code.
                case FIND_SPP_DEVICE:
                    if (mBluetoothAdapter != null) {
                        (new Thread(new Runnable() {
                            public void run() {
                                try {
                                    int i = 0;

                                    while(!mBluetoothAdapter.isEnabled()) {
                                        if (i < 10) {
                                            ++i;
                                            Thread.sleep(1000L);
                                        } else {
                                            break;
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                mBluetoothAdapter.startDiscovery();
                            }
                        })).start();
                    }
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Legacy LE callback passed to startLeScan and stopLeScan in scanLeDevice; it forwards the raw
     * record bytes to onLeResult.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            YBlueListActivity.this.onLeResult(device, scanRecord);
        }
    };

    /**
     * Newer-API callback that routes single and batch results into onBleScanResult, and reports a
     * scan failure code by log upload and toast.
     */
    private ScanCallback mNewScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            onBleScanResult(result.getDevice(), result.getScanRecord());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            for (ScanResult result : results) {
                onBleScanResult(result.getDevice(), result.getScanRecord());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            uploadLog("搜索蓝牙异常" + errorCode);
            Toast.makeText(YBlueListActivity.this, "搜索蓝牙异常"+ errorCode, Toast.LENGTH_LONG).show();
        }
    };

    private void checkPermissionAlert(boolean isSpp){
        authPermission(isSpp);
    }

    /**
     * The permission set depends on the API level. On Android 11 and later, all-files access
     * replaces WRITE_EXTERNAL_STORAGE. Only a full grant reaches initBluetooth; a partial grant or
     * a denial goes back to alertPermission with jump set, so a dialog tap then opens app
     * settings.
     */
    private void authPermission(boolean isSpp) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            XXPermissions.with(this)
                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    //安装包
                    .permission(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                    .permission(Manifest.permission.CAMERA)
                    .permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {
                            // allGranted is false when only some of the requested permissions were
                            // given, so this is treated the same as a denial.
                            if (!allGranted) {
                                alertPermission(isSpp, true);
                                return;
                            }
                            initBluetooth(isSpp);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                            alertPermission(isSpp, true);

                        }
                    });
        } else {
            XXPermissions.with(this).permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .permission(Manifest.permission.CAMERA)
                    .permission(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {
                            if (!allGranted) {
                                alertPermission(isSpp, true);
                                return;
                            }
                            initBluetooth(isSpp);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                            alertPermission(isSpp, true);

                        }
                    });
        }
    }

    /**
     * Works out which of location, storage and camera are still missing and shows the permission
     * dialog with one icon per permission. When all three are missing, it requests them at once
     * instead of showing the dialog. The jump flag, or the isClose case below, decides whether a
     * tap opens settings or asks again.
     */
    private void alertPermission(boolean isSpp,boolean jump){

        //第1、2个加一起的定位定位权限
        boolean isLoc = PermissionUtils.lacksPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});

      //第3个写入权限
        boolean isIO =true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            // From Android 11, storage counts as missing when all-files access is not granted, not
            // when the runtime storage permissions are missing.
            isIO = !Environment.isExternalStorageManager();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isIO = PermissionUtils.lacksPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE });
        }
        //第4个相机权限
        boolean isCamera = PermissionUtils.lacksPermission(this, Manifest.permission.CAMERA);
        boolean isJumpSetting = jump;
        // For example, on a fresh install with nothing granted, all three flags are true and the
        // system request is shown with no dialog.
        if (isLoc && isIO && isCamera) {
            checkPermissionAlert(isSpp);
            return;
        }

        boolean isClose;
        // On Android 11+, only location and camera decide. For example, with location and camera
        // granted but all-files access missing, isClose stays false and a tap asks again. Before
        // Android 11 the same case sets isClose and forces the settings jump.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? !isLoc && !isCamera : !isLoc && !isIO && !isCamera) {
            isClose = false;
        }else {
            isClose = true;
            isJumpSetting = true;
        }


        Bitmap locBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_loc_y);
        Bitmap locDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_loc_h_y);

        Bitmap ioBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pic_y);
        Bitmap ioDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pic_h_y);

        Bitmap cameraBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_camera_y);
        Bitmap cameraDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_camera_h_y);
        boolean finalIsJumpSetting = isJumpSetting;
        // The lambda captures a final copy because isJumpSetting is changed after it is declared.
        YPermissionBottomDialog PermissionBottomContainerDialog = new YPermissionBottomDialog(YBlueListActivity.this, (View view) -> {

            if (finalIsJumpSetting){
                PermissionUtils.jumpAppDetailSettingIntent(YBlueListActivity.this);

            }else {
                checkPermissionAlert(isSpp);
            }

        });
        // setContent receives four bitmaps, and location fills the first two. Each slot gets the
        // "_h_" variant when that permission is missing and the plain icon when it is granted.
        PermissionBottomContainerDialog.setCloseImage(isClose ? 1 : 0).setContent(isLoc ? locDefaultBitmap:locBitmap,
                isLoc ? locDefaultBitmap:locBitmap,
                isIO ? ioDefaultBitmap:ioBitmap,
                isCamera? cameraDefaultBitmap:cameraBitmap).show();
    }



    /**
     * Falls back to the default adapter when the system service gives none. Without either, it
     * only shows a toast and no search starts.
     */
    private void initBluetooth(boolean isSpp) {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (this.mBluetoothAdapter == null) {
            Toast.makeText(this, "您的手机不支持蓝牙，或者蓝牙模块功能损坏", Toast.LENGTH_LONG).show();
        } else {
            // The enable request is started but not awaited; the search below goes on, and the
            // handler's worker threads wait up to 10 s for the adapter to turn on.
            if (!this.mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(enableBtIntent);
            }

            this.mBluetoothLeScanner = this.mBluetoothAdapter.getBluetoothLeScanner();
            // isSpp here is the openBT argument, not the stored blue type: true asks the server
            // first, and false scans right away.
            if (isSpp) {
                fetchCanScan();
            }else {
                scnStartSearch();
            }
        }

    }

    /**
     * The search starts only on a successful server reply; a failed reply is logged and shown in a
     * dialog, and a network error does nothing, so no search starts.
     */
    private void fetchCanScan(){
        MineApiProvider.getInstance().fetchCanScan(Application.userToken(), new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                if (baseResponse.isSuccess()) {
                    scnStartSearch();
                }else{
                    uploadLog(baseResponse.msg);
                    alertMsg(baseResponse.msg);
                }
            }
        });
    }

    /**
     * The positive button has no listener, so tapping it just dismisses the dialog.
     */
    private void alertMsg(String msg){
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage(msg)
                .setPositiveButton("知道了", null)
                .show();
    }


    private void openBT(boolean isSPP){
        permissonApp(isSPP);

    }

    /**
     * Location services must be on before any permission step; if they are off, only a toast is
     * shown and the flow stops here.
     */
    private void permissonApp(boolean isSpp) {

        boolean isOpenLocationService = PermissionUtils.isLocServiceEnable(this);
        if (isOpenLocationService) {
                alertPermission(isSpp,false);
        }else {
            Toast.makeText(this, "请开启您手机的定位和网络",Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Starts the ripple before startSearch; stopScanBLE and stopScanSPP stop it again.
     */
    private void scnStartSearch() {
        mRippleLayout.startRippleAnimation();
        startSearch();
    }
    /**
     * Pulses the Bluetooth icon from 0.9 to full scale over one second, then re-reads the blue
     * type so a change in settings takes effect. Each scan path works as a toggle: if it is
     * already searching it stops, otherwise it starts. The tick timer is restarted in every case.
     */
    private void startSearch() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(findViewById(R.id.bluethood),
                "scaleX",
                0.9f,
                1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(findViewById(R.id.bluethood),
                "scaleY",
                0.9f,
                1f);
        animatorX.setDuration(1000);
        animatorY.setDuration(1000);
        animatorSet.play(animatorX).with(animatorY);
        animatorSet.start();
        isSpp = UserInfoManager.getBlueType(Application.appContext());
        if (isSpp == 1){
            if (searchingFlagBLE) {
                stopScanBLE();
            } else {
                startScanBLE();
            }
        }

        // The two branches exclude each other through the blue type, so LE scanning and classic
        // discovery never start together from here.
        if (YxzBlue  && isSpp != 1) {
            if (searchingFlagSPP) {
                stopScanSPP();
            } else {
                startScanSPP();
            }
        }
        searchStartBleTime();

    }

    /**
     * The lists are cleared before the scan starts, so no old entries mix with new results.
     */
    public void startScanBLE() {
        searchingFlagBLE = true;
        this.clearBlueList();
        this.scanLeDevice(true);
        this.isSearching = true;
    }

    /**
     * Also stops the shared ripple, which the classic path uses too.
     */
    public void stopScanBLE() {
        this.scanLeDevice(false);
        this.searchingFlagBLE = false;
        this.isSearching = false;
        mRippleLayout.stopRippleAnimation();
    }

    @SuppressLint("MissingPermission")
    private void scanLeDevice(boolean enable) {
        try {
            if (enable) {

                if (mBluetoothLeScanner != null) {
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                    uploadLog("开始蓝牙扫描");
                }
            } else {
                if (this.mBluetoothLeScanner != null) {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    uploadLog("结束蓝牙扫描");
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Adds a device only if it has a non-empty name and an address, and neither its name nor its
     * device object is listed yet.
     */
    private void onLeResult(final BluetoothDevice device, byte[] scanRecord) {
        String name = device.getName();
        String address = device.getAddress();
        if (name != null && name.length() != 0 && address != null && !mDeviceNames.contains(name) && !mDevices.contains(device)) {
            // The log upload comes before the name-prefix filter, so new devices that are rejected
            // are reported too.
            uploadLog("搜索Ble到新设备:" + name +"设备id:" + device);

            // Only names with one of three fixed prefixes are kept; every other device is dropped
            // after the log.
            if (!name.startsWith("eFM") && !name.startsWith("LCeFM") && !name.startsWith("OCTBABY")) {
                return;
            }

            mDeviceNames.add(name);
            mDevices.add(device);
            String recordStr = "";

            // Each byte becomes unsigned hex without zero padding. For example, bytes 0x02, 0x1A,
            // 0xFF give "21aff". The substring test below matches against this unpadded form, so
            // its result can depend on where short bytes fall.
            for(int i = 0; i < scanRecord.length; ++i) {
                recordStr = recordStr + Integer.toHexString(scanRecord[i] & 255);
            }

            boolean isHaiKang = recordStr.contains("ffa8111021");
            isBleList.add(String.valueOf(isHaiKang));
            updateViewFrame();
            updateList();
        }

    }

    /**
     * Same filter, log and append steps as onLeResult, but the record bytes come from the
     * ScanRecord object.
     */
    private void onBleScanResult(final BluetoothDevice device, ScanRecord scanRecord) {
        String name = device.getName();
        String address = device.getAddress();
        if (name != null && name.length() != 0 && address != null && !mDeviceNames.contains(name) && !mDevices.contains(device)) {
            uploadLog("在onBleScanResult搜索新设备:" + name +"设备id:" + device);

            if (!name.startsWith("eFM") && !name.startsWith("LCeFM") && !name.startsWith("OCTBABY")) {
                return;
            }

            mDeviceNames.add(name);
            mDevices.add(device);
            String recordStr = "";

            // getBytes is called again on every pass; the resulting string is the same as the one
            // built from the raw array in onLeResult.
            for(int i = 0; i < scanRecord.getBytes().length; ++i) {
                recordStr = recordStr + Integer.toHexString(scanRecord.getBytes()[i] & 255);
            }

            boolean isHaiKang = recordStr.contains("ffa8111021");
            isBleList.add(String.valueOf(isHaiKang));
            updateViewFrame();
            updateList();
        }

    }



    /**
     * Logs each bonded device's name and address, then looks up isConnected on BluetoothDevice by
     * reflection and logs its result. Reflection failures are printed and the loop goes on to the
     * next device.
     */
    private void showBondedDevice(BluetoothAdapter adapter) {
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        Iterator<BluetoothDevice> it = devices.iterator();
        while (it.hasNext()) {
            BluetoothDevice device = it.next();
            Log.d("Jason", "Name:" + device.getName() + "   Mac:" + device.getAddress());
            try {
                Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                isConnectedMethod.setAccessible(true);

                boolean isConnected = (Boolean) isConnectedMethod.invoke(device, (Object[]) null);
                Log.d("Jason", "isConnected："+isConnected);
            } catch ( NoSuchMethodException e) {
                e.printStackTrace();
            }  catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Fades the tip in over one second only when it is fully transparent, so repeated finds do not
     * restart the fade.
     */
    private void updateList() {
        mAdapter.notifyDataSetChanged();
        mTipView.setText(selectTip);
        if (mTipView.getAlpha() == 0) {
            ObjectAnimator alphaShow = ObjectAnimator.ofFloat(mTipView, "alpha", 0, 1);
            alphaShow.setDuration(1000);
            alphaShow.start();
        }
    }

    /**
     * Clears all three parallel lists together. It does not notify the adapter; the list on screen
     * changes on the next notifyDataSetChanged.
     */
    private void clearBlueList() {
        if (null != mDevices || mDevices.size() > 0) {
            mDevices.clear();
        }

        if (null != mDeviceNames || mDeviceNames.size() > 0) {
            mDeviceNames.clear();
        }

        if (null != isBleList || isBleList.size() > 0) {
            isBleList.clear();
        }
    }


    /**
     * Stops both searches, clears the lists and unregisters the receiver that initUI registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAllBlue(true,true);

    }
    /**
     * isClearList stops scanning and empties the lists; isUnregister also drops the receiver.
     * onResume passes false for the second flag, because the receiver must stay registered while
     * the activity lives.
     */
    private void stopAllBlue(boolean isClearList,boolean isUnregister){
        if (isClearList){
            stopScanBLE();
            if (YxzBlue){
                stopScanSPP();
            }
            clearBlueList();
        }

        if (YxzBlue && isUnregister){
            unregisterBroadcastReceiver();
        }
    }

    /**
     * Sends the text to the server and ignores every result, including errors.
     */
    private void uploadLog(String issues){
        MineApiProvider.getInstance().upLoadLog(issues, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BaseResponse baseResponse) {

            }
        });
    }




    /**
     * Handles only ACTION_FOUND; the other registered actions reach onReceive but are ignored.
     * Classic finds that pass the filters are added with the flag "false", so startBle opens them
     * as "spp".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String deviceName;
            String deviceHardwareAddress;
            BluetoothDevice foundDevice;
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                foundDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // getType exists only from API 18. LE-only and unknown devices are skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && foundDevice.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC
                        && foundDevice.getType() != BluetoothDevice.DEVICE_TYPE_DUAL) {
                    return;
                }

                deviceName = foundDevice.getName();
                deviceHardwareAddress = foundDevice.getAddress();
                // Classic finds are ignored while the blue type is 1, which keeps LE-mode lists
                // free of classic entries.
                if (YBlueListActivity.this. isSpp == 1) {
                    return;
                }
                // Same name and object checks as the LE paths, so a device found by both routes is
                // listed once.
                if (deviceName != null && deviceName.length() != 0 && deviceHardwareAddress != null && !YBlueListActivity.this.mDeviceNames.contains(deviceName) && !YBlueListActivity.this.mDevices.contains(foundDevice)) {

                    uploadLog("搜索到SPP设备:" + deviceName +"设备id:" + foundDevice);
                    if (deviceName.startsWith("eFM") || deviceName.startsWith("LCeFM") || deviceName.startsWith("OCTBABY")) {
                        YBlueListActivity.this.mDeviceNames.add(deviceName);
                        YBlueListActivity.this.mDevices.add(foundDevice);
                        YBlueListActivity.this.isBleList.add(String.valueOf(false));
                        updateViewFrame();
                        updateList();
                    }
                }
            }

        }
    };

    /**
     * Registers the receiver for four Bluetooth actions; the registration must stay until
     * unregisterBroadcastReceiver runs in onDestroy.
     */
    public void regesiterBroadcastReceiver() {
        IntentFilter stateChangeFilter = new IntentFilter();
        stateChangeFilter.addAction(BluetoothDevice.ACTION_FOUND);
        stateChangeFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        stateChangeFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        stateChangeFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(this.receiver, stateChangeFilter);
    }

    public void unregisterBroadcastReceiver() {
        unregisterReceiver(this.receiver);
    }


    /**
     * Posts to the handler instead of calling startDiscovery here, so the up-to-10-second wait for
     * the adapter does not block the UI thread.
     */
    public void startScanSPP() {
        this.clearBlueList();
        // The discovery itself starts on a worker thread that the handler spawns.
        this.handler.sendEmptyMessage(FIND_SPP_DEVICE);
        this.searchingFlagSPP = true;
        this.isSearching = true;
    }

    /**
     * cancelDiscovery is called only while discovering; the flags and the ripple are reset either
     * way.
     */
    public void stopScanSPP() {
        if (this.mBluetoothAdapter != null && this.mBluetoothAdapter.isDiscovering()) {
            this.mBluetoothAdapter.cancelDiscovery();
        }

        this.isSearching = false;
        mRippleLayout.stopRippleAnimation();
        this.searchingFlagSPP = false;
    }
    /**
     * Cancels any running timer first so only one ticks, then starts a new one from a zero count.
     */
    private void searchStartBleTime() {
        searchBleStop();
        this.timeThread = new STimeThread();
        this.timeThread.start();
    }

    /**
     * Also resets searchTime, so the 20-tick limit counts from the next start.
     */
    private void searchBleStop() {
        if (this.timeThread != null) {
            this.timeThread.stopSelf();
            this.timeThread = null;
        }

        searchTime = 0;
    }
    /**
     * Counts one-second ticks since the timer started; searchHandler compares it with 20.
     */
    private int searchTime = 0;
    /**
     * Each return to the screen reloads user info, stops searches and clears the list while
     * keeping the receiver, then restarts the full search flow with the server check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fetchUserInfo();
        stopAllBlue(true,false);
        openBT(true);
    }

    /**
     * On success, the same mother info is stored in UserInfoManager, in LoginManager, in this
     * class's static field and in the Application instance. The user id is set only when a login
     * user is present. Failures show the server message; network errors are ignored.
     */
    private void fetchUserInfo(){
       MineApiProvider.getInstance().fetchMotherInfo(Application.userToken(), new Observer<MotherResponse>() {
           @Override
           public void onCompleted() {

           }

           @Override
           public void onError(Throwable e) {

           }

           @Override
           public void onNext(MotherResponse motherResponse) {
               if (motherResponse.isSuccess()) {
                   UserInfoManager.saveMotherInfo(YBlueListActivity.this, motherResponse.data.gravidaVo);
                   LoginManager.getInstance().motherInfo = motherResponse;
                   LoginManager.getInstance().mMotherInfo = motherResponse.data.gravidaVo;
                   mMotherInfo = motherResponse.data.gravidaVo;
                   Application.getInstance().mMotherInfo = motherResponse.data.gravidaVo;
                   Application.getInstance().mLoginUser = motherResponse.loginUser;
                   if (null != motherResponse.loginUser) {
                       Application.mUserId = motherResponse.loginUser.id;
                   }
               }else {
                   Toast.makeText(YBlueListActivity.this, motherResponse.msg, Toast.LENGTH_SHORT).show();
               }
           }
       });
    }

    /**
     * Used only as a message code for searchHandler, not as a duration.
     */
    public final int SEARCHTIME = 10000;
    /**
     * Runs on the main looper, so the tip views are changed on the UI thread even though ticks
     * come from the Timer's thread.
     */
    private final Handler searchHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCHTIME:
                    searchTime++;
                    mTipView.setText("请打开手机蓝牙并将医贝诺靠近手机");
                    mTipDescText.setText("搜索蓝牙设备中");
                    // For example, with no devices, ticks 1 to 19 keep the searching text and tick
                    // 20 shows the not-found text. If a device is found at tick 5, that tick shows
                    // the pick prompt. Either way the timer stops, but the scan keeps running.
                    if (searchTime >= 20 && mDevices.size() == 0) {
                        mTipView.setText("未找到相关设备");
                        mTipDescText.setText("请核对设备号并保持设备开机状态");
                        searchBleStop();
                    } else if (mDevices.size() > 0) {
                        mTipView.setText("请查看设备上的序列号(SN)进行选择");
                        mTipDescText.setText("设备使用中时，尽量不要使用音频类软件");
                        searchBleStop();
                    }
            }
        }
    };


    /**
     * Its own thread only schedules the Timer and ends; the Timer's thread then posts a tick every
     * second, starting at once. A cancelled Timer cannot be scheduled again, so each search gets a
     * new instance.
     */
    private class STimeThread extends Thread {
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            public void run() {
                YBlueListActivity.this.searchHandler.sendEmptyMessage(SEARCHTIME);
            }
        };

        public STimeThread() {
        }

        public void run() {
            if (this.timer != null && this.timerTask != null) {
                this.timer.schedule(this.timerTask, 0L, 1000L);
            }

        }

        /**
         * Cancels the task and the Timer, then removes ticks already queued, so a tick posted just
         * before stopping is not handled afterwards.
         */
        public void stopSelf() {
            if (this.timerTask != null) {
                this.timerTask.cancel();
            }

            if (this.timer != null) {
                this.timer.cancel();
            }

            YBlueListActivity.this.searchHandler.removeMessages(SEARCHTIME);
        }
    }
}
