/*
 * Keeps the news feature's channel list and its SharedPreferences state: the identifiers of the
 * last fetched cards, an on/off flag for the notification service, the job's network type and
 * interval, and the settings dialog's spinner and radio positions. Writes go through apply(), so
 * they are queued rather than written at once. getLatestNewsNotification diffs a new batch against
 * the stored identifiers and then overwrites them, so each batch is compared only with the one
 * before it. Labels from getIntervalList become milliseconds through getLongInterval.
 */
package tk.norroria.openresources.News;

import android.app.job.JobInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import tk.norroria.openresources.News.dataStructure.NewsCard;
import tk.norroria.openresources.News.dataStructure.SettingsPacket;
import tk.norroria.openresources.R;

public class NewsUtil {
    public static final String UPLOADED_TIME = "uploaded_time";
    public static final String VIDEO_URL = "videoUrl";
    public static final int NOTIFICATION_ID = 965123;

    private static final String NEWS_RADIO_INDEX_KEY = "NEWS_RADIO_INDEX_KEY";
    private static final String NEWS_SPINNER_INDEX_KEY = "NEWS_SPINNER_INDEX_KEY";
    private static final String NEWS_JOB_SERVICE_INTERVAL_KEY = "NEWS_JOB_SERVICE_INTERVAL_KEY";
    private static final String NEWS_JOB_SERVICE_NETWORK_TYPE_KEY = "NEWS_JOB_SERVICE_NETWORK_TYPE_KEY";


    private static final String NEWS_JOB_SERVICE_STORAGE_KEY = "NEWS_JOB_SERVICE_STORAGE_KEY";

    private static final String NEWS_JOB_SERVICE_ACTIVATION_DEACTIVATION_KEY = "NEWS_JOB_SERVICE_ACTIVATION_DEACTIVATION_STORAGE_KEY";

    public static final String PRIMARY_CHANNEL_ID = "com_norroria_open_resources_primary_notification_channel";

    public static final String NEWS_ROWS_NOTIFICATION = "5";

    public static final String IDENTIFIER = "identifier";

    private static final long ONE_MINUTES_TO_MILLI_SECONDS = 60000;
    private static final long ONE_HOUR_TO_MINUTES = 60;

    /**
     * Channel codes in lowercase; several entries carry a trailing space, which getNewsList keeps
     * and the picker trims when a row is tapped.
     */
    private static List<String> newsList = new ArrayList<String>() {{
        add("rt");
        add("sfgtv");
        add("msnbcw");
        add("cnnw");
        add("foxnewsw");
        add("cspan");
        add("cspan2");
        add("kgo");
        add("sfgtv2");
        add("kntv");
        add("dw");
        add("cspan3");
        add("kpix");
        add("bbcnews");
        add("fbc");
        add("bloomberg");
        add("wrc ");
        add("ktvu ");
        add("aljazam ");
        add("wjla ");
        add("cnbc");
        add("foxnews");
        add("wusa ");
        add("msnbc ");
        add("wpvi ");
        add("kqed ");
        add("cnn ");
        add("aljaz ");
        add("kron ");
        add("wcau ");
        add("kyw ");
        add("wttg ");
        add("wmar ");
        add("wbal ");
        add("linktv ");
        add("wtxf ");
        add("kcsm ");
        add("com ");
        add("wjz ");
        add("whut ");
        add("weta ");
        add("wbff ");
        add("kofy ");
        add("whdh ");
        add("kqeh ");
        add("wfxt ");
        add("wmpt ");
        add("wcvb ");
        add("wmur ");
        add("kdtv ");
        add("wbz ");
        add("krcb ");
        add("wabc ");
        add("ktnv ");
        add("kcrg ");
        add("kicu ");
        add("klas ");
        add("ksnv ");
        add("wnbc ");
        add("wfts ");
        add("wfla ");
        add("wcbs");
        add("kgan");
    }};

    /**
     * Builds a new uppercased copy on each call, so callers can change the result without touching
     * the static list.
     */
    public static List<String> getNewsList() {
        List<String> newsList_list = new ArrayList<>();
        for (String news : newsList) {
            newsList_list.add(news.toUpperCase());
        }
        return newsList_list;
    }

    /**
     * Stores only the identifiers, as one JSON array string, replacing the previously stored
     * batch.
     */
    private static void saveToLocalStorage(Context context, List<NewsCard> list) {
        Gson gson = new Gson();
        List<String> identifier = new ArrayList<>();
        for (NewsCard news : list) {
            identifier.add(news.getIdentifier());
        }
        String jsonList = gson.toJson(identifier);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(NEWS_JOB_SERVICE_STORAGE_KEY, jsonList);
        editor.apply();
    }

    /**
     * Returns null when nothing was ever saved, which getLatestNewsNotification treats as a first
     * run; otherwise a fixed-size Arrays.asList view.
     */
    private static List<String> loadFromLocalStore(Context context) {
        Gson gson = new Gson();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonList = preferences.getString(NEWS_JOB_SERVICE_STORAGE_KEY, null);
        if (jsonList != null) {
            String[] values = gson.fromJson(jsonList, String[].class);
            return Arrays.asList(values);
        }
        return null;
    }

