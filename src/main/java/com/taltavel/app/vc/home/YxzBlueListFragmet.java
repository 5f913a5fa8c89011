/*
 * Shows a list of nearby devices whose Bluetooth name starts with "eFM" and opens the monitor
 * screen for the one the user taps. Starting a search runs a chain of steps. It checks location
 * services, shows a permission dialog or request, sets up the adapter, runs an optional server
 * check, and then starts either an LE scan or classic discovery, depending on the stored Bluetooth
 * type. LE results arrive through the scan callback and classic results through the broadcast
 * receiver. Both append to three parallel lists (devices, names, protocol flags) that must stay
 * index-aligned, because a tap reads all three at one position. A one-second timer drives the tip
 * texts and stops ticking once a device appears or after twenty ticks with none.
 */
package com.taltavel.app.vc.home;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.taltavel.app.base.YxzWebViewActivity;
import com.taltavel.app.utils.PermissionUtils;
import com.taltavel.app.vc.record.MainRecordActivity;
import com.taltavel.app.widet.YPermissionBottomDialog;
import com.taltavel.checkutils.UserInfoManager;
import com.taltavel.fhr.base.BaseFragment;
import com.taltavel.fhr.checkAndPlay.MonitorActivity;
import com.taltavel.fhr.setting.SettingAct;
import com.taltavel.model.BaseResponse;
import com.taltavel.model.BlueAdapter;
import com.taltavel.net.MineApiProvider;
import com.taltavel.widget.RippleLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observer;

/** 主蓝牙页面。 */
public class YxzBlueListFragmet extends BaseFragment {

  // uiView
  private TextView mTipView;
  private TextView mTipDescText;

  // rvView
  private RecyclerView mRecyclerView;
  /**
   * Backed directly by mDevices, so every change to that list needs a notify call before the rows
   * refresh.
   */
  private BlueAdapter mAdapter;

  private RippleLayout mRippleLayout;

  private ImageView arrowImg;

  /**
   * Starts false and the arrow click flips it. True means the menu panel is hidden and the top
   * area is 60 dp high; false means the panel is shown and the area is 166 dp high.
   */
  private boolean isOpenMenu;

  private View heartView;
  /**
   * Gate for jumpInfoHeart: the web page opens only while this is true. A heart view click flips
   * it, and the menu heart item forces it to true.
   */
  private boolean isLookHeart;

  private View searchView;
  private View recordView;
  /**
   * Shown as the tip every time a device is added to the list.
   */
  private String selectTip = "请查看设备上的序列号(SN)进行选择";

  /**
   * Set true when either kind of scan starts and false when either stops.
   */
  private Boolean isSearching = false;

  /**
   * mDevices, mDeviceNames and isBleList are appended together and cleared together, so index i in
   * each list refers to the same found device.
   */
  private ArrayList<BluetoothDevice> mDevices = new ArrayList<>();
  private ArrayList<String> mDeviceNames = new ArrayList<>();

  private BluetoothAdapter mBluetoothAdapter = null;
  /**
   * Toggle state for the two scan modes. startSearch reads these to choose between starting and
   * stopping, so a search started while one is running stops it instead.
   */
  private boolean searchingFlagBLE = false;
  private boolean searchingFlagSPP = false;
  private BluetoothLeScanner mBluetoothLeScanner = null;

  /**
   * Protocol flag of the last tapped row, copied from isBleList at the same index.
   */
  private String isble = null;
  /**
   * Holds the strings "true" or "false", not booleans. LE scan results get "true" only when their
   * advertising record matches a fixed pattern; classic discovery results always get "false".
   */
  private ArrayList<String> isBleList = new ArrayList<>();
  /**
   * Stored Bluetooth type, read once at construction and read again at each search start. Only the
   * value 1 selects LE scanning and the LE hand-off in startBle.
   */
  private int isSpp = UserInfoManager.getBlueType(Application.appContext());

