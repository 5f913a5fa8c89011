/*
 * Downloads an APK through the system DownloadManager and installs it when the download ends.
 * downloadAPK removes any download whose id was saved earlier, queues a new one into the app's
 * external downloads folder, saves the new id and registers a completion receiver. When the
 * completion broadcast arrives, checkStatus reads that download's status and reports it to the
 * listener. On success it requests the install-packages permission and then launches the
 * installer. The saved id is reset to -1 after success or failure, so the next call does not
 * remove a finished entry.
 */
package com.elnovo.jjs.elnovo.update.apkupdata;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.elnovo.jjs.elnovo.utils.UserInfoSpUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.List;

public class ApkDownloadUtils {
    private DownloadManagerStatusListenner mlistenner;
    private Context mContext;
    private DownloadManager downloadManager;
    //文件名称
    private String name;
    /**
     * Path of the latest destination file. installApkAuth reads it, so an install only works after
     * downloadAPK has run on this same instance.
     */
    private String pathstr;
    //下载链接
    private String murl;
    //下载项的ID
    private long downloadId;
    private int stutas = 0;
    /**
     * Keeps registration to one at a time. Unregistering a receiver that is not registered throws
     * IllegalArgumentException, so every unregister goes through this flag.
     */
    private boolean receiverRegistered;

    public ApkDownloadUtils(Context context, DownloadManagerStatusListenner listenner) {
        mContext = context;
        mlistenner = listenner;
    }

    /**
     * 开启下载任务
     */
    public void downloadAPK(String downloadUrl, String title, String description) {
        //先获取本地保存全局参数
        downloadId = UserInfoSpUtils.getInstance().getDownLoadId();
        // A millisecond timestamp gives each call a new file name, so a new download never
        // overwrites an earlier file.
        name = System.currentTimeMillis() + ".apk";
        murl = downloadUrl;
        //创建下载任务
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(murl));
        request.setAllowedOverRoaming(false);//漫游网络是否可以下载

//在通知栏中显示，默认就是显示的
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(title);
        request.setDescription(description);
        request.setVisibleInDownloadsUi(true);

        //设置文件存放目录
        File destFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        request.setDestinationUri(Uri.fromFile(destFile));

        pathstr = destFile.getAbsolutePath();

//获取下载管理器
        try {
            if (downloadManager == null) {
                downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            }
            // Removing the saved id cancels a download left from an earlier run, or deletes its
            // file if it had finished.
            if (downloadId!=-1) {
                //移除(取消)该条下载
                downloadManager.remove(downloadId);
            }
            if (downloadManager != null) {
                //将下载请求排队到下载管理器中
                downloadId = downloadManager.enqueue(request);
                UserInfoSpUtils.getInstance().setDownloadId(downloadId);
            }
        } catch (Exception e) {
            Log.d("Logger", "开启下载管理器异常" + e.getMessage());
            enableDownloadManager(mContext);
            //开启下载管理器
        }
//注册广播接收者，监听下载状态
        if (!receiverRegistered) {
            mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            receiverRegistered = true;
        }

    }

    /**
     * 更新下载状态
     */
    private void checkStatus() {
        // Queries only the row for downloadId. If no row exists, for example after it was removed,
        // nothing is reported and only the cursor is closed.
        DownloadManager.Query query = new DownloadManager.Query();
//通过下载的id查找
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            stutas = status;
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    mlistenner.statusPause();
                    break;
                case DownloadManager.STATUS_FAILED:
                    mlistenner.statusFailed();
                    // Clearing the saved id keeps the next downloadAPK from removing this entry.
                    // Unregistering stops further broadcasts until the next download starts.
                    UserInfoSpUtils.getInstance().setDownloadId(-1l);
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    unregisterReceiver();
                    break;
                case DownloadManager.STATUS_PENDING:
                    mlistenner.statusPending();
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    mlistenner.statusSuccess();
                    //下载成功后移除本地的下载项
                    UserInfoSpUtils.getInstance().setDownloadId(-1l);
                    // installAPK only starts the permission request; the installer itself opens
                    // later from the permission callback.
                    installAPK();
                    unregisterReceiver();
                    break;
                case DownloadManager.STATUS_RUNNING:
                    mlistenner.statusRunning();
                    break;
            }
        }
        cursor.close();
    }

    private void unregisterReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            mContext.unregisterReceiver(receiver);
        }
    }

    /**
     * The same receiver instance is used for every register and unregister call, which Android
     * requires in order to match them.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
        }
    };

    /**
     * 执行安装操作
     */

    public void installAPK() {
        // Goes through the permission request first. installApkAuth is the step that actually
        // opens the installer.
        checkUpdateAuth(mContext);
    }

    public void installApkAuth() {
        // Makes the file readable by everyone and writable by the owner only before it is handed
        // to the installer.
        setPermission(pathstr);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File apkFile = new File(pathstr);

            Uri uri = FileProvider.getUriForFile(mContext, "com.elnovo.yixiaozu.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(pathstr)), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
    }

    private void setPermission(String absolutePath) {
        File file = new File(absolutePath);
        file.setReadable(true, false);
        // First removes write access for everyone, then restores it for the owner alone.
        file.setWritable(false, false);
        file.setWritable(true, true);
    }

    /**
     * 停止下载
     */
    public void stopDownload() {
        // remove cancels the download and deletes any partial file. Unregistering afterwards means
        // no status callback arrives for it.
        if (downloadManager != null && downloadId != -1) {
            downloadManager.remove(downloadId);
        }
        unregisterReceiver();
    }

    /**
     * 监听状态修改
     */
    public interface DownloadManagerStatusListenner {
        void statusPause();

        void statusFailed();

        void statusPending();

        void statusRunning();

        void statusSuccess();
    }

    /**
     * 判断下载状态是否正在下载
     */
    public static boolean isDownloading(int stutas) {
        switch (stutas) {
            case DownloadManager.STATUS_PAUSED:
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                return true;
            case DownloadManager.STATUS_SUCCESSFUL:
            case DownloadManager.STATUS_FAILED:
            default:
                return false;
        }
    }

    /**
     * Opens the app details page of the downloads provider package. If no activity handles that,
     * it falls back to the full list of applications.
     */
    public static void enableDownloadManager(Context context) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:com.android.providers.downloads"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    /**
     * 申请更新应用安装权限
     */
    public void checkUpdateAuth(Context context) {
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
                        installApkAuth();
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

}
