/*
 * Gathers a caught exception and where it happened. On execute() it writes one debug log line
 * through Logger with the app id, class name, the exception's text and the extra note.
 */
package plobalapps.android.baselib.common;

import android.content.Context;

/**
 * Reports a caught exception with the app id and the reporting class. Nothing is reported until
 * execute() is called.
 */
public class ExceptionReporter {

    private Context context;
    private Exception exception;
    private String appId;
    private String extra;
    private String className;

    public ExceptionReporter(Context context, Exception exception, String appId, String extra, String className) {
        this.context = context;
        this.exception = exception;
        this.appId = appId;
        this.extra = extra;
        this.className = className;
    }

    public void execute() {
        // String concatenation turns the exception into text with toString, so its stack trace is
        // not included.
        Logger.log("ExceptionReporter", "app " + appId + " in " + className + ": " + exception + " " + extra);
    }
}
