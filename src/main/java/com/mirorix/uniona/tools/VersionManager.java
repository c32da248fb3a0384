/*
 * Offers an optional or a forced update dialog, and confirming either one downloads an APK through
 * the system DownloadManager. download registers CompleteReceiver before it enqueues the request,
 * and saves the manager and download id in fields that the receiver reads later. When the
 * completion broadcast arrives, the receiver unregisters itself and opens the downloaded file with
 * the package installer if it exists. Two static helpers read the installed app's version name and
 * version code from PackageManager.
 */
package com.mirorix.uniona.tools;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.Toast;

import com.mirorix.uniona.R;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.view.CustomDialog;

import java.io.File;

/**
 * 版本检测
 */

public class VersionManager {
    /**
     * Used for dialogs, toasts, receiver registration and the download system service.
     */
    private Context context;
    /**
     * The id returned by enqueue, which the receiver uses to find the downloaded file's Uri.
     */
    private long downloadId;
    private CompleteReceiver receiver;//下载接收者
    private DownloadManager manager;//下载管理

    public VersionManager(Context context) {
        this.context = context;
    }

    /*
     *版本更新对话框
     */
    public void showUpdateDialog(final String url, final String versionName, String updateInfo) {
        // The dialog is not cancelable, so Back or an outside tap cannot dismiss it and only its
        // buttons close it.
        final CustomDialog dialog = new CustomDialog(context, R.style.mystyle);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.alpha = 0.9f; // 透明度
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.show();
        // The content reads the version and the details on two lines. Confirm starts the download
        // before dismissing, while cancel only dismisses.
        dialog.setTitleText("版本更新").setContent("版本：" + versionName + "\n详情：" + updateInfo).setConfirmButtonText("立即更新").setCancelButtonText("以后再说").setOnButtonClickListener(new CustomDialog.onButtonClickListener() {

            @Override
            public void onConfirmButtonClick() {
                download(url, versionName);
                dialog.dismiss();
            }

            @Override
            public void onCancelButtonClick() {
                dialog.dismiss();
            }
        });
    }

    /*
     *版本更新强制对话框
     */
    public void showMustUpdateDialog(final String url, final String versionName, String updateInfo) {
        final CustomDialog dialog = new CustomDialog(context, R.style.mystyle);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.alpha = 0.9f; // 透明度
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.show();
        // This dialog sets no cancel button text, unlike showUpdateDialog, though its listener
        // still dismisses on a cancel click.
        dialog.setTitleText("版本更新").setContent("版本：" + versionName + "\n详情：" + updateInfo).setConfirmButtonText("立即更新").setOnButtonClickListener(new CustomDialog.onButtonClickListener() {
            @Override
            public void onConfirmButtonClick() {
                download(url, versionName);
                dialog.dismiss();
            }

            @Override
            public void onCancelButtonClick() {
                dialog.dismiss();
            }
        });
    }


    /**
     * 后台下载
     *
     * @param apkUrl
     * @param versionName
     */
    private void download(String apkUrl, String versionName) {

        T.showShort(context, "App正在后台下载，下拉通知栏可查看下载进度哦");
        receiver = new CompleteReceiver();
        // The receiver is registered before the request is enqueued, so a completion broadcast
        // cannot be missed.
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        makeFolder();
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file goes to the app-specific external files directory. For example, version 1.2.0
        // is saved as Uniona_1.2.0.apk in the subfolder named "5243dian".
        request.setDestinationInExternalFilesDir(context, "5243dian", "Uniona_" + versionName + ".apk");
        try {
            downloadId = manager.enqueue(request);
        } catch (Exception e) {
            // If enqueue throws, the receiver is removed again, so it is not left registered with
            // no download pending.
            context.unregisterReceiver(receiver);
            T.showShort(context, "下载失败!");
        }
    }


    /**
     * 下载添加监听
     */
    class CompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters on the first completion broadcast it gets.
            // getUriForDownloadedFile returns null unless this download id finished successfully.
            context.unregisterReceiver(receiver);
            if (manager.getUriForDownloadedFile(downloadId) != null) {
                Toast.makeText(context, "下载完成!", Toast.LENGTH_LONG).show();
                Intent mIntent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is required to start an activity from a non-Activity context. The read
                // grant lets the installer open the download's content Uri.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mIntent.setDataAndType(manager.getUriForDownloadedFile(downloadId), "application/vnd.android.package-archive");
                try {
                    // If no activity can handle the install intent, the exception is caught and
                    // nothing more happens.
                    context.startActivity(mIntent);
                } catch (RuntimeException e) {
                }
            } else {
                Toast.makeText(context, "下载失败!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 新建文件夹
     *
     * @return 是否新建成功
     */
    private boolean makeFolder() {

        // A relative path, so it is resolved against the process's working directory. The method
        // returns true if a directory already exists there, and otherwise the result of mkdirs.
        File folder = new File("5243dian");

        if (folder.exists() && folder.isDirectory()) {
            return true;
        }

        return folder.mkdirs();
    }

    /**
     * 获取版本号
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Looks up this app's own package with flags 0 and returns its versionName.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }


    /**
     * 获取版本码
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // Same lookup as getVersionName, but returns the integer versionCode.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionCode;
    }
}
