/*
 * Turns a JPush broadcast into a custom-layout system notification whose tap opens a lesson or
 * teacher detail screen. onReceive first reads the title, message and extras JSON into fields and
 * parses the extras into a request object. It then builds the notification from those fields and
 * posts it, so the three steps must run in that order. Each post uses the static counter as both
 * the notification id and the PendingIntent request code, then advances it, so successive pushes
 * stack rather than replace each other.
 */
package net.fennotra.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import net.fennotra.R;
import net.fennotra.activities.LessonDetailActivity;
import net.fennotra.activities.TeacherDetailActivity;

/**
 * 极光推送的广播接收器
 */

public class JPushReceiver extends BroadcastReceiver {

    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Static, so the counter carries over between receiver instances in the same process; it
     * starts at 1000 and each shown push uses one value.
     */
    private static int NOTIFICATION_ID = 1000;
    private RemoteViews remoteViews;

    @Override
    public void onReceive(Context context, Intent intent) {
        initData(context, intent);//1. 从intent中获取极光推送发来的信息并进行初始化
        // Checked after initData because initNotification dereferences request.getType() to pick
        // the click target.
        if (request == null || request.getType() == null)
            return;
        initNotification(context);//2.1 初始化notification（remoteViews和notification)
        showNotification(context);//2.2 显示notification
    }

    private void showNotification(Context context) {
        remoteViews.setTextViewText(R.id.tv_update, message);//设置通知的内容
        // Picasso loads the portrait asynchronously. Once it arrives, Picasso sets it on iv_head
        // and re-posts the notification under the id passed here, which is the value before the
        // increment below.
        Picasso.with(context)
                .load("http://www.lessonapp.example:88/" + request.getTeacherPortrait())
                .into(remoteViews, R.id.iv_head, NOTIFICATION_ID, notification);
        notificationManager.notify(NOTIFICATION_ID, notification);//显示通知
        // Incremented after notify so the next push, e.g. 1001 after 1000, gets its own
        // notification and request code.
        NOTIFICATION_ID++;
    }

    private Gson gson;
    private net.fennotra.domains.Notification request;//通知
    String tittle;
    String message;
    String extra;

    private void initData(Context context, Intent intent) {
        if (notificationManager == null) {//先判断是否为空
            //实例化NotificationManager
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        gson = new Gson();
        Bundle bundle = intent.getExtras();//获取intent中的Bundle
        tittle = bundle.getString(JPushInterface.EXTRA_TITLE);
        message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // The extras JSON drives the click target in initNotification; a missing extra leaves
        // request null, and such a push, like one without a type, has no target and is not shown.
        request = gson.fromJson(extra, net.fennotra.domains.Notification.class);//转换为bean
    }


    public void initNotification(Context context) {
        //1、实例化RemoteViews，并为控件赋值
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_news_push_layout);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        //2、通过Builder创建Notification
        builder.setSmallIcon(R.mipmap.logo);//设置小图标
        builder.setContentTitle(tittle);//设置标题
        builder.setContent(remoteViews);//设置内容，这里设置为布局文件
        //点击后的PendingIntent（据激活组件不同，主要有三种方法：getActivity()、getService()、getBroadcast()）
        Intent remoteIntent = new Intent();//设置点击后的Intent
        // Type 0 opens the lesson page with lessonId; any other value, e.g. 2, opens the teacher
        // page with teacherId.
        if (request.getType().longValue() == 0L) {//0代表跳转到课程详情页
            remoteIntent.setClass(context, LessonDetailActivity.class);
            remoteIntent.putExtra("lessonId", request.getLessonId());
        } else {//其他的代表跳转到老师详情页
            remoteIntent.setClass(context, TeacherDetailActivity.class);
            remoteIntent.putExtra("teacherId", request.getTeacherId());
        }
        // The counter as request code keeps each push's PendingIntent distinct, since
        // FLAG_UPDATE_CURRENT only overwrites the extras of an existing PendingIntent with the
        // same code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, remoteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        // Tapping the notification also dismisses it.
        builder.setAutoCancel(true);
        notification = builder.build();//获取构建好的Notification
    }
}