  /**
   * Message code for the handler that starts classic discovery in the classic scan mode.
   */
  private static final int FIND_SPP_DEVICE = 20;


  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated tree is kept in mView and reused, so a later call returns the same view instead
    // of inflating again.
    if (mView == null) {
      mView = inflater.inflate(R.layout.fragment_blue_list_y, container, false);
    }
    return mView;
  }

  @Override
  protected void lazyLoad() {
    setUpNavigationBar(mView);
  }

  @Override
  protected void initUI() {
    super.initUI();
    // Registered here and unregistered in onDestroyView through stopAllBlue, so discovery results
    // are only handled while the view exists.
    regesiterBroadcastReceiver();
    mTipDescText = mView.findViewById(R.id.tv_tip_desc);
    mRippleLayout = mView.findViewById(R.id.rp_layout);
    mTipView = mView.findViewById(R.id.tv_tip);
    mTipView.setOnLongClickListener(
        v -> {
          // A long press runs the same chain with fromServer false. That skips the server check in
          // initBluetooth and goes straight to scanning.
          openBT(false);
          return false;
        });

    mView.findViewById(R.id.bluethood)
        .setOnClickListener(
            v -> {
              // Runs the full chain, including the server check. If a scan of the current type is
              // already running, startSearch turns this tap into a stop.
              openBT(true);
            });

    heartView = mView.findViewById(R.id.rlv_checktip);
    heartView.setOnClickListener(
        v -> {
          // 跳转查看
          jumpBeatWeb();
        });

    // 蓝牙列表
    RecyclerView mRecyclerView = mView.findViewById(R.id.deviceList);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    // The adapter receives mDevices itself, so rows reflect whatever the scan paths append or
    // clear.
    mAdapter = new BlueAdapter(R.layout.item_blue_device, mDevices);
    mRecyclerView.setAdapter(mAdapter);

    mView.findViewById(R.id.tv_setting)
        .setOnClickListener(
            v -> {
              // 跳转设置页面。
              startActivity(new Intent(getContext(), SettingAct.class));
            });

    // 点击选择设备
    mAdapter.setOnItemClickListener(
        (adapter, view, position) -> {
          // 跳转
          if (position >= mDevices.size()) {
            return;
          }
          startBle(position);
        });

    mView.findViewById(R.id.iv_basetitle_leftimg).setOnClickListener(v -> getActivity().finish());

    // 准备搜索
    searchView = mView.findViewById(R.id.blue_view);

    // 检测历史
    recordView = mView.findViewById(R.id.btn_record_list);
    recordView.setOnClickListener(
        v -> {
          jumpRecodVC();
        });

    // Starts the location, permission and scan chain as soon as the view is set up, including the
    // server check.
    openBT(true);

    arrowImg = mView.findViewById(R.id.icon_arrow_img);
    mView.findViewById(R.id.icon_arrow_rl)
        .setOnClickListener(
            v -> {
              // Flips first and then branches. From the start state, the first click makes the
              // flag true, hides the menu and arrow-swaps; the second click shows the menu again.
              isOpenMenu = !isOpenMenu;
              if (isOpenMenu) { // 关闭
                arrowImg.setBackground(getResources().getDrawable(R.drawable.icon_ble_open));
                mView.findViewById(R.id.rl_menu).setVisibility(View.GONE);
              } else {
                mView.findViewById(R.id.rl_menu).setVisibility(View.VISIBLE);

                arrowImg.setBackground(getResources().getDrawable(R.drawable.icon_ble_close));
              }
              // Resizes the top area to match the new menu state.
              updateFrameView();
            });

    mView.findViewById(R.id.ll_menu_history)
        .setOnClickListener(
            v -> {
              jumpRecodVC();
            });

    mView.findViewById(R.id.ll_menu_heart)
        .setOnClickListener(
            v -> {
              // Forcing the flag true makes jumpInfoHeart open the page at once. The next heart
              // view click then takes the reset branch in jumpBeatWeb and opens nothing.
              isLookHeart = true;
              jumpInfoHeart();
            });
    mView.findViewById(R.id.ll_menu_customer)
        .setOnClickListener(
            v -> {
              // 跳转七鱼客服界面。
              lookCustomer();
            });
  }

  /**
   * Sends the tapped device to MonitorActivity as "ble" only when its row flag is "true" and the
   * stored type is 1. Every other case goes as "spp", including classic rows found by the
   * discovery that startScanBLE also triggers.
   */
  private void startBle(int position) {

    BluetoothDevice mBluetoothDevice = mDevices.get(position);

    // 切换spp、ble 协议。
    isble = isBleList.get(position);
    if ((isble != null) && (isble.equals("true")) && (isSpp == 1)) {

      Intent intent = new Intent(getContext(), MonitorActivity.class);
      intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mBluetoothDevice);
      intent.putExtra("device_type", "ble"); // 蓝牙类型
      String deviceName = mBluetoothDevice.getName();
      // The system can report a null device name. In that case the name recorded at discovery
      // time, at the same index, is used instead.
      if(deviceName == null){
        intent.putExtra("device_name", mDeviceNames.get(position));
      } else {
        intent.putExtra("device_name", mBluetoothDevice.getName());
      }
      startActivity(intent);
    } else {
      Intent intent = new Intent(getContext(), MonitorActivity.class);
      intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mBluetoothDevice);
      intent.putExtra("device_type", "spp"); // 蓝牙类型
      String deviceName = mBluetoothDevice.getName();
      if(deviceName == null){
        intent.putExtra("device_name", mDeviceNames.get(position));
      } else {
        intent.putExtra("device_name", mBluetoothDevice.getName());
      }
      startActivity(intent);
    }
    // After handing off to the monitor screen, the list is emptied and the tip reset, so coming
    // back shows a fresh search prompt.
    mTipView.setText("请点击图标，开始搜索蓝牙设备");
    clearBlueList();
  }

  /**
   * Top area height follows isOpenMenu: 60 dp while the menu is hidden, 166 dp while it is shown.
   */
  private void updateFrameView() {
    View topView = mView.findViewById(R.id.rl_top_menu);
    ViewGroup.LayoutParams lp = topView.getLayoutParams();
    if (isOpenMenu) { // 关闭
      lp.height = AppUtils.dip2px(requireContext(), 60.0F);
    } else {

      lp.height = AppUtils.dip2px(requireContext(), 166.0F);
    }
    topView.setLayoutParams(lp);
  }

  /**
   * Appends one fixed entry to all three parallel lists in the same call, flagged "true", so their
   * indexes stay aligned.
   */
  private void addTestDevice() {
    mDeviceNames.add("eFM602021080218");
    // 添加测试设备
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothDevice testDevice = mBluetoothAdapter.getRemoteDevice("00:13:04:B6:C5:4B");
    mDevices.add(testDevice);
    isBleList.add(String.valueOf(true));
    mAdapter.notifyDataSetChanged();
  }

  /**
   * Opens the customer service screen through the router, passing a fixed source key.
   */
  private void lookCustomer() {
    YxzRouterManager.getInstance().jumpCustomerQiyu("yizhu_home_lick");
  }

  /**
   * Alternates between two behaviours on each heart view click. When the flag is false, it sets it
   * true, slides the view right and opens the web page when the slide ends. When the flag is true,
   * it resets it, and the end callback then finds the flag false and opens nothing.
   */
  private void jumpBeatWeb() {
    // The slide distance is this pixel value minus 88 raw pixels. For example, if 103 dp converts
    // to 206 px, the view moves 118 px.
    float maxX =  AppUtils.dip2px(getContext(), 103);
    if (isLookHeart) {

      isLookHeart = false;
      // From 0 to 0, so this animation only adds a half-second delay before the end callback runs.
      ObjectAnimator translationX =
          ObjectAnimator.ofFloat(heartView, "translationX", 0, 0);
      translationX.setDuration(500);
      translationX.addListener(
          new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              jumpInfoHeart();
            }
          });
      translationX.start();
    } else {
      // Set before the animation starts so that jumpInfoHeart, called from the end callback, sees
      // true and opens the page.
      isLookHeart = true;
      ObjectAnimator translationX =
          ObjectAnimator.ofFloat(heartView, "translationX", 0, maxX - 88);
      translationX.setDuration(500);
      translationX.addListener(
          new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              jumpInfoHeart();
            }
          });
      translationX.start();
    }
  }

  /**
   * 跳转网页说明页面
   */
  public void jumpInfoHeart() {
    if (isLookHeart) {
      startActivity(new Intent(getContext(), YxzWebViewActivity.class));
    }
  }

  /**
   * 跳转到检测记录
   */
  private void jumpRecodVC() {
    startActivity(new Intent(getContext(), MainRecordActivity.class));
  }

  /**
   * Re-entry point for asking again, used by alertPermission and by the dialog button.
   */
  private void checkPermissionAlert(boolean fromServer) {
    authPermission(fromServer);
  }

  /**
   * Requests location, camera, install-package and storage permissions, using the storage form
   * each API level supports: full external-storage management from Android 11, plain write access
   * before it. Only a grant of every permission continues to initBluetooth. A partial grant or a
   * denial shows the dialog with jumpSettting true, so its button leads to system settings.
   */
  private void authPermission(boolean fromServer) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      XXPermissions.with(this)
          .permission(Permission.ACCESS_COARSE_LOCATION)
          .permission(Permission.ACCESS_FINE_LOCATION)
          .permission(Permission.REQUEST_INSTALL_PACKAGES)
          .permission(Permission.CAMERA)
          .permission(Permission.MANAGE_EXTERNAL_STORAGE)
          .request(
              new OnPermissionCallback() {

                @Override
                public void onGranted(List<String> permissions, boolean all) {
                  if (!all) {
                    alertPermission(fromServer, true);
                    return;
                  }
                  // 初始化蓝牙
                  initBluetooth(fromServer);
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                  alertPermission(fromServer, true);
                }
              });
    } else {
      XXPermissions.with(this)
          .permission(Permission.ACCESS_COARSE_LOCATION)
          .permission(Permission.ACCESS_FINE_LOCATION)
          .permission(Permission.WRITE_EXTERNAL_STORAGE)
          .permission(Permission.CAMERA)
          .permission(Permission.REQUEST_INSTALL_PACKAGES)
          .request(
              new OnPermissionCallback() {

                @Override
                public void onGranted(List<String> permissions, boolean all) {
                  if (!all) {
                    alertPermission(fromServer, true);
                    return;
                  }
                  // 初始化蓝牙
                  initBluetooth(fromServer);
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                  alertPermission(fromServer, true);
                }
              });
    }
  }

  /**
   * Decides between asking the system again and showing the bottom dialog. It is called with
   * jumpSettting false from the start chain, and true after a request came back incomplete. If
   * only some groups are missing, or none are, the dialog appears first, and scanning waits for
   * its button.
   */
  private void alertPermission(boolean fromServer, boolean jumpSettting) {
    String[] permissions = {
      Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
    };
    boolean lacksLocation = PermissionUtils.lacksPermissions(getActivity(), permissions);
    boolean lacksStorage;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // From Android 11, storage counts as granted only with all-files access.
      lacksStorage = !Environment.isExternalStorageManager();
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      String[] storagePermissions = {
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
      };
      lacksStorage = PermissionUtils.lacksPermissions(getActivity(), storagePermissions);
    } else {
      // Before Android 6, storage is always reported as lacking, so on those versions the dialog
      // always leads to settings and keeps its close button.
      lacksStorage = true;
    }
    boolean lacksCamera =
        (PermissionUtils.lacksPermission(getActivity(), Manifest.permission.CAMERA));

    // Only when all three groups are missing, and no request has just been answered, is the system
    // request repeated. Otherwise the dialog shows which ones are missing.
    if (lacksLocation && lacksStorage && lacksCamera && !jumpSettting) {
      checkPermissionAlert(fromServer);
      return;
    }
    // 有未通过权限时前往系统设置，全部通过时隐藏关闭按钮。
    int closeImage = 1;
    // Example: on Android 11 with location and camera granted but no all-files access, closeImage
    // becomes 0 and isSetting stays false when called from the start chain, so the button
    // re-requests instead of opening settings.
    boolean isSetting = jumpSettting;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      if (lacksLocation || lacksCamera) {
        isSetting = true;
      } else {
        closeImage = 0;
      }
    } else {
      if (lacksLocation || lacksStorage || lacksCamera) {
        isSetting = true;
      } else {
        closeImage = 0;
      }
    }
    Bitmap locBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_loc_y);
    Bitmap locDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_loc_h_y);
    Bitmap ioBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pic_y);
    Bitmap ioDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pic_h_y);
    Bitmap cameraBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_camera_y);
    Bitmap cameraDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_camera_h_y);
    // Copied to an effectively final local, because the lambda cannot capture the reassigned
    // isSetting.
    boolean finalIsSetting = isSetting;
    YPermissionBottomDialog dialog =
        new YPermissionBottomDialog(
            getContext(),
            v -> {
              if (finalIsSetting) { // 前往系统设置。
                PermissionUtils.jumpAppDetailSettingIntent(getActivity());
              } else {
                checkPermissionAlert(fromServer);
              }
            });

    // Each icon uses the grey variant when its group is lacking; the location pair fills two of
    // the four slots.
    dialog
        .setCloseImage(closeImage)
        .setContent(
            lacksLocation ? locDefaultBitmap : locBitmap,
            lacksLocation ? locDefaultBitmap : locBitmap,
            lacksStorage ? ioDefaultBitmap : ioBitmap,
            lacksCamera ? cameraDefaultBitmap : cameraBitmap)
        .show();
  }

  /**
   * Gets the adapter from BluetoothManager and falls back to the default adapter. Without any
   * adapter it shows a toast and stops the chain.
   */
  private void initBluetooth(boolean fromServer) {
    BluetoothManager manager =
        (BluetoothManager) requireActivity().getSystemService(Context.BLUETOOTH_SERVICE);
    mBluetoothAdapter = manager.getAdapter();
    if (mBluetoothAdapter == null) {
      mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }
    if (mBluetoothAdapter == null) {
      Toast.makeText(
              getContext(), "您的手机不支持蓝牙，或者蓝牙模块功能损坏", Toast.LENGTH_LONG)
          .show();
      return;
    }
    if (!mBluetoothAdapter.isEnabled()) {
      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The enable request is fired without waiting for its result. The LE scanner read next can
      // be null while Bluetooth is off, which the scan methods check for, and the discovery
      // threads poll the adapter for up to ten seconds.
      requireContext().startActivity(enableBtIntent);
    }

    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
    // true only from the start chain and the search button. The long-press path passes false and
    // scans without asking the server.
    if (fromServer) { // 拉去网络权限
      fetchCanScan();
    } else {
      scnStartSearch();
    }
  }

  /** 网络请求获取权限 */
  private void fetchCanScan() {
    MineApiProvider.getInstance()
        .fetchCanScan(
            Application.userToken(),
            new Observer<BaseResponse>() {
              @Override
              public void onCompleted() {}

              @Override
              public void onError(Throwable e) {}

              @Override
              public void onNext(BaseResponse mBaseResponse) {
                if (mBaseResponse.isSuccess()) {
                  scnStartSearch();
                } else {
                  uploadLog(mBaseResponse.msg);
                  alertMsg(mBaseResponse.msg);
                }
              }
            });
  }

  /**
   * Plain informational dialog whose single button only dismisses it.
   */
  private void alertMsg(String msg) {
    AlertDialog.Builder alertBuilder =
        new AlertDialog.Builder(getContext())
            .setTitle("温馨提示")
            .setMessage(msg)
            .setPositiveButton("知道了", null);
    alertBuilder.show();
  }

  private void openBT(boolean fromServer) {
    permissonApp(fromServer);
  }

  private void permissonApp(boolean fromServer) {
    // Location services must be on before anything else. Without them only a toast is shown and no
    // permission request happens.
    if (PermissionUtils.isLocServiceEnable(getContext())) {
      alertPermission(fromServer, false);
    } else {
      Toast.makeText(getContext(), "请开启您手机的定位和网络", Toast.LENGTH_LONG).show();
    }
  }

  private void scnStartSearch() {
    // The ripple starts here even when startSearch goes on to stop a running scan, in which case
    // the stop call ends it again.
    mRippleLayout.startRippleAnimation();
    startSearch();
  }

  /**
   * Plays a short scale pulse on the search button, then toggles the scan for the current stored
   * type, then restarts the tip timer.
   */
  private void startSearch() {
    // 按钮动画。
    AnimatorSet animatorSet = new AnimatorSet();

    ObjectAnimator scaleX =
        ObjectAnimator.ofFloat(mView.findViewById(R.id.bluethood), "scaleX", 0.9f, 1.0f);
    ObjectAnimator scaleY =
        ObjectAnimator.ofFloat(mView.findViewById(R.id.bluethood), "scaleY", 0.9f, 1.0f);
    scaleX.setDuration(1000);
    scaleY.setDuration(1000);

    animatorSet.play(scaleX).with(scaleY);
    animatorSet.start();
    // 开始搜索。
    isSpp = UserInfoManager.getBlueType(Application.appContext());
    // Type 1 runs the LE branch and any other value the classic branch, so exactly one branch runs
    // per call.
    if (isSpp == 1) {
      if (searchingFlagBLE) {
        stopScanBLE();
      } else {
        startScanBLE();
      }
    }

    if (isSpp != 1) {
      if (searchingFlagSPP) {
        stopScanSPP();
      } else {
        startScanSPP();
      }
    }
    // The tip timer restarts on every call, including calls that stop a scan.
    searchStartBleTime();
  }

  /**
   * Clears the lists, then queues message 1000, which also starts classic discovery once the
   * adapter is on, so in LE mode both result paths can add rows. Any earlier LE scan with the same
   * callback is stopped before the new one starts.
   */
  public void startScanBLE() {
    searchingFlagBLE = true;
    clearBlueList();

    handler.sendEmptyMessage(1000);
    if (mBluetoothLeScanner != null) {
      mBluetoothLeScanner.stopScan(mNewScanCallback);
    }
    scanLeDevice(true);
    isSearching = true;
  }

  public void stopScanBLE() {
    scanLeDevice(false);
    searchingFlagBLE = false;
    isSearching = false;
    mRippleLayout.stopRippleAnimation();
  }

  /**
   * Any exception from starting or stopping, such as a missing permission, is swallowed, leaving
   * no scan and no log line.
   */
  private void scanLeDevice(final boolean enable) {
    try {
      if (enable) {
        if (mBluetoothLeScanner != null) {
          mBluetoothLeScanner.startScan(mNewScanCallback);
          uploadLog("开始蓝牙扫描");
        }
      } else {
        if (mBluetoothLeScanner != null) {
          mBluetoothLeScanner.stopScan(mNewScanCallback);
          uploadLog("结束蓝牙扫描");
        }
      }
    } catch (Exception e) {

    }
  }

  /**
   * Skips devices already listed (by device or by name), devices without a name or address, and
   * names not starting with "eFM". A kept device is appended to all three lists in the same call.
   */
  private void onBleScanResult(BluetoothDevice device, ScanRecord scanRecord) {
    String name = device.getName();
    String address = device.getAddress();
    if (mDevices.contains(device)) {
      return;
    }
    if (name == null) {
      return;
    }
    if ((name.length() == 0) || (address == null)) {
      return;
    }
    if (mDeviceNames.contains(name)) {
      return;
    }

    if (name.startsWith("eFM")) {

      mDeviceNames.add(name);
      mDevices.add(device);

      // Builds a hex string of the raw advertising bytes without zero padding; for example, bytes
      // 0x0A and 0xFF give "a" then "ff", that is "aff".
      String recodeStr = "";
      for (int i = 0; i < scanRecord.getBytes().length; i++) {
        String intTemp = Integer.toHexString(scanRecord.getBytes()[i] & 0xff);
        recodeStr += intTemp;
      }

      // The row flag is true only when that hex text contains the fixed pattern.
      boolean ble = recodeStr.contains("ffa8111021");
      isBleList.add(String.valueOf(ble));
      // 更新位置。
      updateViewFrame();
      // 更新数据。
      updateList();
    }
  }

  /**
   * Single and batch results both go through onBleScanResult, so filtering is the same for both. A
   * failure is logged to the backend and shown as a toast with its error code.
   */
  private ScanCallback mNewScanCallback =
      new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
          super.onScanResult(callbackType, result);
          BluetoothDevice device = result.getDevice();
          ScanRecord scanRecord = result.getScanRecord();
          onBleScanResult(device, scanRecord);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
          super.onBatchScanResults(results);
          for (int i = 0; i < results.size(); i++) {
            ScanResult result = results.get(i);
            BluetoothDevice device = result.getDevice();
            ScanRecord scanRecord = result.getScanRecord();
            onBleScanResult(device, scanRecord);
          }
        }

        @Override
        public void onScanFailed(int errorCode) {
          super.onScanFailed(errorCode);
          uploadLog("搜索蓝牙异常" + errorCode);
          Toast.makeText(getContext(), "搜索蓝牙异常" + errorCode, Toast.LENGTH_LONG).show();
        }
      };

  /**
   * Logs each bonded device's name, address and connection state. The state comes from
   * BluetoothDevice's non-public isConnected method through reflection, and any reflection failure
   * only prints a stack trace for that device.
   */
  private void showBondedDevice(BluetoothAdapter mBtAdapter) {
    Set<BluetoothDevice> bondedDevices = mBtAdapter.getBondedDevices();
    for (BluetoothDevice device : bondedDevices) {
      Log.d("Jason", "Name:" + device.getName() + "   Mac:" + device.getAddress());
      try {
        Method m = BluetoothDevice.class.getDeclaredMethod("isConnected");
        m.setAccessible(true);
        boolean isConnected = (Boolean) m.invoke(device);
        Log.d("Jason", "isConnected：" + isConnected);
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Created without a looper argument, so it is bound to the thread that constructs the fragment.
   * Messages 1000 and FIND_SPP_DEVICE do the same work: a new thread polls isEnabled once a
   * second, up to ten times, then calls startDiscovery whether or not the adapter came on.
   */
  private final Handler handler =
      new Handler() {
        public void handleMessage(Message msg) {
          switch (msg.what) {
            case 1000:
              if (mBluetoothAdapter != null) {
                new Thread(
                        () -> {
                          int count = 0;
                          try {
                            // Example: if Bluetooth comes on 3.5 s in, the checks at 0, 1, 2 and 3
                            // s fail and the check at 4 s exits with count 4.
                            while ((!mBluetoothAdapter.isEnabled()) && count < 10) {
                              count++;
                              Thread.sleep(1000);
                            }
                          } catch (InterruptedException e) {
                            e.printStackTrace();
                            uploadLog("蓝牙适配器异常");
                          }
                          // Also reached after an interrupt, so discovery is attempted either way.
                          mBluetoothAdapter.startDiscovery();
                        })
                    .start();
              }
              break;
            case FIND_SPP_DEVICE:
              if (mBluetoothAdapter != null) {
                new Thread(
                        new Runnable() {
                          @Override
                          public void run() {
                            try {
                              int count = 0;
                              while ((!mBluetoothAdapter.isEnabled()) && count < 10) {
                                count++;
                                Thread.sleep(1000);
                              }
                            } catch (InterruptedException e) {
                              e.printStackTrace();
                            }
                            mBluetoothAdapter.startDiscovery();
                          }
                        })
                    .start();
              }
          }
        }
      };

  /**
   * Of the four registered actions, only ACTION_FOUND is handled; the others pass through with no
   * effect.
   */
  private BroadcastReceiver receiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // getType() exists only from API 18. LE-only and unknown devices found by discovery
            // are skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
              if (device.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                if (device.getType() != BluetoothDevice.DEVICE_TYPE_DUAL) {
                  return;
                }
              }
            }

            // Same filters as the LE path: no repeat device or name, no empty name or address, and
            // the "eFM" prefix is required.
            String name = device.getName();
            String address = device.getAddress();
            if (mDevices.contains(device)) {
              return;
            }
            if (name != null) {
              if ((name.length() != 0) && (address != null)) {
                if (mDeviceNames.contains(name)) {
                  return;
                }
              } else {
                return;
              }
            } else {
              return;
            }

            if (name.startsWith("eFM")) {
              mDeviceNames.add(name);
              mDevices.add(device);
              // Classic rows are always flagged "false", so startBle sends them as "spp".
              isBleList.add(String.valueOf(false));

              updateViewFrame();
              updateList();
            }
          }
        }
      };

  private void updateViewFrame() {
    // 暂无布局调整
  }

  /**
   * Refreshes the rows and sets the selection tip. The tip fades in over one second only while its
   * alpha is still 0.
   */
  private void updateList() {
    mAdapter.notifyDataSetChanged();
    mTipView.setText(selectTip);
    // 文案第一次出现
    if (mTipView.getAlpha() == 0) {
      ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTipView, "alpha", 0, 1);
      objectAnimator.setDuration(1000);
      objectAnimator.start();
    }
  }

  /**
   * Empties all three parallel lists together and refreshes the rows, keeping indexes aligned for
   * the next search.
   */
  private void clearBlueList() {
    if (mDevices != null) {
      mDevices.clear();
    }
    mDevices.clear();
    mDeviceNames.clear();
    if (isBleList != null) {
      isBleList.clear();
    }
    mDevices.clear();
    mAdapter.notifyDataSetChanged();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Stops both scan modes, clears the lists and unregisters the receiver registered in initUI.
    stopAllBlue(true, true);
  }

  private void stopAllBlue(boolean scan, boolean br) {
    if (scan) {
      stopScanBLE();
      stopScanSPP();
      clearBlueList();
    }
    if (br) {
      unregisterBroadcastReceiver();
    }
  }

  /** 上传日志到后台。 */
  private void uploadLog(String log) {
    MineApiProvider.getInstance()
        .upLoadLog(log, new Observer<BaseResponse>() {
          @Override
          public void onCompleted() {}

          @Override
          public void onError(Throwable e) {}

          @Override
          public void onNext(BaseResponse response) {}
        });
  }

  public void regesiterBroadcastReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(BluetoothDevice.ACTION_FOUND);
    filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    requireActivity().registerReceiver(receiver, filter);
  }

  /**
   * Must stay paired with the register call in initUI, because unregistering a receiver that is
   * not registered throws IllegalArgumentException.
   */
  public void unregisterBroadcastReceiver() {
    requireActivity().unregisterReceiver(receiver);
  }

  /**
   * Clears the lists and queues FIND_SPP_DEVICE; results then arrive through the receiver.
   */
  public void startScanSPP() {
    clearBlueList();
    handler.sendEmptyMessage(FIND_SPP_DEVICE);
    searchingFlagSPP = true;
    isSearching = true;
  }

  /**
   * Cancels classic discovery only if it is running, then resets the search state and the ripple.
   */
  public void stopScanSPP() {
    if (mBluetoothAdapter != null) {
      if (mBluetoothAdapter.isDiscovering()) {
        mBluetoothAdapter.cancelDiscovery();
      }
    }
    isSearching = false;
    mRippleLayout.stopRippleAnimation();
    searchingFlagSPP = false;
  }

  private STimeThread stimeThread;

  /**
   * Stops any running tip timer before starting a new one, so only one ticks at a time.
   */
  private void searchStartBleTime() {
    searchBleStop();
    stimeThread = new STimeThread();
    stimeThread.start();
  }

  /**
   * Cancels the current timer and resets the tick count to 0, so the twenty-tick limit counts from
   * the latest start.
   */
  private void searchBleStop() {
    if (stimeThread != null) {
      stimeThread.stopSelf();
      stimeThread = null;
    }
    searchTime = 0;
  }

  /**
   * Used as the message code for the timer ticks, not as a duration; ticks arrive one second
   * apart.
   */
  public final int SEARCHTIME = 10 * 1000;

  /**
   * run only schedules the timer and returns. Ticks then come from the Timer's own thread and are
   * posted to searchHandler.
   */
  private class STimeThread extends Thread {
    Timer timer = new Timer();
    TimerTask timerTask =
        new TimerTask() {
          @Override
          public void run() {
            searchHandler.sendEmptyMessage(SEARCHTIME);
          }
        };

    @Override
    public void run() {
      // The first tick fires immediately, then one every 1000 ms.
      timer.schedule(timerTask, 0L, 1000L);
    }

    public void stopSelf() {
      if (timerTask != null) {
        timerTask.cancel();
      }
      if (timer != null) {
        timer.cancel();
      }

      // Drops ticks already queued so that none is handled after stopping.
      searchHandler.removeMessages(SEARCHTIME);
    }
  }

  private int searchTime = 0;

  /**
   * Example with no device found: ticks 1 to 19 show the search prompts, and tick 20, about 19 s
   * after the start, shows the not-found text and stops the timer. Once any device is listed, the
   * next tick shows the selection prompt and stops the timer. Scanning itself keeps running in
   * both cases.
   */
  private final Handler searchHandler =
      new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          if (msg.what == SEARCHTIME) {
            searchTime++;
            // Set on every tick, so the branches below overwrite these texts within the same tick.
            mTipView.setText("请打开手机蓝牙并将医贝诺靠近手机");
            mTipDescText.setText("链接设备时请确保设备电量充足并保持开机状态");
            if (searchTime >= 20 && mDevices.size() == 0) {
              mTipView.setText("未找到您的设备");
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
}
