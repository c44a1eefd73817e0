/*
 * Starts SignalrService in response to broadcasts: boot completed, user present after unlock and a
 * custom destroy action each lead to the same service start.
 */
package io.almezo.qianmoandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.almezo.qianmoandroid.signalr.SignalrService;

public class SignalRStartReceiver extends BroadcastReceiver {
    public static final String TAG = "SignalRStartReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        //此处接收系统的广播，并且根据传递的参数进行处理
        if (intent.getAction().equals("io.almezo.signalr.alarm")){
        }
        //系统开机后发送的广播
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
            Log.i(TAG, "手机开机了．．．");
            startService(context, intent);
        }
        //屏幕被唤醒后发送的广播
        if (intent.getAction().equals("android.intent.action.USER_PRESENT")){
            Log.i(TAG, "用户打开手机．．．");
            startService(context, intent);
        }
        //进程被杀死后发送的广播
        if (intent.getAction().equals("io.almezo.signalr.destroy")){
            Log.i(TAG, "进程被杀死．．．");
            startService(context, intent);
        }
    }


    //启动service
    private void startService(Context cont, Intent int_){
        //开启服务
        Intent intent = new Intent();
        // The service is started with a fresh explicit intent carrying no action or extras;
        // startService on a service that is already running creates no second instance and
        // delivers another start request to the existing one.
        intent.setClass(cont, SignalrService.class);
        cont.startService(intent);
    }
}
