/*
 * Stores fetched text as files in the app's cache directory, one file per key, and returns it
 * while it is still within a fixed number of hours old. Each key is URL-encoded into a file name
 * with an ".srl" suffix. save writes the string with writeUTF and retrieve reads it with readUTF,
 * so the two must stay in step. The overloads with params join URL and params into one key.
 * Failures are printed and lead to no file being written or to a null result.
 */
package tk.norroria.openresources.helper.fetchUtility;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CacheHelper {


    /**
     * Age limit in whole hours, checked in retrieve. It is package-private and not final.
     */
    static int cacheLifeHour = 24;

    public static String getCacheDirectory(Context context) {
        return context.getCacheDir().getPath();
    }

    public static void save(Context context, String fileName, String data) {
        try {

            // Encoding turns characters such as "/" and "?" into %-escapes, so the key becomes a
            // single flat file name inside the cache directory.
            fileName = URLEncoder.encode(fileName, "UTF-8");
            File tempFile = new File(getCacheDirectory(context) + "/" + fileName + ".srl");
            // writeUTF has a two-byte length prefix, so data over 65535 encoded bytes throws, is
            // caught below, and nothing is cached. The stream is closed either way.
            try (ObjectOutput Save = new ObjectOutputStream(new FileOutputStream(tempFile))) {
                Save.writeUTF(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void save(Context context, String archiveURL, String data, String params) {
        save(context, archiveURL + params, data);
    }

    public static String retrieve(Context context, String archiveURL, String params) {
        return retrieve(context, archiveURL + params);
    }

    public static String retrieve(Context context, String fileName) {
        try {
            fileName = URLEncoder.encode(fileName, "UTF-8");
            File tempFile = new File(getCacheDirectory(context) + "/" + fileName+ ".srl");
            if (tempFile.exists()) {
                Date lastModified = new Date(tempFile.lastModified());

                Date date = new Date();
                long diff = date.getTime() - lastModified.getTime();
                // The age is rounded down to whole hours. A file 24h59m old gives 24, which is not
                // greater than 24, so it is still returned. It expires only once it reaches 25
                // whole hours.
                long diffHours = TimeUnit.MILLISECONDS.toSeconds(diff) / 60 / 60;

                if (diffHours > cacheLifeHour) {
                    tempFile.delete();
                    return null;
                }
                try (ObjectInputStream Load = new ObjectInputStream(new FileInputStream(tempFile))) {
                    return Load.readUTF();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Reached when no file exists for the key; callers treat null as a cache miss.
        return null;

    }


}