    /**
     * Linear scan by identifier; a card with a null identifier never matches, since equals(null)
     * is false.
     */
    private static boolean isContainedInList(List<String> oldList, NewsCard card) {
        for (String each : oldList) {
            if (each.equals(card.getIdentifier())) return true;
        }
        return false;
    }

    /**
     * Returns cards whose identifier was not in the previous batch, e.g. stored [a, b] and new [b,
     * c] give [c]. On a first run it returns newList itself, not a copy. The new batch is saved in
     * every case, so an empty newList stores an empty array and the next call returns all its
     * cards.
     */
    public static List<NewsCard> getLatestNewsNotification(Context context, List<NewsCard> newList) {
        List<String> oldList = loadFromLocalStore(context);
        List<NewsCard> filterCard = new ArrayList<>();

        if (oldList != null) {
            for (NewsCard news : newList) {
                if (!isContainedInList(oldList, news)) {
                    filterCard.add(news);
                }
            }
        } else {
            filterCard = newList;
        }
        saveToLocalStorage(context, newList);
        return filterCard;
    }

    /**
     * Defaults to false, so the service counts as off until it is switched on through
     * changeNewsNotificationService.
     */
    static boolean isNewsNotificationServiceActivated(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(NEWS_JOB_SERVICE_ACTIVATION_DEACTIVATION_KEY, false);
    }

    static void changeNewsNotificationService(Context context, boolean activation) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(NEWS_JOB_SERVICE_ACTIVATION_DEACTIVATION_KEY, activation);
        editor.apply();
    }

    /**
     * Ten minutes in milliseconds: 10 × 60000 = 600000.
     */
    public static long getIntervalVariation() {
        return ONE_MINUTES_TO_MILLI_SECONDS * 10;
    }

    /**
     * Expects a count and a unit separated by one space; a label with no space throws
     * ArrayIndexOutOfBoundsException. The unit is matched in lowercase, so "2 hour" gives 2 × 60 =
     * 120 minutes, 7200000 ms, and "45 minutes" gives 2700000 ms. Any other unit, including
     * "minute", falls back to 15 minutes, 900000 ms.
     */
    public static long getLongInterval(String value) {
        long time;
        String[] split = value.split(" ");
        switch (split[1].toLowerCase(Locale.ROOT)) {
            case "minutes":
                time = Long.parseLong(split[0]);
                break;
            case "hour":
                time = Long.parseLong(split[0]) * ONE_HOUR_TO_MINUTES;
                break;
            default:
                return 15 * ONE_MINUTES_TO_MILLI_SECONDS;
        }
        return time * ONE_MINUTES_TO_MILLI_SECONDS;
    }

    /**
     * Stores the JobInfo network constant and the interval in milliseconds, the form read back by
     * getDefaultNotificationJobSettings.
     */
    static void saveNotificationJobSettings(Context context, SettingsPacket packet) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(NEWS_JOB_SERVICE_NETWORK_TYPE_KEY, packet.getSelectedNetworkType());
        editor.putLong(NEWS_JOB_SERVICE_INTERVAL_KEY, packet.getUpdateInterval());
        editor.apply();
    }

    /**
     * Without saved values it falls back to NETWORK_TYPE_ANY and to the interval parsed from the
     * default_news_notification__internal string resource.
     */
    public static SettingsPacket getDefaultNotificationJobSettings(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int networkType = preferences.getInt(NEWS_JOB_SERVICE_NETWORK_TYPE_KEY, JobInfo.NETWORK_TYPE_ANY);
        long interval = preferences.getLong(NEWS_JOB_SERVICE_INTERVAL_KEY,
                getLongInterval(context.getString(R.string.default_news_notification__internal)));

        return new SettingsPacket(networkType, interval);
    }

    /**
     * These are UI positions, not job values: the spinner index into getIntervalList and the radio
     * child position used by SettingsFragment.
     */
    public static void saveIndexInSettings(Context context, int intervalIndex, int radioIndex) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(NEWS_SPINNER_INDEX_KEY, intervalIndex);
        editor.putInt(NEWS_RADIO_INDEX_KEY, radioIndex);
        editor.apply();
    }

    /**
     * Returns {intervalIndex, radioIndex}; the defaults are 1, the "30 minutes" label, and radio
     * child 0.
     */
    public static int[] getSettingsFromLocal(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int intervalIndex = preferences.getInt(NEWS_SPINNER_INDEX_KEY, 1);
        int radioButtonIndex = preferences.getInt(NEWS_RADIO_INDEX_KEY, 0);

        return new int[]{intervalIndex, radioButtonIndex};
    }

    /**
     * Labels must keep the "count unit" form getLongInterval parses, and stored spinner indices
     * point into this order.
     */
    public static List<String> getIntervalList() {
        String[] list = {"15 minutes", "30 minutes", "45 minutes", "1 Hour", "2 hour", "4 hour"};
        return new ArrayList<>(Arrays.asList(list));
    }

}
