/*
 * Keeps the downloads list as one string in the activity's private SharedPreferences. To save, the
 * list is written with Java serialization, gzipped and then Base64-encoded; reading reverses those
 * steps. saveList and getList are the entry points, and both may throw whatever the streams or the
 * cast raise.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import fragments.DownloadSectionFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Db {

    public static final String PREFERENCE_NAME = "PREFERENCE_NAME";
    public static final String DOWNLOADS_LIST_KEY = "DOWNLOADS_LIST_KEY";
    private Activity ctx;
    public Db(Activity ctx) {
        this.ctx = ctx;
    }

    /**
     * Activity.getPreferences returns a file tied to this activity's class, so a list saved
     * through one activity is not seen through another.
     */
    public SharedPreferences getPrefs() {
        return ctx.getPreferences(Context.MODE_PRIVATE);
    }

    public void saveList(List<DownloadSectionFragment.DownloadInfo> list) throws Exception {
        SharedPreferences pref = getPrefs();
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(DOWNLOADS_LIST_KEY, serializeObjectToString(list));
        // commit writes the value synchronously before returning.
        editor.commit();
    }

    private List<DownloadSectionFragment.DownloadInfo> readDownloadList() throws Exception {
        String content = getPrefs().getString(DOWNLOADS_LIST_KEY, null);
        ArrayList<DownloadSectionFragment.DownloadInfo> list = new ArrayList<DownloadSectionFragment.DownloadInfo>();
        // A missing key yields an empty list. The stored object is cast to ArrayList, so the list
        // that was saved has to be an ArrayList.
        if (content != null) list = (ArrayList<DownloadSectionFragment.DownloadInfo>) deserializeObjectFromString(content);
        return list;
    }

    private static String serializeObjectToString(Object serializableObject) throws Exception {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(arrayOutputStream);
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(gzipOutputStream);
        objectOutputStream.writeObject(serializableObject);
        // Flushing pushes buffered object bytes into the gzip stream. Closing the gzip stream then
        // writes its trailer, which must happen before toByteArray, or the bytes cannot be
        // decompressed.
        objectOutputStream.flush();
        gzipOutputStream.close();
        arrayOutputStream.close();
        objectOutputStream.close();
        return new String(Base64.encode(arrayOutputStream.toByteArray(), Base64.DEFAULT));
    }

    private static Object deserializeObjectFromString(String serializeObjectString) throws Exception {
        // Base64.DEFAULT matches the flag used in serializeObjectToString, so line breaks in the
        // stored text decode correctly.
        ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(Base64.decode(serializeObjectString, Base64.DEFAULT));
        GZIPInputStream gzipIn = new GZIPInputStream(arrayInputStream);
        ObjectInputStream objectIn = new ObjectInputStream(gzipIn);
        Object object = objectIn.readObject();
        objectIn.close();
        gzipIn.close();
        arrayInputStream.close();
        return object;
    }
    public List<DownloadSectionFragment.DownloadInfo> getList() throws Exception{
        return readDownloadList();
    }
}
