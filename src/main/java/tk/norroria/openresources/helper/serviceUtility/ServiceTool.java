/*
 * Static helpers for background work: checking whether a service class is running, scheduling and
 * cancelling a periodic job run by NotificationJobService, and throttling notifications. The
 * throttle keeps the time of the last notification in default shared preferences.
 * setNotificationTime writes that time, and shouldPushNotification compares the time passed since
 * then with the update interval from the default notification job settings.
 */
package tk.norroria.openresources.helper.serviceUtility;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import tk.norroria.openresources.News.NewsUtil;
import tk.norroria.openresources.News.dataStructure.SettingsPacket;
import tk.norroria.openresources.News.service.NotificationJobService;

public class ServiceTool {
    private static String LOG_TAG = ServiceTool.class.getName();
    private static final String NOTIFICATION_LAST_TIME_CALLED = "NOTIFICATION_LAST_TIME_CALLED";

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the first one whose class name equals
        // serviceClass's name gives true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the job was handed to JobScheduler, and also when id is zero or negative,
     * where nothing is scheduled; returns false only when the packet asks for NETWORK_TYPE_NONE.
     */
    public static boolean scheduleJob(Context mContext, SettingsPacket packet,int id) {
        if(id > 0) {

            int networkType = packet.getSelectedNetworkType();
            long updateInterval = packet.getUpdateInterval();

            ComponentName serviceName = new ComponentName(mContext.getPackageName(), NotificationJobService.class.getName());
            JobInfo.Builder builder = new JobInfo.Builder(id, serviceName);
            builder.setRequiredNetworkType(networkType);
            builder.setPeriodic(updateInterval);

            // The builder is filled first but only built and submitted when some network is
            // required; scheduling an id already in use replaces that job.
            if (networkType != JobInfo.NETWORK_TYPE_NONE) {
                JobInfo myJobInfo = builder.build();
                JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(myJobInfo);
                return true;
            } else {
                return false;
            }
        }
        else
            return true;//Don't schedule.
    }

    public static void cancelJob(Context context, int jobId){
        // Negative ids are ignored; any other id is cancelled, whether or not such a job exists.
        if(jobId >= 0) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(jobId);
        }
    }

    private static long getLastNotificationTime(Context context){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Gives 0 when nothing has been stored yet, so the first check counts the whole
        // currentTime as elapsed.
        return mPrefs.getLong(NOTIFICATION_LAST_TIME_CALLED,0L);
    }

    public static void setNotificationTime(Context context,long time){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(NOTIFICATION_LAST_TIME_CALLED,time);
        editor.apply();
    }

    public static boolean shouldPushNotification(Context context,long currentTime){
        long timeLastCalled = getLastNotificationTime(context);
        SettingsPacket mSettings = NewsUtil.getDefaultNotificationJobSettings(context);
        // The comparison is strict: last 1000, interval 900 and current 2000 give 1000 > 900, so
        // true; current 1900 gives exactly 900, so false. currentTime must use the same units as
        // the stored time and the interval.
        return currentTime - timeLastCalled > mSettings.getUpdateInterval();
    }
}
