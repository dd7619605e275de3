/*
 * Shared helpers that logging subclasses call to build and emit log lines. describe turns the
 * caller and payload into text and appends the calling class and method taken from the thread
 * stack, while describeTarget picks a tag. The finished line goes to standard output through
 * printLine, or through appendToFile it is added with a timestamp to the file that LoopSettings
 * names. Nothing here throws: serialization and file errors are printed and swallowed.
 */
package com.b.base.logwriter;

import com.b.base.json.JsonSerializer;
import com.b.base.logconfig.LoopSettings;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志记录支持类
 */
public abstract class LogSupport {

    // skips the logging frames to reach the method that issued the log call
    private static String getCallerTrace(int stackBehind) {
        // The frame index is fixed at 7 plus stackBehind, so adding or removing a method between
        // the public log call and here changes which method is reported.
        return ">>>" + Thread.currentThread().getStackTrace()[5 + 2 + stackBehind].getClassName() + "." + Thread.currentThread().getStackTrace()[5 + 2 + stackBehind].getMethodName();
    }

    protected static String describeTarget(Object caller, JsonSerializer appSettings) {
        String className;
        if (caller == null) {
            // With no caller, the tag is the class name found at a fixed stack index of 5.
            className = Thread.currentThread().getStackTrace()[5].getClassName();
        } else if (caller instanceof String) {
            className = (String) caller;
        } else {
            className = caller.getClass().getName();
        }

        return className;
    }

    protected static String describe(Object caller, Object log, JsonSerializer appSettings) {
        String info = toText(log, appSettings);

        if (caller != null) {
            String callerText = toText(caller, appSettings);
            // With a caller the result looks like "Foo::payload>>>pkg.Bar.run", and without one it
            // is just the payload followed by the trace.
            return callerText + "::" + info + getCallerTrace(0);
        } else {
            return info + getCallerTrace(0);
        }
    }

    protected static void printLine(String msg) {
        System.out.println(msg);
    }

    private static String toText(Object info, JsonSerializer appSettings) {
        String text;
        if (info instanceof String) {
            text = (String) info;
        } else {
            try {
                // Non-string payloads are serialized as JSON, and any failure, including a null
                // serializer, yields a fixed notice string instead.
                text = appSettings.toJson(info);
            } catch (Exception e) {
                e.printStackTrace();
                text = "该类不符合规范，尝试传字符串类型";

            }
        }
        return text;
    }

    protected static void appendToFile(String msg) {
        File localFile = new File(LoopSettings.getLogPath());
        if (!localFile.exists()) {
            try {
                new File(localFile.getParent()).mkdirs();
                localFile.createNewFile();
            } catch (IOException localIOException) {
                localIOException.printStackTrace();
            }
        }
        OutputStreamWriter localOutputStreamWriter = null;
        try {
            // The file is opened in append mode and closed on every call. Each line is a
            // timestamp, two spaces, the message and CRLF.
            localOutputStreamWriter = new OutputStreamWriter(new DataOutputStream(new FileOutputStream(localFile, true)), "UTF-8");
            localOutputStreamWriter.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss  ").format(new Date()));
            localOutputStreamWriter.write(msg + "\r\n");
            localOutputStreamWriter.flush();
        } catch (FileNotFoundException localFileNotFoundException) {
            localFileNotFoundException.printStackTrace();
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        } finally {
            if (localOutputStreamWriter != null) {
                try {
                    localOutputStreamWriter.close();
                } catch (IOException localIOException) {
                    localIOException.printStackTrace();
                }
            }
        }
    }

}
