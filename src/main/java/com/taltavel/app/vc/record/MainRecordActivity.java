/*
 * Shows the signed-in user's server-side monitoring records as a paged list with pull-to-refresh
 * and load-more, plus a panel of remaining rental days and review counts. Tapping a row action
 * runs a chain: an optional storage/camera permission check, then askType decides whether to open
 * the record directly or first file an apply request with doAskApply. queryRecordForId then
 * fetches the record detail, and downloadFileAndSkip makes sure both record files are in the
 * download directory before one of three detail screens is started. Every list action addresses
 * mRecordList by adapter position, and page decides whether a response replaces or extends that
 * list. The static mMotherInfo, refreshed in onResume, drives both the panel state and the checks
 * before any purchase screen opens.
 */
package com.taltavel.app.vc.record;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnovo.jjs.elnovo.Application;
import com.elnovo.jjs.elnovo.MyActivityManager;
import com.elnovo.jjs.elnovo.PGPlugintest;
import com.elnovo.jjs.elnovo.utils.YUmengConifg;
import com.elnovo.jjs.elnovo.utils.YxzAppManager;
import com.elnovo.jjs.elnovo.utils.YxzRouterManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener;
import com.dasiku.yibeinuo.R;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.taltavel.app.adapter.YSwipeToDeleteCallback;
import com.taltavel.app.adapter.YxzBannerImageAdapter;
import com.taltavel.app.model.LoginManager;
import com.taltavel.app.model.YxzBannerData;
import com.taltavel.app.model.YxzBannerModel;
import com.taltavel.app.utils.PermissionUtils;
import com.taltavel.app.vc.analysis.DskAnalysisActivity;
import com.taltavel.app.vc.detail.DoctorDetailActivity;
import com.taltavel.app.widet.YTextBottomDialog;
import com.taltavel.app.widet.YxzContentDialog;
import com.taltavel.chankang.mmk.YCKMainActivity;
import com.taltavel.checkutils.ActivityStack;
import com.taltavel.checkutils.DateTimeUtil;
import com.taltavel.checkutils.DownloadUtil;
import com.taltavel.checkutils.FileUtils;
import com.taltavel.checkutils.UserInfoManager;
import com.taltavel.fhr.base.BaseAct;
import com.taltavel.fhr.checkAndPlay.LocalRecordListAct;
import com.taltavel.fhr.checkAndPlay.ScoreDetailAct;
import com.taltavel.fhr.debuger.BuyServiceAct;
import com.taltavel.fhr.debuger.ManUploaderAct;
import com.taltavel.model.BaseResponse;
import com.taltavel.model.MotherInfo;
import com.taltavel.model.MotherResponse;
import com.taltavel.model.RecordDetailResponse;
import com.taltavel.model.RemoteRecord;
import com.taltavel.model.RemoteRecordResponse;
import com.taltavel.net.AppConfig;
import com.taltavel.net.MineApiProvider;
import com.taltavel.widget.TipDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;

