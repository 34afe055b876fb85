/*
 * Singleton list of live activities: callers add and remove each one, and the finish methods close
 * screens by exact class. finish only asks an activity to close, so an entry leaves the list only
 * when removeActivity is called for it.
 */
package com.brarolia.ptx.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的 Activity 栈，BaseActivity 创建时加入、销毁时移除
 */
public class AppActivityManager {
    private static final AppActivityManager INSTANCE = new AppActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppActivityManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭某个页面的所有实例
     */
    public void finishActivity(Class<?> cls) {
        // Loops over a copy so that changes to the list while activities finish cannot break the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            // Exact class comparison, so subclasses of cls are not matched.
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭除 cls 以外的所有页面
     */
    public void finishOtherActivities(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() != cls) {
                activity.finish();
            }
        }
    }

    public void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /**
     * 退出应用
     */
    public void exitApp() {
        // Only finishes the tracked activities; the process itself is not ended here.
        finishAllActivities();
    }
}
