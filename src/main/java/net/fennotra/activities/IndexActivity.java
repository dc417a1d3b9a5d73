/*
 * Runs the app's main screen: a three-page pager switched by bottom radio buttons, plus two
 * full-screen popups for app updates. onCreate builds the views and popups, then the pages and
 * handlers, then wires the listeners, and only then sends two network checks whose replies reach
 * handlers on the main thread. The token reply either stores the user id and sets a push alias, or
 * opens the login screen. The version reply may show the update popup. Pressing install queues a
 * download whose listener drives the progress popup and, when it finishes, verifies the package
 * and opens it.
 */
package net.fennotra.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;
import com.lzy.okserver.listener.DownloadListener;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennotra.R;
import net.fennotra.adapters.IndexFragmentAdapter;
import net.fennotra.fragments.HomeFragment;
import net.fennotra.fragments.MeFragment;
import net.fennotra.fragments.TeacherFragment;
import net.fennotra.request.CheckTokenRequest;
import net.fennotra.request.VersionUpdateRequest;
import net.fennotra.services.MusicPlayerService;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.FormatUtil;
import net.fennotra.utils.SPUtils;
import net.fennotra.views.NoScrollPager;

public class IndexActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private RadioButton home, teacher, friend, me;
    private TextView install, ignore, digitProgress;
    private RadioGroup radioGroup;
    private NoScrollPager fragmentPager;// 里面的内容
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private IndexFragmentAdapter fragmentAdapter;
    private HomeFragment homeFragment;
    private MeFragment meFragment;
    private TeacherFragment teacherFragment;
    private Handler tokenHandler;
    private Handler versionHandler;
    /**
     * Set by the first back press on the home tab and cleared 1500 ms later; a second press inside
     * that window ends the process.
     */
    private boolean preExit = false;
    /**
     * Download request built from the version reply's URL. It stays null until a newer version is
     * reported, and the install button hands it to the download manager.
     */
    private BaseRequest baseRequest;
    private DownloadManager downloadManager;
    private PopupWindow versionUpdateWindow;
    private PopupWindow downloadWindow;
    private View versionUpdateView;
    private View downloadView;
    private Gson gson;
    private ProgressBar graphicProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are made anew in initData, and the fields must be the pages the pager shows,
        // so the pages the system saved are not restored.
        super.onCreate(null);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_index_layout);
        setStatusBar();
        initView();
        // The popups must exist before setListener, which attaches clicks to the install and
        // ignore buttons that live inside the update popup's layout.
        initPopWindow();
        // initData creates the two handlers, so it has to run before checkToken and checkVersion
        // pass them to the HTTP helpers.
        initData();
        setListener();
        checkToken();
        checkVersion();
        startServices();
    }

    private void setStatusBar() {
        // Colouring the status bar needs API 21; older systems keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.base_color));
        }
    }

    private void setListener() {
        home.setOnClickListener(this);
        teacher.setOnClickListener(this);
        friend.setOnClickListener(this);
        install.setOnClickListener(this);
        ignore.setOnClickListener(this);
        me.setOnClickListener(this);
        fragmentPager.addOnPageChangeListener(this);
    }

    private void initData() {
        downloadManager = DownloadService.getDownloadManager();
        fragmentManager = getSupportFragmentManager();
        homeFragment = HomeFragment.newInstance(this);
        teacherFragment = TeacherFragment.newInstance(this);
        meFragment = MeFragment.newInstance(this);
        fragments = new ArrayList<>();
        fragments.add(homeFragment);
        fragments.add(teacherFragment);
        fragments.add(meFragment);
        // The order of this list fixes the page indexes that onClick and setFragments use: 0 is
        // home, 1 is teacher, 2 is me.
        fragmentAdapter = new IndexFragmentAdapter(fragmentManager, fragments);
        fragmentPager.setAdapter(fragmentAdapter);
        // With the limit equal to the page count (3), every page stays alive, so a jump across two
        // tabs does not rebuild a page's view.
        fragmentPager.setOffscreenPageLimit(fragments.size());
        gson = new Gson();
        tokenHandler = new StatusHandler();
        versionHandler = new VersionHandler();
    }

    private void initView() {
        home = (RadioButton) findViewById(R.id.home);
        teacher = (RadioButton) findViewById(R.id.teacher);
        friend = (RadioButton) findViewById(R.id.friend);
        me = (RadioButton) findViewById(R.id.me);
        radioGroup = (RadioGroup) findViewById(R.id.menu_radiogroup);
        fragmentPager = (NoScrollPager) findViewById(R.id.container);
    }

    @Override
    public void onClick(View v) {
        // Tab buttons map to pager indexes. The radio group keeps track of the checked button, and
        // onBackPressed reads that to decide what back does.
        switch (v.getId()) {
            case R.id.home:
                fragmentPager.setCurrentItem(0);
                break;
            case R.id.teacher:
                fragmentPager.setCurrentItem(1);
                break;
            case R.id.me:
                fragmentPager.setCurrentItem(2);
                break;
            case R.id.tv_ignore:
                if (versionUpdateWindow != null && versionUpdateWindow.isShowing()) {
                    versionUpdateWindow.dismiss();
                }
                break;
            case R.id.tv_install:
                // The task is added under a fixed key, so the listener's finish and error paths
                // can remove the same task by that key.
                downloadManager.addTask("NEW_VERSION_APK_KEY", baseRequest, new APKDownloadListener());
                versionUpdateWindow.dismiss();
                showDownloadWindow();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The me page's phone popup is closed first. Otherwise, back does nothing while the update
        // popup is showing. On other tabs back returns to home, and on home it needs two presses
        // to exit.
        if (meFragment.callPhoneWindow != null && meFragment.callPhoneWindow.isShowing()) {
            meFragment.callPhoneWindow.dismiss();
        } else {
            if (versionUpdateWindow != null && versionUpdateWindow.isShowing()) {
            } else {
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.home:
                        if (preExit) {
                            System.exit(0);
                        } else {
                            preExit = true;
                            Toast.makeText(IndexActivity.this, "\u518d\u6b21\u70b9\u51fb\u9000\u51fa\u5e94\u7528", Toast.LENGTH_SHORT).show();
                            // A Handler created here is bound to the main looper, so the reset
                            // runs on the UI thread after 1500 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    preExit = false;
                                }
                            }, 1500);
                        }
                        break;
                    default:
                        // The home button is checked by hand because moving the pager does not
                        // change the radio group; onPageSelected is empty.
                        fragmentPager.setCurrentItem(0);
                        home.setChecked(true);
                        break;
                }
            }
        }
    }

    /**
     * 分页
     */
    public void setFragments(int selection) {
        // Shows the teacher page (index 1), checks its button so the bar matches, and then passes
        // the selection on to that page.
        fragmentPager.setCurrentItem(1);
        teacher.setChecked(true);
        teacherFragment.setSelected(selection);
    }

    @Override
    protected void onDestroy() {
        // The popups close with the screen and are dropped, so a version reply or download
        // callback that comes after it has closed finds no popup to show.
        versionUpdateWindow.dismiss();
        downloadWindow.dismiss();
        versionUpdateWindow = null;
        downloadWindow = null;
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int selected) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // 校验登录状态。
    private void checkToken() {
        // The reply goes to StatusHandler, which treats what 2 as a JSON body and what 1 as a
        // failed request.
        BaseHttpUtil httpUtil = new BaseHttpUtil(tokenHandler, "userCenter/validToken.action");
        Map<String, String> params = new HashMap<>();
        params.put("token", SPUtils.getToken());
        httpUtil.postJson(params);
    }

    private void startServices() {
        Intent playService = new Intent(this, MusicPlayerService.class);
        startService(playService);
        // The fully qualified name is needed because the okserver DownloadService is also
        // imported, and it is a different class.
        Intent downloadService = new Intent(this, net.fennotra.services.DownloadService.class);
        startService(downloadService);
    }

    // 检查是否有新版本
    private void checkVersion() {
        BaseHttpUtil httpUtil = new BaseHttpUtil(versionHandler, "index/version.action");
        // 无参数
        httpUtil.postJson(null);
    }

    /* 为两个弹窗加载布局资源，并获取内部的控件 */
    private void initPopWindow() {
        versionUpdateView = LayoutInflater.from(this).inflate(R.layout.pop_version_update, null);
        downloadView = LayoutInflater.from(this).inflate(R.layout.pop_download_layout, null);
        // Both popups fill the screen. showPopWindow and showDownloadWindow show them later,
        // centred on the root view.
        versionUpdateWindow = new PopupWindow(versionUpdateView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        downloadWindow = new PopupWindow(downloadView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // These views live inside the popup layouts, so they can only be found here, after those
        // layouts are inflated.
        install = (TextView) versionUpdateView.findViewById(R.id.tv_install);
        ignore = (TextView) versionUpdateView.findViewById(R.id.tv_ignore);
        digitProgress = (TextView) downloadView.findViewById(R.id.tv_digit_progress);
        graphicProgress = (ProgressBar) downloadView.findViewById(R.id.pb_graphic_progress);
    }

    // 显示弹窗
    private void showPopWindow() {
        // The isShowing check stops a repeated version reply from showing the window twice. After
        // onDestroy the null field turns this into a no-op.
        if (versionUpdateWindow != null && !versionUpdateWindow.isShowing()) {
            versionUpdateWindow.showAtLocation(fragmentPager.getRootView(), Gravity.CENTER, 0, 0);
        }
    }

    private void showDownloadWindow() {
        if (downloadWindow != null && !downloadWindow.isShowing()) {
            downloadWindow.showAtLocation(fragmentPager.getRootView(), Gravity.CENTER, 0, 0);
        }
    }

    // 安装程序
    private void install(String filePath) {
        // From API 24 (N) on, a file URI cannot be handed to another app, so on those systems this
        // path stops with a toast.
        if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            Toast.makeText(this, "\u4e0d\u652f\u6301\u5f53\u524dAndroid\u7248\u672c", Toast.LENGTH_SHORT).show();
        } else if (!isSignedLikeThisApp(filePath)) {
            Toast.makeText(this, "\u4e0b\u8f7d\u51fa\u9519\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
        } else {
            Intent install = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is set so the system installer starts in its own task.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            startActivity(install);
        }
    }

    // 安装包须与当前应用同包名、同签名
    private boolean isSignedLikeThisApp(String filePath) {
        // Every early exit returns false: a null path, an archive the package manager cannot read,
        // no signatures, or a different package name. The installed app's signatures are compared
        // only after all of these pass.
        if (filePath == null) {
            return false;
        }
        PackageManager manager = this.getPackageManager();
        PackageInfo archive = manager.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !this.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element in order, so both arrays must hold the
            // same signatures in the same order.
            return Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 获取当前版本
    private Integer getCurrentVersion() {
        // Stays 0 if this package cannot be looked up, so any positive server version would then
        // count as newer.
        Integer version = 0;
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Runs on the main thread because it is created in initData from onCreate. It handles the
     * reply to checkToken.
     */
    class StatusHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    String json = (String) msg.obj;
                    CheckTokenRequest checkTokenRequest = gson.fromJson(json, CheckTokenRequest.class);
                    // For a valid token, the encoded user id is stored and a push alias is built
                    // from "userId" plus the raw id, so id 42 gives userId42. Any other reply
                    // opens the login screen and finishes this one.
                    if (checkTokenRequest.getSuccess() == true) {
                        SPUtils.setUID(checkTokenRequest.getEncodeUserId());
                        JPushInterface.setAlias(IndexActivity.this, "userId" + checkTokenRequest.getUserId(), null);
                    } else {
                        Intent intent = new Intent(IndexActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 1:
                    Toast.makeText(IndexActivity.this, "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    class VersionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    String body = (String) msg.obj;
                    VersionUpdateRequest request = gson.fromJson(body, VersionUpdateRequest.class);
                    // An update is offered only when the reply succeeds and its version is above
                    // this app's versionCode. For example, server 12 against installed 11 shows
                    // the popup, and 11 against 11 does nothing.
                    if (request.getSuccess() && request.getVersion() > getCurrentVersion()) {
                        // A forced upgrade hides the ignore button, which leaves install as the
                        // only way out of the popup, since back is swallowed while it shows.
                        ignore.setVisibility(request.getForceUpgrate() ? View.GONE : View.VISIBLE);
                        // Only the request is built here; nothing downloads until the install
                        // button queues it.
                        baseRequest = OkGo.get(request.getDownloadUrl());
                        showPopWindow();
                    }
                    break;
            }
        }
    }

    /**
     * Download callbacks for the update package. They update the progress popup's bar and text,
     * and on finish or error they close the popup and remove the task.
     */
    class APKDownloadListener extends DownloadListener {
        /**
         * 下载进度的回调方法
         *
         * @param downloadInfo 含进度信息的对象
         */
        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            // A total of zero means the length is not yet known. Returning here also keeps the
            // percentage below from dividing by zero.
            if (downloadInfo.getTotalLength() == 0) {
                return;
            }
            graphicProgress.setMax((int) downloadInfo.getTotalLength());
            graphicProgress.setProgress((int) downloadInfo.getDownloadLength());
            // The division is on longs and truncates before the float cast. For example, 512 of
            // 2048 bytes gives 51200 / 2048 = 25, and 1000 of 3000 gives 33.
            Float currentPercentage = (float) (100 * downloadInfo.getDownloadLength() / downloadInfo.getTotalLength());
            digitProgress.setText(FormatUtil.formatInt(BigDecimal.valueOf(currentPercentage)) + "%");
        }

        /**
         * 下载完成的回调方法
         *
         * @param downloadInfo 含完成后信息的对象
         */
        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            // Install runs first, then the progress popup closes and the task is removed under the
            // same key it was added with.
            install(downloadInfo.getTargetPath());
            if (downloadWindow != null && downloadWindow.isShowing()) {
                downloadWindow.dismiss();
            }
            downloadManager.removeTask("NEW_VERSION_APK_KEY");
        }

        /**
         * 下载失败的回调方法
         *
         * @param downloadInfo 含失败后信息的对象
         * @param errorMsg     错误信息
         * @param e            异常
         */
        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            // On failure the popup closes, the toast shows, and the task is removed under the same
            // key, just as on finish.
            if (downloadWindow != null && downloadWindow.isShowing()) {
                downloadWindow.dismiss();
            }
            Toast.makeText(IndexActivity.this, "\u4e0b\u8f7d\u51fa\u9519\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
            downloadManager.removeTask("NEW_VERSION_APK_KEY");
        }
    }
}
