/*
 * Checks for a newer app version when started on wifi, downloads it and announces the downloaded
 * file. onCreate prepares the package info, Gson, connectivity manager and download manager. Each
 * onStartCommand re-reads the active network and, only on wifi, posts a version request whose
 * result arrives on NewVersionHandler. The handler parses the reply and, if the server's version
 * exceeds the installed versionCode, queues a download. On finish, the download listener compares
 * the APK's package name and signatures with the installed app before broadcasting the file path
 * within the app.
 */
package net.fennotra.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.listener.DownloadListener;

import net.fennotra.request.VersionUpdateRequest;
import net.fennotra.utils.BaseHttpUtil;

import java.util.Arrays;

/**
 * 简介
 * 这个类服务主要是检查新版本，如果当前网络是wifi，则下载新版本并在下载完成后发送广播
 */

public class DownloadService extends Service {


    private NetworkInfo networkInfo;//用于获取当前网络
    private ConnectivityManager connectivityManager;
    private PackageManager packageManager;
    private PackageInfo packageInfo;
    private Gson gson;
    private DownloadManager downloadManager;
    private NewVersionHandler mHandler;

    public DownloadService() {
    }

    @Override
    public void onCreate() {
        //初始化相关数据
        initData();
        super.onCreate();
    }

    private void initData() {
        // Created in onCreate on the service's main thread, so the Handler binds to that looper
        // and the reply handling and toasts run there.
        mHandler = new NewVersionHandler();
        packageManager = getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        gson = new Gson();

        //获取当前网络，判断是否是wifi
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Network state is read here and again on every start, so each start sees a switch to or
        // from wifi.
        networkInfo = connectivityManager.getActiveNetworkInfo();
        downloadManager = com.lzy.okserver.download.DownloadService.getDownloadManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        networkInfo = connectivityManager.getActiveNetworkInfo();
        //没有网络时networkInfo为null
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {//当前是wifi,则检验版本更新
            // On any other network type, or with no network, the check is skipped until the next
            // start.
            checkNewVersion();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void checkNewVersion() {//检查新版本信息
        String url = "/index/version.action";
        // The handler is passed in so the server reply comes back as a Message to
        // NewVersionHandler rather than as a return value.
        BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler, url);
        baseHttpUtil.postJson(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    //校验下载的安装包与当前应用包名和签名一致
    private boolean hasSameSignature(String apkPath) {
        try {
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // An unparseable APK (null info), an APK without signatures, or an installed package
            // without signature data all count as a mismatch.
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo.signatures == null) {
                return false;
            }
            // Arrays.equals compares the signature arrays element by element, so count and order
            // must both match, and the package name must equal this app's.
            return getPackageName().equals(archiveInfo.packageName)
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package cannot be found, the check also fails.
            return false;
        }
    }

    class NewVersionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://网络异常
                    Toast.makeText(DownloadService.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                case 2://成功了,说明服务器有信息返回
                    //2.1 转换为对象
                    String result = (String) msg.obj;
                    VersionUpdateRequest versionUpdateRequest = gson.fromJson(result, VersionUpdateRequest.class);
                    //2.2 判断请求是否成功
                    if (versionUpdateRequest.getSuccess()) {//请求成功
                        //2.3 下载新版本
                        //2.3.1 获取软件当前的版本号
                        if (packageInfo.versionCode < versionUpdateRequest.getVersion()) {//新版本比当前版本高
                            //2.3.2 创建OKGo的下载请求对象
                            GetRequest getRequest = new GetRequest(versionUpdateRequest.getDownloadUrl());
                            //2.3.3 设置新版本文件的下载路径
                            downloadManager.setTargetFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/");
                            //2.3.5 在OKGo中，使用添加监听的方式实现下载进度通知
                            MyDownloadListener myDownloadListener = new MyDownloadListener();
                            //2.3.4 给OKServer设置任务
                            //参数一：新版本文件的存储名字，参数二：绑定任务的唯一ID，参数三：任务对象，参数四：下载监听者（下载完成后发送广播）
                            downloadManager.addTask("lessonapp" + versionUpdateRequest.getVersion() + ".apk",
                                    versionUpdateRequest.getVersion() + "", getRequest, myDownloadListener);
                        }
                    } else {//请求失败了
                        Toast.makeText(DownloadService.this, "获取新版本失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    //下载监听者，监听下载进度
    class MyDownloadListener extends DownloadListener {
        @Override
        public void onProgress(DownloadInfo downloadInfo) {
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {//下载完成
            // A downloaded file that fails the package and signature check is only logged, and no
            // broadcast is sent.
            if (!hasSameSignature(downloadInfo.getTargetPath())) {
                Log.i("DownloadService", "安装包签名不一致");
                return;
            }
            Intent intent = new Intent();
            intent.setAction("VERSIONUPDATEREADY");
            // Restricting the broadcast to this package keeps the APK path from reaching receivers
            // in other apps.
            intent.setPackage(getPackageName());
            //将下载的地址发给广播接收器
            intent.putExtra("newversion", downloadInfo.getTargetPath());
            Log.i("DownloadService", downloadInfo.getTargetPath());
            DownloadService.this.sendBroadcast(intent);
            Log.i("DownloadService", "下载完成");
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
        }
    }
}
