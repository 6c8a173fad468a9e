/*
 * Persists objects of type T as individual files in a named directory under the app's private
 * files directory and reads them back. init must run before the other methods, because it sets the
 * directory they all use. cacheRequest writes one Java-serialized object per uniquely named file,
 * getCachedRequests deserializes every file into a map keyed by file name, and deleteRequest
 * removes one entry by that same key. Errors are logged and swallowed, so callers see empty or
 * partial results instead of exceptions.
 */
package com.galrotix.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.UUID;

public class CacheManager<T> {
    public static String TAG = "Cache";
    private File cacheDirFile;

    /**
     * Resolves the directory only while cacheDirFile is still null; once it is set, later calls do
     * nothing, so a second init with a different name keeps the first directory.
     */
    private void checkCacheDir(String cacheName, Context context){
        try {
            if (cacheDirFile == null) {
                cacheDirFile = new File (context.getFilesDir(), cacheName);
                if (!cacheDirFile.exists())
                {
                    cacheDirFile.mkdir();
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "checkCacheDir", e);
        }
    }

    public void init (String cacheName, Context context)
    {
        try {
            checkCacheDir(cacheName, context);
        }
        catch (Exception ex)
        {
            Log.e (TAG, "Could not create cache directory" + ex.getLocalizedMessage());
        }
    }

    /**
     * Each call creates a new file, so caching the same object twice yields two separate entries.
     * The value goes through Java serialization, so T has to be serializable for writeObject to
     * succeed.
     */
    public void cacheRequest (T data) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // The random part keeps two requests cached within the same millisecond apart.
            File file = new File(cacheDirFile, "" + System.currentTimeMillis() + "-" + UUID.randomUUID());
            if (!file.exists())
                file.createNewFile();
            fos = new FileOutputStream(file, false);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
        } catch (Exception e) {
            Log.e(TAG, "cacheRequest error: ", e);
        }
        // Each close sits in its own try, so a stream left null because opening failed, or an
        // error while closing, does not stop the other stream from being closed.
        try {
            oos.close();
        } catch (Exception e) {
        }
        try {
            fos.close();
        } catch (Exception e) {
        }
    }

    public HashMap<String, T> getCachedRequests() {
        HashMap<String, T> map = new HashMap<String, T>();
        try {
            // Keys are the bare file names, the same strings deleteRequest expects. HashMap keeps
            // no order, so the millisecond prefix does not sort the result. If listFiles returns
            // null, the dereference is caught and an empty map is returned.
            File[] files = cacheDirFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                Log.i(TAG, "Found cached request" + file.getName());
                map.put(file.getName(), loadRequestData(file));
            }
        }
        catch (Exception ex)
        {
            Log.i (TAG, "Could not cache request" + ex.getLocalizedMessage());
        }
        return map;
    }

    /**
     * Returns null when the file cannot be opened or deserialized, and getCachedRequests stores
     * that null under the file name.
     */
    private T loadRequestData(File file) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        T ret = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            ret = (T) ois.readObject();
        } catch (Exception e) {
            Log.e(TAG, "loadRequestData error: ", e);
        }
        try {
            fis.close();
        } catch (Exception e) {
        }
        try {
            ois.close();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * A key with no matching file is only logged; in neither case is anything reported back to the
     * caller.
     */
    public void deleteRequest (String cacheKey)
    {
        try {
            File file = new File (cacheDirFile, cacheKey);
            Log.i (TAG, "Deleting " + cacheKey + " from cache");
            if (file.exists())
            {
                try {
                    file.delete();
                }
                catch (Exception ex)
                {
                    Log.i (TAG, "Could not delete " + cacheKey + " from cache", ex);
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "deleteRequest error: ", e);
        }
    }
}