import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class MainRecordActivity extends BaseAct {
    /**
     * Static, so the last fetched profile outlives this instance and is read again by the next
     * onCreate; it stays null until fetchUserInfo first succeeds, and goBuy and refreshData treat
     * null as "no rental".
     */
    public static MotherInfo mMotherInfo;
    private Banner banner;
    RelativeLayout coordinatorLayout;
    private RefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * Created once by initAdapter over mRecordList itself, so later list edits only need notify
     * calls rather than a new adapter.
     */
    private YxzRemoteRecordAdapter mRecordAdapter = null;
    /**
     * Row positions from the adapter index straight into this list, so it must stay in step with
     * what is displayed.
     */
    private ArrayList<RemoteRecord> mRecordList = new ArrayList<>();
    /**
     * One-based page for fetchRecordList; 1 means the response replaces the list, any higher value
     * means it is appended.
     */
    private int page = 1;

    Activity mContext;
    boolean isCheck = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_record);
        coordinatorLayout = (RelativeLayout) findViewById(R.id.home_rl);

        ImmersionBar.with(this).
                statusBarColor(R.color.color_f5f5f5).
                init();
        setUpNavigationBar(findViewById(R.id.rlv_titleC));
        mContext = this;
        initUI();
        // The download directory must exist before downloadFileAndSkip writes into it or checks it
        // for cached files.
        FileUtils.makeRootDirectory(FileUtils.Download_Path);
        // Registering on the stack lets popAllActivityExceptOne in jumpUniApp close this screen
        // along with the others.
        ActivityStack.getActivityStack().pushActivity(this);
        banner = (Banner) findViewById(R.id.banner);
        // Draws the panel from whatever profile is already cached (null on a first launch shows
        // the no-rental state); onResume fetches a fresh one afterwards.
        refreshData(mMotherInfo);
    }

    /**
     * Hides the whole banner container when there are no items, so an empty carousel never takes
     * up space.
     */
    public void useBanner() {
        if (bannerItems.size() > 0) {
            findViewById(R.id.rl_banner).setVisibility(View.VISIBLE);
            banner.setAdapter(new YxzBannerImageAdapter(bannerItems));
        } else {
            findViewById(R.id.rl_banner).setVisibility(View.GONE);
        }
    }

    /**
     * Logs an analytics event, closes all stacked activities but one, and fires the stored web
     * callback held in PGPlugintest so the web layer takes over.
     */
    private void jumpUniApp() {
        YxzAppManager.onUmengUtil(getApplicationContext(), YUmengConifg.Event_fhr_buy, "续租");
        ActivityStack.getActivityStack().popAllActivityExceptOne();
        JSUtil.execCallback(PGPlugintest.currentWebview, PGPlugintest.currentMethodId, "categoryId", JSUtil.OK, false);
    }

    private void initUI() {
        // Of the three panel buttons, only the equity one leaves for the web layer
        // unconditionally; the other two pass through the rental checks in goBuy.
        findViewById(R.id.lv_equity_view).setOnClickListener(v -> {
            jumpUniApp();
        });
        findViewById(R.id.lv_view_buy).setOnClickListener(v -> {
            goBuy(1);
        });
        findViewById(R.id.lv_view_doctor).setOnClickListener(v -> {
            goBuy(2);
        });

        TextView navTitle = findViewById(R.id.tv_basetitle_cetener);
        navTitle.setText("提交记录");

        mRecyclerView = findViewById(R.id.recordList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        swipeRefreshLayout = findViewById(R.id.main_refresh);
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to page 1 makes initData clear the list before adding the response.
                page = 1;
                initData();
            }
        });
        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request; initData's onError steps it back so a
                // failed page is asked for again.
                page += 1;
                initData();
            }
        });

        //长按进入本地记录
        findViewById(R.id.lv_local_view).setOnLongClickListener(v -> {
            // Returning false leaves the long click unconsumed.
            jumpLocalAct();
            return false;
        });
        findViewById(R.id.record_msg_tip).setOnLongClickListener(v -> {
            jumpLocalAct();
            return false;
        });

        findViewById(R.id.customer_rl).setOnClickListener(v -> {
            lookCustomer();
        });

        // Either debug flag reveals the entry; openMMK checks the same flags again, so the
        // listener does nothing when both are off.
        if (AppConfig.isShowMMkDebug||AppConfig.isHasSkip) {
            findViewById(R.id.mmk_layout).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.mmk_layout).setOnClickListener(v -> {
            openMMK();
        });
        // The entry is hidden, but its handler deletes the download directory, which would make
        // downloadFileAndSkip fetch every record's files again.
        findViewById(R.id.ll_refresh).setVisibility(View.GONE);
        findViewById(R.id.ll_refresh).setOnClickListener(v -> {
            clearLocalCache();
        });
    }
    public void clearLocalCache(){
        FileUtils.deleteDirectory(FileUtils.Download_Path);
    }

    private void openMMK() {
        // The skip flag takes priority over the debug flag and opens one fixed record id as a
        // doctor-review request (type 2).
        if (AppConfig.isHasSkip) {
            queryRecordForId("545673",2);
        } else if (AppConfig.isShowMMkDebug) {
            Activity curActivity = MyActivityManager.getInstance().getCurrentActivity();
            Intent intent = new Intent(curActivity, YCKMainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Passes the directory and the two file names as separate extras, the creation time formatted
     * as a date-time string, and the duration converted to a string.
     */
    private void analysisInfo(RemoteRecord record, String fhrFileName, String audioFileName) {
        Activity curActivity = MyActivityManager.getInstance().getCurrentActivity();
        dismissProgressHUD();
        Intent intent = new Intent(this, DskAnalysisActivity.class);
        intent.putExtra("recordPath", FileUtils.Download_Path);
        intent.putExtra("audioPath", audioFileName);
        intent.putExtra("fhrPath", fhrFileName);
        intent.putExtra("recordMId", record.mid);
        intent.putExtra("id", record.id);
        intent.putExtra("checkTime", DateTimeUtil.getFormatCurrentTime(String.valueOf(record.createTime), "yyyy-MM-dd HH:mm:ss"));
        intent.putExtra("tmLong", "" + record.timeLong);
        startActivity(intent);
    }

    /**
     * A swipe only opens the delete confirmation; the row is removed from the list after the
     * server confirms the delete.
     */
    private void enableSwipeToDeleteAndUndo() {
        YSwipeToDeleteCallback swipeToDeleteCallback = new YSwipeToDeleteCallback(this) {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                // Position is read when the swipe finishes and is passed on as the index into
                // mRecordList.
                final int position = viewHolder.getAdapterPosition();
                delFhr(position);
            }
        };

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(
                swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(mRecyclerView);
    }


    /**
     * Public entry that goes through the same confirmation dialog as a swipe or long press.
     */
    public void removeItem(int position) {
        delFhr(position);
    }


    private void lookCustomer() {
        // Records an analytics event before the router opens the doctor list.
        YxzAppManager.onUmengUtil(this, YUmengConifg.Event_fhr_doctor, "胎监记录咨询医生");
        YxzRouterManager.getInstance().jumpDoctorList();
    }

    private void jumpLocalAct() {
        startActivity(new Intent(this, LocalRecordListAct.class));
    }

    private void jumpUpload() {
        startActivity(new Intent(this, ManUploaderAct.class));
    }

    /**
     * Type 1 opens the rental screen, type 2 the review-purchase screen, and any other value the
     * web layer, but only after the rental checks pass.
     */
    private void goBuy(int type) {
        // With no profile loaded yet, the rental prompt is shown and nothing else happens.
        if (mMotherInfo == null) {
            new YxzContentDialog(MainRecordActivity.this, view -> {
                jumpUniApp();
            })
                    .setContent("您当前还没有租赁设备,去租赁解锁更多权益")
                    .show(Gravity.BOTTOM);
            return;
        }
        // usableDay must be a numeric string here because Integer.parseInt is applied to it; for
        // example orderId set with "5" passes, while "0" or a null orderId shows the same rental
        // prompt as above.
        if (mMotherInfo.orderId == null || Integer.parseInt(mMotherInfo.usableDay) <= 0) {
            new YxzContentDialog(MainRecordActivity.this, view -> {
                jumpUniApp();
            })
                    .setContent("您当前还没有租赁设备,去租赁解锁更多权益")
                    .show(Gravity.BOTTOM);
        } else {
            if (type == 1) {
                Intent intent = new Intent(this, YxzRentActivity.class);
                startActivity(intent);
            } else if (type == 2) {
                // Only the review purchase records an analytics event before its screen opens.
                YxzAppManager.onUmengUtil(getApplicationContext(), YUmengConifg.Event_fhr_buy, "购买医生判读");

                //购买 医生判读
                startActivity(new Intent(this, BuyServiceAct.class));
            } else {
                jumpUniApp();
            }
        }
    }

    private void initAdapter() {
        // The first call builds the adapter and its listeners; later calls just redraw, since the
        // adapter already holds this same list.
        if (mRecordAdapter == null) {
            mRecordAdapter = new YxzRemoteRecordAdapter(R.layout.item_remote_list, mRecordList);
            mRecordAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                // No tap action for this view; it only reacts to the long press set below.
                if (view.getId() == R.id.lv_toco_view) {
                    // handled by the long click listener
                } else if (view.getId() == R.id.lv_top_btn_bg) {
                    // The top background and the AI button both go through openAi, which checks
                    // permissions first; the doctor button skips that check and goes straight to
                    // askType.
                    openAi(position);
                } else if (view.getId() == R.id.rv_ai_btn) {
                    openAi(position);
                } else if (view.getId() == R.id.rl_remark_btn) {
                    alertText(position);
                } else if (view.getId() == R.id.rl_doctor_btn) {
                    openRecord(position);
                }
            });
            mRecordAdapter.setOnItemChildLongClickListener(new OnItemChildLongClickListener() {
                @Override
                public boolean onItemChildLongClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                    // Only this child view starts a delete on long press.
                    if (view.getId() == R.id.lv_toco_view) {
                        Log.e("Long_lick", "onItemChildLongClick: ");
                        delFhr(position);
                    }

                    return false;
                }
            });
            mRecordAdapter.setOnItemClickListener((adapter, view, position) -> {
                Log.e("TAG", "initAdapter: ");
            });

            mRecyclerView.setAdapter(mRecordAdapter);
        } else {
            mRecordAdapter.notifyDataSetChanged();
        }
        // Re-applied on every call, so an empty list, including after a failed first page, shows
        // the empty-record layout.
        mRecordAdapter.setEmptyView(getView());

    }

    //删除胎监数据
    private void delFhr(int position) {

        // Record and position are captured now and used when the dialog is confirmed later.
        RemoteRecord mRecord = mRecordList.get(position);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("温馨提示");
        alertDialogBuilder.setMessage("您确定删除这条胎心监护数据吗？");
        alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                reqeustDelFhr(mRecord.id, position);
            }
        });
        alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Cancelling redraws the row, bringing back an item that was swiped aside.
                mRecordAdapter.notifyItemChanged(position);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    private void reqeustDelFhr(String id, int position) {
        // Network errors are ignored, so the row stays in the list when the request fails.
        MineApiProvider.getInstance().delFhr(Application.userToken(), id, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                if (baseResponse.isSuccess()) {
                    // The list may have shrunk since the dialog opened, for example after a
                    // refresh; the bounds check keeps remove() from throwing.
                    if (position < mRecordList.size()) {
                        mRecordList.remove(position);
                        mRecordAdapter.notifyItemRemoved(position);
                    }
                    Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, baseResponse.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private View getView() {
        View view = getLayoutInflater().inflate(R.layout.empty_record_view, null);
        return view;
    }

    private void alertText(int position) {
        // Kept in a field; the entered remark is handed to updateItem with the row position
        // captured here.
        textBottomDialog = new YTextBottomDialog(this, new YTextBottomDialog.YTextListener() {
            @Override
            public void onClickUpload(YTextBottomDialog dialog, String remark) {
                updateItem(position, remark);
            }
        });
        textBottomDialog.show();
    }

    YTextBottomDialog textBottomDialog;

    private void updateItem(int position, String remark) {
        RemoteRecord mItem = mRecordList.get(position);
        // The local record gets the new remark right away; the row is redrawn only when the server
        // reports success.
        mItem.remarks = remark;
        requestUploadRemark(position, mItem.id, remark);

    }

    private void requestUploadRemark(int position, String id, String remark) {
        MineApiProvider.getInstance().uploadRemark(Application.userToken(), id, remark,
                new Observer<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if (baseResponse.isSuccess()) {
                            // Redraws only this row so it shows the remark already stored in the
                            // list item.
                            mRecordAdapter.notifyItemChanged(position);
                        }
                    }
                });
    }


    private void initData() {
        // Requests whichever page the field holds at call time, so callers set page before
        // calling.
        MineApiProvider.getInstance().fetchRecordList(Application.userToken(), page, new Observer<RemoteRecordResponse>() {
            @Override
            public void onCompleted() {
                // With RxJava 1 observers, onCompleted follows a normal finish and onError a
                // failed one, so both dismiss the progress HUD.
                dismissProgressHUD();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressHUD();
                // The header or footer animation is closed according to which gesture began the
                // request, inferred from the page number.
                if (page == 1) {
                    swipeRefreshLayout.finishRefresh();
                } else {
                    swipeRefreshLayout.finishLoadMore();
                    // the page did not load: the next load-more asks for it again
                    page -= 1;
                }
            }

            @Override
            public void onNext(RemoteRecordResponse baseResponse) {

                if (page == 1) {
                    swipeRefreshLayout.finishRefresh();
                } else {
                    swipeRefreshLayout.finishLoadMore();
                }
                if (baseResponse.isSuccess()) {
                    // For example, a refresh while on page 3 sets page to 1, so the three loaded
                    // pages are cleared and replaced by the first page only.
                    if (page == 1) {
                        mRecordList.clear();
                    }
                    mRecordList.addAll(baseResponse.data.list);
                } else {
                    Toast.makeText(MainRecordActivity.this, baseResponse.msg, Toast.LENGTH_SHORT).show();
                }
                // Called on failure too, so the adapter and empty view are set up even when the
                // first request fails.
                initAdapter();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen reloads the profile and the first page, so changes made on
        // detail screens appear here.
        fetchUserInfo();
        page = 1;
        initData();
    }

    private void authPermission(int pos, int type) {
        // Storage permissions already held go straight to the action; otherwise the request path
        // depends on the OS level and the skip flag.
        if (!PermissionUtils.lacksPermissions(MainRecordActivity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            actionMethod(pos,type);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            if (AppConfig.skipPermissions) {
                methodAndroid(pos,type);
            } else {
                methodAndroidQ(pos,type);
            }
        } else {
            methodAndroid(pos,type);
        }
    }

    private void methodAndroidQ(int pos,int type) {
        // Asks for external storage read and write and the camera, all through XXPermissions.
        XXPermissions.with(this)
                .permission(Permission.READ_EXTERNAL_STORAGE)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .permission(Permission.CAMERA)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A partial grant does not proceed; it shows a toast and opens the system
                        // permission settings for the listed permissions.
                        if (!all) {
                            Toast.makeText(mContext, "获取部分权限成功，请手动授予权限", Toast.LENGTH_LONG).show();
                            XXPermissions.startPermissionActivity(mContext, permissions);
                            return;
                        }
                        actionMethod(pos,type);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Both branches show the same toast, and either way the settings screen is
                        // opened.
                        if (never) {
                            Toast.makeText(mContext, "被永久拒绝授权，请手动授予权限", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, "被永久拒绝授权，请手动授予权限", Toast.LENGTH_LONG).show();
                        }
                        XXPermissions.startPermissionActivity(mContext, permissions);
                    }
                });
    }

    private void methodAndroid(int pos,int type) {
        // Requests the same three permissions and handles the result the same way as
        // methodAndroidQ.
        XXPermissions.with(this)
                .permission(Permission.READ_EXTERNAL_STORAGE)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .permission(Permission.CAMERA)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (!all) {
                            Toast.makeText(mContext, "获取部分权限成功，请手动授予权限", Toast.LENGTH_LONG).show();
                            XXPermissions.startPermissionActivity(mContext, permissions);
                            return;
                        }
                        actionMethod(pos,type);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            Toast.makeText(mContext, "被永久拒绝授权，请手动授予权限", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, "被永久拒绝授权，请手动授予权限", Toast.LENGTH_LONG).show();
                        }
                        XXPermissions.startPermissionActivity(mContext, permissions);
                    }
                });
    }

    /**
     * Types 1 and 2 pass through to askType; any other value ends up as askType with type 1
     * through openAiAlert.
     */
    private void actionMethod(int pos,int type) {
        if (type == 1) {
            askType(pos,1);
        } else if (type == 2) {
            askType(pos,2);
        } else {
            openAiAlert(pos);
        }
    }

    private void openAi(int pos) {
        // Always type 1, so the AI actions reach askType only after permissions are granted.
        authPermission(pos,1);
    }

    private void openAiAlert(int pos) {
        askType(pos,1);
    }

    private void openRecord(int pos) {
        // Type 2 skips the permission check and goes straight to askType.
        askType(pos,2);
    }

    /**
     * Type 1 covers AI analysis and type 2 doctor review; other types do nothing here.
     */
    private void askType(int pos, int type) {
        RemoteRecord record = mRecordList.get(pos);
        if (type == 1) {
            // An AI status of 1 or 3 opens the record at once; any other value files an apply
            // request first.
            if (record.hasAiScore == 1 || record.hasAiScore == 3) {
                queryRecord(pos, type);
            } else {
                doAskApply(pos, type);
            }
        } else if (type == 2) {
            // Doctor status 1 opens the doctor view; status 3 opens the record as type 1; anything
            // else goes through the duration and quota checks.
            if (record.hasAsk == 1) {
                queryRecord(pos, type);
            } else if (record.hasAsk == 3) {
                queryRecord(pos,1);
            } else {
                openDoctorAlert(pos, type);
            }
        }
    }

    private void openDoctorAlert(int pos, int type) {
        RemoteRecord mRecord = mRecordList.get(pos);
        // Records shorter than 1200 duration units cannot be sent for review; for example 1199
        // only shows the notice, while 1200 moves on to the quota check.
        if (mRecord.timeLong < 1200f) {
            new YxzContentDialog(MainRecordActivity.this, view -> {
            }
            ).setContent("本次监护时长不足20分钟，不能发起医生判读，建议重新监护。").show(Gravity.BOTTOM);
        } else {
            authDoctorRecord(pos);
        }
    }

    private void authDoctorRecord(int pos) {
        // This local copy shadows the static field and is read from LoginManager, which
        // fetchUserInfo keeps in step.
        MotherInfo mMotherInfo = LoginManager.getInstance().mMotherInfo;
        int userNum = 0;
        // A missing count stays 0 and leads to the buy prompt; a non-numeric string would make
        // parseInt throw.
        if (mMotherInfo != null && mMotherInfo.usableCount != null) {
            userNum = Integer.parseInt(mMotherInfo.usableCount);
        }
        // A positive count confirms with the remaining number, for example "3" offers three left;
        // -1 means unlimited (refreshData shows it as such) and asks for plain confirmation; 0 or
        // other values offer the purchase screen.
        if (userNum > 0) {
            String mContent = "剩余医生判读"+userNum+"次，是否继续？";
            new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {
                doAskApply(pos, 2);
            }, view -> {
            }).setSureBtnText("确定").setCancelBtnText("取消").setContent(mContent).show(Gravity.BOTTOM);
        }else if (userNum==-1){
            String mContent = "是否发起医生判读？";
            new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {
                doAskApply(pos, 2);
            }, view -> {
            }).setSureBtnText("确定").setCancelBtnText("取消").setContent(mContent).show(Gravity.BOTTOM);
        }  else {
            String mContent = "当前医生判读剩余次数为0，需购买医生判读权益后才能发起。";
            new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {
                goBuy(2);
            }, view -> {
            }).setSureBtnText("去购买").setCancelBtnText("取消").setContent(mContent).show(Gravity.BOTTOM);
        }
    }

    //点击后发起抽检申请，或者医生申请
    private void doAskApply(int pos, int type) {
        String aiTag, askTag;
        // Builds the two flags sent to doAskBody: type 1 gives ai "2" and ask "1", type 2 gives
        // ask "2" and ai "1", type 3 sets both to "1", and any other value sets both to "2".
        if (type == 1) {
            aiTag = "2";
            askTag = "1";
        } else if (type == 2) {
            askTag = "2";
            aiTag = "1";
        } else {
            if (type == 3) {
                askTag = "1";
            } else {
                askTag = "2";
            }
            aiTag = askTag;
        }
        showProgressHUD(this, "");
        MineApiProvider.getInstance().doAskBody(Application.userToken(), mRecordList.get(pos).id,
                aiTag, askTag, new Observer<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        dismissProgressHUD();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showNetworkError();
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if (baseResponse.isSuccess()) {
                            // After a successful apply, the record is opened through the same
                            // detail query used for records that were already processed.
                            jumpDoAskInfo(pos,type);
                        } else {
                            Toast.makeText(MainRecordActivity.this, baseResponse.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void jumpDoAskInfo(int pos,int type){
        queryRecord(pos, type);
    }
    private void queryRecord(int position, int type) {
        // Resolves the row to its record id so the detail query does not depend on the list any
        // further.
        queryRecordForId(mRecordList.get(position).id, type);
    }

    private void queryRecordForId(String id, int type) {
        // Failures are silent here; only a response flagged unsuccessful shows its message.
        MineApiProvider.getInstance().fetchRecordInfo(Application.userToken(), id, false, new Observer<RecordDetailResponse>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(RecordDetailResponse baseResponse) {
                if (baseResponse.isSuccess()) {
                    // The detail response, not the list row, supplies the file paths and status
                    // fields used from here on.
                    downloadFileAndSkip(baseResponse.data, type);
                } else {
                    Toast.makeText(MainRecordActivity.this, baseResponse.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void downloadFileAndSkip(RemoteRecord remoteRecord, int type) {
        showProgressHUD(this, "数据加载中...");
        // Only the audio path is checked for an absolute URL; when it is relative, both paths are
        // rebuilt on the fixed host.
        if (!remoteRecord.audioPath.startsWith("http")) {
            // A leading slash is dropped before joining, so "/a/b.wav" and "a/b.wav" give the same
            // URL.
            if (remoteRecord.audioPath.startsWith("/")) {
                remoteRecord.audioPath = "https://md.records.example/" + remoteRecord.audioPath.substring(1);
            } else {
                remoteRecord.audioPath = "https://md.records.example/" + remoteRecord.audioPath;
            }
            if (remoteRecord.fhrPath.startsWith("/")) {
                remoteRecord.fhrPath = "https://md.records.example/" + remoteRecord.fhrPath.substring(1);
            } else {
                remoteRecord.fhrPath = "https://md.records.example/" + remoteRecord.fhrPath;
            }
        }

        // Query strings are cut off before the file name is taken, so the local name does not
        // include any URL parameters.
        String audioFileName = FileUtils.getFileNameFromPath(remoteRecord.audioPath.split("\\?")[0]);
        String fhrFileName = FileUtils.getFileNameFromPath(remoteRecord.fhrPath.split("\\?")[0]);
        String recordPath = FileUtils.Download_Path;
        File recordDir = new File(recordPath);
        File fhrFile = new File(recordPath, fhrFileName);
        File audioFile = new File(recordPath, audioFileName);
        // When both files are already in the download directory, no download runs and the screen
        // opens straight away.
        if (FileUtils.isLocalFile(fhrFile) && FileUtils.isLocalFile(audioFile)) {
            uploadLog("本地已经下载过文件");
            dismissProgressHUD();
            if (type == 1) {//胎心 分析
                doAISkip(remoteRecord, fhrFileName, audioFileName);
            } else if (type == 2) {
                // Type 2 marks the record with "200" so doSkip picks the analysis screen when the
                // version flag is on.
                remoteRecord.replyVersion = "200";
                doSkip(remoteRecord, fhrFileName, audioFileName);
            } else {
                doSkip(remoteRecord, fhrFileName, audioFileName);
            }
        } else {
            // The FHR file is downloaded first and the audio file only after it succeeds; if
            // either fails, a log line is sent, the HUD is closed and no screen opens.
            DownloadUtil.get().download(remoteRecord.fhrPath, FileUtils.Download_Path, fhrFileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    DownloadUtil.get().download(remoteRecord.audioPath, FileUtils.Download_Path, audioFileName, new DownloadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(File files) {
                            uploadLog("胎心音下载成功");
                            dismissProgressHUD();
                            if (type == 1) {//胎心 分析
                                doAISkip(remoteRecord, fhrFileName, audioFileName);
                            } else if (type == 2) {
                                remoteRecord.replyVersion = "200";
                                doSkip(remoteRecord, fhrFileName, audioFileName);
                            } else {
                                doSkip(remoteRecord, fhrFileName, audioFileName);
                            }
                        }

                        @Override
                        public void onDownloading(int progress) {
                        }

                        @Override
                        public void onDownloadFailed(Exception e) {
                            uploadLog("胎心音下载失败:" + remoteRecord.id);
                            dismissProgressHUD();
                        }
                    });
                }

                @Override
                public void onDownloading(int progress) {
                    Log.d("DownloadUtil", "" + progress);
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    uploadLog("胎心文件下载失败:" + remoteRecord.id);
                    dismissProgressHUD();
                }
            });
        }
    }

    /**
     * This screen gets the directory, both file names, the id and the duration, but not the mid or
     * check time.
     */
    private void doAISkip(RemoteRecord remoteRecord, String fhrFileName, String audioFileName) {
        dismissProgressHUD();
        Intent intent = new Intent(this, DoctorDetailActivity.class);
        intent.putExtra("recordPath", FileUtils.Download_Path);
        intent.putExtra("audioPath", audioFileName);
        intent.putExtra("fhrPath", fhrFileName);
        intent.putExtra("id", remoteRecord.id);
        intent.putExtra("tmLong", "" + remoteRecord.timeLong);
        startActivity(intent);
    }

    private void doSkip(RemoteRecord remoteRecord, String fhrFileName, String audioFileName) {
        dismissProgressHUD();
        // Both the "200" reply marker and AppConfig.isFhrVersion are needed for the analysis
        // screen; otherwise the score screen gets the same extras.
        if (remoteRecord.replyVersion != null && remoteRecord.replyVersion.equals("200") && AppConfig.isFhrVersion) {
            analysisInfo(remoteRecord, fhrFileName, audioFileName);
        } else {
            Intent intent = new Intent(this, ScoreDetailAct.class);
            intent.putExtra("recordPath", FileUtils.Download_Path);
            intent.putExtra("audioPath", audioFileName);
            intent.putExtra("fhrPath", fhrFileName);
            intent.putExtra("recordMId", remoteRecord.mid);
            intent.putExtra("id", remoteRecord.id);
            intent.putExtra("checkTime", DateTimeUtil.getFormatCurrentTime(String.valueOf(remoteRecord.createTime), "yyyy-MM-dd HH:mm:ss"));
            intent.putExtra("tmLong", "" + remoteRecord.timeLong);
            startActivity(intent);
        }
    }

    private void fetchUserInfo() {
        // On success the profile is written to preferences, LoginManager, the static field and the
        // Application singleton, so each reader sees the same value.
        MineApiProvider.getInstance().fetchMotherInfo(
                Application.userToken(), new Observer<MotherResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(MotherResponse motherInfo) {
                        if (motherInfo.isSuccess()) {
                            // gravidaVo can be null here, which refreshData then draws as the
                            // no-rental state.
                            UserInfoManager.saveMotherInfo(MainRecordActivity.this, motherInfo.data.gravidaVo);
                            LoginManager.getInstance().motherInfo = motherInfo;
                            mMotherInfo = motherInfo.data.gravidaVo;
                            LoginManager.getInstance().mMotherInfo = mMotherInfo;
                            Application.getInstance().mMotherInfo = motherInfo.data.gravidaVo;
                            Application.getInstance().mLoginUser = motherInfo.loginUser;
                            // The user id is only set when a login user came back; otherwise the
                            // earlier id is kept.
                            if (motherInfo.loginUser != null) {
                                Application.mUserId = motherInfo.loginUser.id;
                            }
                        } else {
                            Toast.makeText(MainRecordActivity.this, motherInfo.msg, Toast.LENGTH_SHORT).show();
                        }
                        // Runs whether or not the request succeeded, so a failure redraws the
                        // panel from the profile that was already cached.
                        refreshData(mMotherInfo);
                    }
                });
    }

    private void reqestCheck() {
        MineApiProvider.getInstance().fetchCanScan(Application.userToken(), new Observer<BaseResponse>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                // Stores whether the scan check succeeded, then redraws the panel.
                isCheck = baseResponse.isSuccess();
                refreshData(mMotherInfo);
            }
        });
    }
    public void refreshData(MotherInfo motherInfo){
        // A null profile shows the rental prompts and returns early, since the counters below need
        // its fields.
        if (motherInfo == null) {
            findViewById(R.id.lv_equity_view_no).setVisibility(View.VISIBLE);
            findViewById(R.id.lv_equity_top).setVisibility(View.VISIBLE);
            findViewById(R.id.lv_mather_info).setVisibility(View.GONE);
            return;
        } else {
            // No order id means the same prompts as having no profile, but the counters are still
            // filled in below.
            if (motherInfo.orderId==null){
                findViewById(R.id.lv_equity_view_no).setVisibility(View.VISIBLE);
                findViewById(R.id.lv_equity_top).setVisibility(View.VISIBLE);
                findViewById(R.id.lv_mather_info).setVisibility(View.GONE);
            }else {
                // usableDay must be numeric; at zero or fewer the prompts stay and the buy button
                // uses the disabled background, at one or more they hide and it is enabled.
                if (Integer.parseInt(motherInfo.usableDay) <= 0) {
                    findViewById(R.id.lv_equity_view_no).setVisibility(View.VISIBLE);
                    findViewById(R.id.lv_equity_top).setVisibility(View.VISIBLE);
                    findViewById(R.id.lv_view_buy).setBackgroundResource(R.drawable.bg_equity_btn_disable);
                } else {
                    findViewById(R.id.lv_view_buy).setBackgroundResource(R.drawable.bg_equity_btn);
                    findViewById(R.id.lv_equity_view_no).setVisibility(View.GONE);
                    findViewById(R.id.lv_equity_top).setVisibility(View.GONE);
                }
                findViewById(R.id.lv_mather_info).setVisibility(View.VISIBLE);
            }
        }
        // "-1" is the unlimited marker also used by authDoctorRecord; other values are shown as
        // they are, while the AI total is always shown as unlimited.
        String userCount = "-1".equals(motherInfo.usableCount) ? "不限" : "" + motherInfo.usableCount;
        ((TextView) findViewById(R.id.tv_total_day)).setText(motherInfo.usableDay);
        ((TextView) findViewById(R.id.tv_total_ai)).setText("不限");
        ((TextView) findViewById(R.id.tv_total_cout)).setText(userCount);
    }

    /**
     * Replaced as a whole by the banner response, never merged.
     */
    private ArrayList<YxzBannerModel> bannerItems = new ArrayList<>();

    private void reqesutBanner() {
        MineApiProvider.getInstance().getAdList(Application.userToken(), "", new Observer<YxzBannerData>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(YxzBannerData item) {
                if (item.isSuccess()) {
                    bannerItems = item.data;
                }
                // Runs even when the response is unsuccessful, so the existing item list decides
                // whether the banner shows.
                useBanner();
            }
        });
    }

    /**
     * Sends a one-line log to the server and ignores both the result and any error.
     */
    private void uploadLog(String logInfo) {
        MineApiProvider.getInstance().upLoadLog(logInfo,
                new Observer<BaseResponse>() {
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
}
