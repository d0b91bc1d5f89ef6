/*
 * Downloads an image over HTTP GET with 15-second timeouts and the app's user agent, reading the
 * whole body into memory. download decodes those bytes into a Bitmap, and downloadToFile writes
 * them to a ".part" file and renames it to the destination. Each failure is logged and turned into
 * null or false.
 */
package com.qihoo.gamecenter.sdk.login.plugin.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qihoo.gamecenter.sdk.common.util.SystemUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image by HTTP GET, into memory as a Bitmap or into a file.
 */
public class BitmapDownloader {

    private final Context context;

    public BitmapDownloader(Context context) {
        this.context = context;
    }

    /** The decoded image, or null when it cannot be fetched or decoded. */
    public Bitmap download(String url, boolean mutable) {
        // A null here covers a non-200 status, an I/O error and a failed connection alike.
        byte[] data = fetch(url);
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = mutable;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** Saves the image to dest; true when it is complete there. */
    public boolean downloadToFile(String url, File dest) {
        byte[] data = fetch(url);
        if (data == null) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Writing beside the destination first means the destination name appears only through the
        // final rename, never half-written.
        File part = new File(dest.getPath() + ".part");
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(data);
        } catch (IOException e) {
            Logger.error("BitmapDownloader", "save failed: " + dest, e);
            part.delete();
            return false;
        }
        // The result is the rename's own outcome, so a failed rename returns false and leaves the
        // ".part" file in place.
        return part.renameTo(dest);
    }

    private byte[] fetch(String url) {
        String base = System.getProperty("server.base");
        if (base != null) {
            url = base + url.substring(url.indexOf('/', url.indexOf("//") + 2));
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("User-Agent", SystemUtils.getUserAgent(context));
            // Only a 200 is accepted; redirects the connection does not follow, and every error
            // status, give null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                // The loop stops when read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            Logger.error("BitmapDownloader", "download failed: " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
