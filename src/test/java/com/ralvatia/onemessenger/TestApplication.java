package com.ralvatia.onemessenger;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sun.misc.Unsafe;

import backend.BackendServer;
import contact.ContactLoader;
import contact.ContactsLoaderDB;
import services.Connector;
import utils.ApplicationLoader;
import utils.Constant;

/**
 * The app's own Application, pointed at the backend stand-in: one server per test run, on
 * 127.0.0.1, written into the "serverUrl" setting before the app starts.
 */
public class TestApplication extends ApplicationLoader {

    private static final StringBuffer LOG = new StringBuffer();
    public static final BackendServer SERVER = startServer();

    private static BackendServer startServer() {
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                LOG.append((char) b);
            }
        }, true));
        try {
            return BackendServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last one-time code the server printed for this number. */
    public static String otpPrintedFor(String phone) {
        return lastPrinted("backend: otp " + Pattern.quote(phone) + " (\\d+)");
    }

    /** The token of the last email link the server printed for this address. */
    public static String emailTokenPrintedFor(String email) {
        return lastPrinted("backend: verify email " + Pattern.quote(email) + " verify/email\\?token=(\\S+)");
    }

    /** The group of the pattern's last match in the server's log. */
    private static String lastPrinted(String pattern) {
        Matcher m = Pattern.compile(pattern).matcher(LOG);
        String found = null;
        while (m.find()) {
            found = m.group(1);
        }
        return found;
    }

    @Override
    public void onCreate() {
        newDatabase();
        getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE).edit().putString("serverUrl", SERVER.url()).commit();
        super.onCreate();
        newPreferences();
    }

    /**
     * The test is over: the app's socket closes without reconnecting and its background work ends,
     * so that what it posts to the main thread is cleared with this test's and doesn't reach the next.
     */
    @Override
    public void onTerminate() {
        Constant.ForeGround = false;
        Connector.close();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        SharedPreferences prefs = getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
        long end = System.currentTimeMillis() + 5000;
        try {
            // The contact refresh runs on a thread of its own while "refreshContact" is set.
            while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() || prefs.getBoolean("refreshContact", false))
                    && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // Callbacks of other threads (socket frames, downloads) land meanwhile.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.onTerminate();
    }

    /** A new test is a new install: DBHelper's singleton would still hold an earlier test's file. */
    private static void newDatabase() {
        try {
            java.lang.reflect.Field instance = DataBase.DBHelper.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The contact loaders keep the settings of the app that first loaded them; a new install reads its own. */
    private void newPreferences() {
        try {
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            SharedPreferences prefs = getSharedPreferences("EtherMsgconfiq", 0);
            for (Class<?> loader : new Class<?>[]{ContactLoader.class, ContactsLoaderDB.class}) {
                Field field = loader.getDeclaredField("preferences");
                unsafe.putObjectVolatile(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), prefs);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
