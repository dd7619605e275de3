/*
 * Restarts the app after an uncaught exception. install stores the context and restart activity,
 * keeps the previous default handler, and registers this singleton for all threads. On a crash it
 * shows a toast, waits three seconds, relaunches the activity with the crash time as an intent
 * extra, and kills the process two seconds later. install reads that extra back from the
 * relaunched activity, so a second crash within 20 seconds exits instead of looping.
 */
package com.ralleza;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.github.garterix.vivace.musicxml.util.ActivityProvider;

import java.util.Timer;
import java.util.TimerTask;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();

    private Context context;

    private String crashExtraKey ;

    //系统默认的异常处理（默认情况下，系统会终止当前的异常程序）
    private Thread.UncaughtExceptionHandler defaultHandler;

    //获取上一次的奔溃时间
    private long lastCrashTime;


    private Class activityClass ;


    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 显示崩溃提示
     * @param t 抛出的异常信息
     * @return true:我们自定义了异常处理;false:没有自定义异常处理
     */
    private boolean showCrashToast(final Throwable t) {
        if (t == null) {
            return false;
        } else {

            new Thread() {

                @Override
                public void run() {
                    // Toast needs a Looper on its thread, so this worker prepares one and loops so
                    // the toast can show while the crashing thread sleeps.
                    Looper.prepare();
                    Toast.makeText(context, "暂时遇到点问题，稍后会解决", Toast.LENGTH_LONG)
                            .show();
                    Looper.loop();
                }
            }.start();

            return true;
        }
    }

    /**
     * 初始化CrashHandler
     */
    public void install(Context context,Class clazz) {
        this.context = context;
        //获取系统默认的异常处理器(即当程序结束后，系统默认的处理器)
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        this.activityClass = clazz ;

        //设置自定义的异常处理器，因为是单例模式，Thread类里的方法是static，所以调用此方法设置成自定义的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);

        crashExtraKey = "crash" ;

        // This is 0 when the activity was not started by a restart, so the first crash always
        // takes the restart path.
        lastCrashTime = ActivityProvider.getActivity(context).getIntent().getLongExtra(crashExtraKey,0);

    }

    /**
     * 异常回调处理器
     *
     * @param thread
     * @param ex
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {


        // Example: the activity is relaunched with extra 50,000 and crashes at 62,000; 12,000 is
        // under 20,000, so the app exits rather than restarting again.
        boolean isRestart = (System.currentTimeMillis() - lastCrashTime) < (20 * 1000) ;

        if(!isRestart){
            //异常处理
            ex.printStackTrace();
            // showCrashToast returns true for any non-null throwable, so the previous handler is
            // called only when ex is null.
            if (!showCrashToast(ex) && defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }

            //等待三秒
            try {
                // Holds the crashing thread for three seconds while the toast is shown.
                Thread.sleep(3 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            //启动指定界面
            Intent intent = new Intent(this.context,activityClass);
            // Required to start an activity from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            //防止重复重启
            intent.putExtra(crashExtraKey,System.currentTimeMillis());

            context.startActivity(intent);

            //杀死当前进程

            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs two seconds after the new activity is started and ends the crashed
                    // process.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 1000 * 2);

        }else{

            ActivityProvider.getActivity(context).finish();
            System.exit(0);

        }

    }

}
