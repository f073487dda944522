/*
 * Runs as a scheduled job that fetches the first page of notification news in the background. It
 * narrows that page to the latest items and posts up to a fixed number of notifications, each
 * shown once its thumbnail bitmap has loaded. The job stays open until the task calls jobFinished,
 * and a stop cancels the task. The notification channel is created before any notification is
 * posted, which also sets the shared notificationManager. After each run, the current time is
 * stored as the last notification time.
 */
package tk.norroria.openresources.News.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tk.norroria.openresources.News.NewsActivity;
import tk.norroria.openresources.News.NewsUtil;
import tk.norroria.openresources.News.dataStructure.NewsCard;
import tk.norroria.openresources.R;
import tk.norroria.openresources.helper.fetchUtility.NewsFetch;
import tk.norroria.openresources.helper.serviceUtility.ServiceTool;
import tk.norroria.openresources.movie.MoviesUtility;

public class NotificationJobService extends JobService {

    /**
     * This is set in createNotificationChannel. The image callbacks in customNotification use it,
     * so the channel must be created first.
     */
    NotificationManager notificationManager;
    /**
     * Each thumbnail callback rebuilds this builder, so it only holds the most recent
     * notification.
     */
    NotificationCompat.Builder builder;

    AsyncTask fetchNewsDataAsync = null;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // The job always requests page 1.
        fetchNewsDataAsync = new FetchNewsDataAsync(this, jobParameters).execute(1);
        // Returning true keeps the job running while the task works off the main thread. The job
        // ends only when the task calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (fetchNewsDataAsync != null) {
            fetchNewsDataAsync.cancel(true);
        }
        // Returning true asks the scheduler to run the job again later.
        return true;
    }

    private void createNotificationChannel(Context context) {
        // Create a notification manager object.
        notificationManager =
                (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        // Notification channels are only available in OREO and higher.
        // So, add a check on SDK version.
        if (android.os.Build.VERSION.SDK_INT >=
                android.os.Build.VERSION_CODES.O) {

            // Create the NotificationChannel with all the parameters.
            NotificationChannel notificationChannel = new NotificationChannel
                    (
                            "com_norroria_open_resources_primary_notification_channel",
                            getString(R.string.channel_name),
                            NotificationManager.IMPORTANCE_HIGH
                    );

            notificationChannel.setDescription
                    (
                            getString(R.string.channel_description));

            notificationChannel.setShowBadge(true);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.WHITE);
            notificationChannel.enableVibration(true);
            // This replaces the description set from the string resource above, so the channel
            // carries this literal text.
            notificationChannel.setDescription("Notifications from Job Service");
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Nothing is posted until Glide delivers the bitmap. notificationID serves three purposes: the
     * PendingIntent request code, the notify id offset, and the offset added to the shown time.
     * For example, the third card gets 2000.
     */
    private void customNotification(Context context, String identifier, String title, String subtitle,
                                    String description, String icon, int notificationID, String url, String uploaded_time) {
        Glide.with(context)
                .asBitmap()
                .load(icon)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Intent intent = new Intent(context, NewsActivity.class);
                        intent.putExtra("identifier", identifier);
                        intent.putExtra("videoUrl", url);
                        intent.putExtra("uploaded_time", uploaded_time);
                        // The parent stack is built so that Back from the news screen returns to
                        // that screen's declared parent instead of leaving the app.
                        TaskStackBuilder stackBuilderAction = TaskStackBuilder.create(context);
                        stackBuilderAction.addNextIntentWithParentStack(intent);
                        // PendingIntents that differ only in extras are treated as the same one.
                        // The distinct request code stops FLAG_UPDATE_CURRENT from overwriting
                        // another notification's identifier and URL.
                        PendingIntent pendingAction = stackBuilderAction.getPendingIntent(notificationID, PendingIntent.FLAG_UPDATE_CURRENT);

                        builder = new NotificationCompat.Builder(context, "com_norroria_open_resources_primary_notification_channel")
                                .setSmallIcon(R.drawable.newspaper)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                .setContentTitle(title)
                                .setSubText(subtitle)
                                .setLargeIcon(resource)
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(description))
                                .setContentIntent(pendingAction)
                                .setAutoCancel(true)
                                .setWhen(System.currentTimeMillis() + notificationID);

                        // The base id plus the per-card offset keeps each card a separate
                        // notification instead of replacing the previous one.
                        notificationManager.notify(NewsUtil.NOTIFICATION_ID + notificationID, builder.build());
                    }
                });
    }


    /**
     * The service is held weakly so the task does not keep it alive by itself. The job parameters
     * are kept so jobFinished can be called on the right job.
     */
    static private class FetchNewsDataAsync extends AsyncTask<Integer, Void, ArrayList<NewsCard>> {

        private WeakReference<NotificationJobService> weakReference;
        private JobParameters JobParam;

        FetchNewsDataAsync(NotificationJobService service, JobParameters jobParam) {
            weakReference = new WeakReference<>(service);
            this.JobParam = jobParam;
        }

        @Override
        protected ArrayList<NewsCard> doInBackground(Integer... integer) {
            NewsFetch fetch = new NewsFetch(weakReference.get(), MoviesUtility.NEWS_SUMMARY_NOTIFICATION, integer[0]);
            return fetch.getNewsSummaryDataFromJson();
        }

        @Override
        protected void onPostExecute(ArrayList<NewsCard> newsCards) {
            super.onPostExecute(newsCards);
            boolean failed = false;
            if (newsCards != null) {
                // A null result means there is nothing to post. The job still finishes without
                // asking for a retry.
                List<NewsCard> cards = NewsUtil.getLatestNewsNotification(weakReference.get(), newsCards);
                if (cards != null) {
                    // The configured count is capped by the number of cards. For example, a limit
                    // of 5 with 3 cards posts 3 notifications.
                    int amount = Integer.parseInt(NewsUtil.NEWS_ROWS_NOTIFICATION);
                    if (amount > cards.size()) {
                        amount = cards.size();
                    }
                    // Creating the channel here also assigns notificationManager before any
                    // thumbnail callback can use it.
                    weakReference.get().createNotificationChannel(weakReference.get().getApplicationContext());
                    for (int i = 0; i < amount; i++) {
                        weakReference
                                .get()
                                .customNotification(
                                        weakReference.get().getBaseContext(),
                                        cards.get(i).getIdentifier(),
                                        cards.get(i).getTitle(),
                                        cards.get(i).getUploader(),
                                        cards.get(i).getmDiscription(),
                                        cards.get(i).getThumbnail(),
                                        i * 1000,
                                        cards.get(i).getVideoUrl(),
                                        cards.get(i).getUploaded_Time()
                                );
                    }
                }
            } else {
                // Nothing was fetched, so ask for the job to be rescheduled
                failed = true;
            }
            // failed is true only when the fetch returned null, which asks the scheduler to retry.
            weakReference.get().jobFinished(JobParam, failed);
            // The time is recorded on every completion, including failed fetches.
            ServiceTool.setNotificationTime(
                    weakReference.get().getApplicationContext(), System.currentTimeMillis());
        }
    }
}
