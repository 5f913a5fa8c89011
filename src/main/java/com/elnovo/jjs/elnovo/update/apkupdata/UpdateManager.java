/*
 * Asks the server for the latest version and drives the update dialog and the APK download. The
 * three check methods send the same updateApp request. When isSelectUpdata is true, the dialog has
 * a cancel button that also stops the download; otherwise the cancel text is empty. Confirming
 * creates one ApkDownloadUtils for this singleton and starts the download. Later confirms reuse it
 * and act on downloadStutas: install after success, download again after failure, or show a toast
 * while running. The static hasShowAlter flag keeps a second dialog from opening over the first.
 */
package com.elnovo.jjs.elnovo.update.apkupdata;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.elnovo.jjs.elnovo.Application;
import com.elnovo.jjs.elnovo.update.DialogTaskManager;
import com.elnovo.jjs.elnovo.update.UpdateDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.taltavel.net.MineApiProvider;

import java.util.List;

import rx.Observer;

public class UpdateManager {

    /**
     * volatile together with the double check in getInstance means no thread ever sees a
     * half-built instance.
     */
    private static volatile UpdateManager instance;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Bound to the main looper, so dialogs are built on the UI thread whatever thread onNext runs
     * on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when a dialog is shown and cleared on confirm or cancel. It is checked both before
     * posting and inside the posted task, because two results can pass the first check before
     * either dialog is shown.
     */
    private static boolean hasShowAlter;
    /**
     * Stays null until the first confirm. Once set, downloadManagerAPk switches from starting a
     * download to acting on the last known status.
     */
    private ApkDownloadUtils apkDownloadUtils = null;

    /**
     * Sends the update request directly, without the install-permission step, and shows no toast
     * when the app is already current.
     */
    public void checkUpdate(FragmentActivity context) {
        updateAppAuth(context); // 检查版本升级
    }

