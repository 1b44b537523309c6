/*
 * Stand-in for ARouter (com.alibaba:arouter-api). The real router finds its routes by scanning the
 * APK's dex files for generated tables, which the host (Robolectric) does not have. Here the start
 * of the app puts each path and the class it means into the table with addRoute; navigation starts
 * that activity. Only the members the app calls are here.
 */
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ARouter {
    private static final ARouter INSTANCE = new ARouter();
    private static final Map<String, String> ROUTES = new ConcurrentHashMap<>();
    private static Context appContext;

    public static void init(Application application) {
        appContext = application;
    }

    public static ARouter getInstance() {
        return INSTANCE;
    }

    /** Puts a path and the activity class it opens into the route table. */
    public static void addRoute(String path, String className) {
        ROUTES.put(path, className);
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /**
     * Starts the activity the postcard's path names; without a context, from the application as a
     * new task. A path with no route, or whose class is not there, is logged and nothing starts.
     */
    public Object navigation(Context context, Postcard postcard, int requestCode) {
        String className = ROUTES.get(postcard.getPath());
        Context from = context != null ? context : appContext;
        try {
            Intent intent = new Intent(from, Class.forName(className));
            intent.putExtras(postcard.getExtras());
            intent.addFlags(postcard.getFlags());
            if (from instanceof Activity) {
                if (requestCode >= 0) {
                    ((Activity) from).startActivityForResult(intent, requestCode);
                } else {
                    from.startActivity(intent);
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                from.startActivity(intent);
            }
        } catch (ClassNotFoundException | NullPointerException e) {
            Log.w("ARouter", "There is no route matched, path = [" + postcard.getPath() + "]");
        }
        return null;
    }
}
