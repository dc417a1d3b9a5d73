/*
 * Runs once when the app process starts and hands the application context to SPUtils,
 * DirLocalizaitonUtil, the OkGo HTTP client and the JPush push service, in that order, before any
 * activity is created.
 */
package net.fennotra;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.lzy.okgo.OkGo;

import net.fennotra.utils.DirLocalizaitonUtil;
import net.fennotra.utils.SPUtils;

/**
 * 应用入口，初始化各工具类
 */
public class FennotraApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SPUtils.init(this);
        DirLocalizaitonUtil.init(this);
        OkGo.init(this);
        JPushInterface.init(this);
    }
}