    /**
     * 检查版本更新
     */
    public void checkUpdateAndAuth(FragmentActivity context) {
        MineApiProvider.getInstance().updateApp(new Observer<VersionModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(VersionModel updateModel) {
                // isSelectUpdata picks the dialog variant: true adds a cancel button that also
                // stops a running download, false leaves the cancel text empty.
                if (updateModel.data.isCanUpdata()) {
                    if (updateModel.data.isSelectUpdata()) {
                        showConfirmDialog(context, updateModel.data);
                    } else {
                        showAlertDialog(context, updateModel.data);
                    }
                } else {
                    DialogTaskManager.handleOpenShow(true);
                    Toast.makeText(context, "已经是最新版本", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 申请更新应用安装权限
     */
    public void checkUpdateAuth(FragmentActivity context) {
        XXPermissions.with(context)
                // 申请安装包权限
                .permission(Permission.REQUEST_INSTALL_PACKAGES)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (!all) {
                            XXPermissions.startPermissionActivity(context, permissions);
                            return;
                        }
                        updateAppRequest(context);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(context, permissions);
                        } else {
                            XXPermissions.startPermissionActivity(context, permissions);
                        }
                    }
                });
    }


    private void updateAppRequest(FragmentActivity context) {
        MineApiProvider.getInstance().updateApp(new Observer<VersionModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(VersionModel updateModel) {
                if (updateModel.data.isCanUpdata()) {
                    if (updateModel.data.isSelectUpdata()) {
                        showConfirmDialog(context, updateModel.data);
                    } else {
                        showAlertDialog(context, updateModel.data);
                    }
                } else {
                    DialogTaskManager.handleOpenShow(true);
                    Toast.makeText(context, "已经是最新版本", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * 自动检测更新
     */
    private void updateAppAuth(FragmentActivity context) {
        MineApiProvider.getInstance().updateApp(new Observer<VersionModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(VersionModel updateModel) {
                if (updateModel.data.isCanUpdata()) {
                    if (updateModel.data.isSelectUpdata()) {
                        showConfirmDialog(context, updateModel.data);
                    } else {
                        showAlertDialog(context, updateModel.data);
                    }
                } else {
                    DialogTaskManager.handleOpenShow(true);
                }

            }
        });
    }

    /**
     * Holds the most recent dialog, and the download callbacks update whichever dialog this points
     * to when they fire.
     */
    UpdateDialog downLoadDialog;
    /**
     * Holds DownloadManager status codes. Its initial 0 matches none of the branches in
     * downloadManagerAPk.
     */
    private int downloadStutas = 0;

    private void showAlertDialog(FragmentActivity context, VersionResponse updateModel) {
        // The server marks line breaks with the two characters "/n", so "a/nb" is shown on two
        // lines. The text is changed on the passed object even when the next line returns early.
        updateModel.versionDesc = updateModel.versionDesc.replace("/n", "\n");
        // Skips posting when a dialog is already up; the posted task repeats the check on the main
        // thread.
        if (UpdateManager.hasShowAlter) return;
        mHandler.post(() -> {
            if (!UpdateManager.hasShowAlter) {
                downLoadDialog = new UpdateDialog(context, new UpdateDialog.OnUpdateListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        downloadManagerAPk(context, updateModel.downloadUrl);
                        // Cleared so a later check can open a dialog again.
                        UpdateManager.hasShowAlter = false;
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        UpdateManager.hasShowAlter = false;
                    }
                }).setTitle("版本更新").setMessage(updateModel.versionDesc).setConfirm("现在更新").setCancel("");
                downLoadDialog.show();
                UpdateManager.hasShowAlter = true;
            }
        });
    }

    private void showConfirmDialog(FragmentActivity context, VersionResponse updateModel) {
        updateModel.versionDesc = updateModel.versionDesc.replace("/n", "\n");
        if (UpdateManager.hasShowAlter) return;
        mHandler.post(() -> {
            if (!UpdateManager.hasShowAlter) {
                downLoadDialog = new UpdateDialog(context, new UpdateDialog.OnUpdateListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        downloadManagerAPk(context, updateModel.downloadUrl);
                        UpdateManager.hasShowAlter = false;
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        UpdateManager.hasShowAlter = false;
                        // stopDownload also unregisters the completion receiver, so no status
                        // callback arrives for the removed download.
                        if (apkDownloadUtils != null) {
                            apkDownloadUtils.stopDownload();
                            // the download is removed: the next confirm starts it again
                            downloadStutas = DownloadManager.STATUS_FAILED;
                        }

                    }
                }).setTitle("版本更新").setMessage(updateModel.versionDesc).setConfirm("现在更新").setCancel("下次再说 ");
                downLoadDialog.show();
                UpdateManager.hasShowAlter = true;
            }
        });
    }


    private void showToast(String msg) {
        Toast.makeText(Application.mContext, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * The first call builds the download helper bound to this Activity and a listener that writes
     * downloadStutas and updates downLoadDialog. Later calls branch on that status: after success
     * they install the existing file, after failure they queue a new file, and while running they
     * show a toast. When the status is pending or paused, they do nothing.
     */
    public void downloadManagerAPk(Activity context, String url) {
        if (apkDownloadUtils == null) {
            apkDownloadUtils = new ApkDownloadUtils(context, new ApkDownloadUtils.DownloadManagerStatusListenner() {
                @Override
                public void statusFailed() {
                    downloadStutas = DownloadManager.STATUS_FAILED;
                    // Puts the dialog into its re-download state; the next confirm then takes the
                    // STATUS_FAILED branch below.
                    downLoadDialog.setReDownload();
                }

                @Override
                public void statusPause() {
                    downloadStutas = DownloadManager.STATUS_PAUSED;
                }

                @Override
                public void statusPending() {
                    downloadStutas = DownloadManager.STATUS_PENDING;
                }

                @Override
                public void statusRunning() {
                }

                @Override
                public void statusSuccess() {
                    downloadStutas = DownloadManager.STATUS_SUCCESSFUL;
                    downLoadDialog.setDownloaded();
                }
            });
            // Status is only read when a completion broadcast arrives, so setting RUNNING here is
            // what sends a repeat confirm during the download to the toast branch.
            downLoadDialog.setDownloading();
            downloadStutas = DownloadManager.STATUS_RUNNING;
            apkDownloadUtils.downloadAPK(url, "医贝诺版本更新", "文件下载中...");
        } else {
            if (downloadStutas == DownloadManager.STATUS_SUCCESSFUL) {
                // Runs the permission request and installer again on the file already downloaded,
                // without starting a new download.
                apkDownloadUtils.installAPK();
            } else if (downloadStutas == DownloadManager.STATUS_FAILED) {
                downLoadDialog.setDownloading();
                apkDownloadUtils.downloadAPK(url, "医贝诺版本更新", "文件下载中...");
            } else if (downloadStutas == DownloadManager.STATUS_RUNNING) {
                showToast("可到通知栏查看下载进度");
            }
        }
    }

}
