/*
 * Finds the current foreground Activity by reflection. It reads the activity records held by the
 * platform's activity thread and returns the activity of the first record not marked paused.
 */
package cc.norsavio.utilslib.utils;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.Map;

public class ActivityUtils {
    /**
     * 获取当前 Activity
     **/
    public static Activity getTopActivity() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object currentActivityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field mActivities = activityThreadClass.getDeclaredField("mActivities");
            mActivities.setAccessible(true);
            Map activities = (Map) mActivities.get(currentActivityThread);
            // The map's iteration order decides which record wins when more than one is unpaused.
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field paused = activityRecordClass.getDeclaredField("paused");
                paused.setAccessible(true);
                if (!paused.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when a reflective lookup fails or when every record is paused, so callers must
        // handle null.
        return null;
    }
}
