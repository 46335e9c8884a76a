/*
 * Installs itself once as the process-wide handler for uncaught exceptions: it logs the message,
 * sleeps two seconds, then hands the exception to whichever handler was installed before it.
 * getInstance lazily creates the single instance. Nothing happens until initialize runs, and later
 * calls do nothing because m_bInitialize is static.
 */
package com.drarivik.ksmglogin.common;

import com.drarivik.ksmglogin.common.log.KSLog;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    protected final static String TAG = "CrashHandler";
    protected Thread.UncaughtExceptionHandler m_defaultHandler = null;
    protected static boolean m_bInitialize = false;

    CrashHandler() {

    }

    public static synchronized CrashHandler getInstance() {
        if (m_obj == null) {
            m_obj = new CrashHandler();
        }
        return m_obj;
    }

    protected static CrashHandler m_obj = null;

    public void initialize() {
        if (!m_bInitialize) {
            m_bInitialize = true;
            try {
                m_defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(this);
            } catch (Exception e) {
            }
        }
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        // Appending an empty string turns a null message into the text null.
        KSLog.error("CrashLog", ex.getMessage()+"");
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {

        }

        // Hand the crash on to the previously installed handler
        if (m_defaultHandler != null) {
            m_defaultHandler.uncaughtException(thread, ex);

        }
    }
}
