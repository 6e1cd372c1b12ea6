/*
 * Installs itself as the process-wide handler for uncaught exceptions and keeps the handler it
 * replaces. On a crash it logs the thread, shows a Toast from a helper thread and appends device
 * details and the stack trace to a log file. Because handleException returns false on every path,
 * the exception then goes to the saved handler. init must run first so that context and the saved
 * handler are set.
 */
package com.welnetra.common.control;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.norbenia.projectframe.util.FileHelper;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.DateUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * 捕获程序异常信息
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = null;
    private Context context;

    /**
     * 系统默认的异常处理器
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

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

    public void init(Context ctx) {
        this.context = ctx;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 提示异常并把设备信息和异常信息写入日志
     *
     * @return 总是返回false
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        // 异步弹出Toast提示
        new Thread() {
            @Override
            public void run() {
                // A Toast needs a Looper on its thread, so this thread prepares one and then
                // blocks in loop while the message shows.
                Looper.prepare();
                Toast.makeText(context, "发生异常错误", Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();

        cleanup();
        saveCrashLog(ex);

        return false;
    }

    private void cleanup() {
    }

    private void saveCrashLog(Throwable ex) {
        try {
            File file = FileHelper.getFile("log", "log.log");
            // The file is opened in append mode, so each crash adds one block between the marker
            // lines.
            PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
            printWriter.println("-------------------开始-------------------------");
            printWriter.print("时间: ");
            printWriter.println(DateUtils.format(System.currentTimeMillis(), DateUtils.DATE_TIME));
            printWriter.print("版本号: ");
            printWriter.println(Build.VERSION.RELEASE);
            printWriter.print("手机型号: ");
            printWriter.println(Build.MODEL);
            printWriter.print("CUP架构: ");
            printWriter.println(Arrays.toString(Build.SUPPORTED_ABIS));
            ex.printStackTrace(printWriter);
            printWriter.println("-------------------结束-------------------------");
            printWriter.flush();
            printWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.info("CrashHandler", "uncaughtException: Thread: " + thread.getName() + "  throwable: " + ex.getMessage());
        if (!handleException(ex)) {
            // With no saved handler, this method ends without further action.
            if (defaultHandler != null) {
                // 交给系统默认的异常处理器处理
                defaultHandler.uncaughtException(thread, ex);
            }
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            System.exit(1);
        }
    }
}
