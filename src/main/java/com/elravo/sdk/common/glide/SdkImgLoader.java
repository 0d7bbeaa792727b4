package com.elravo.sdk.common.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elravo.api.delegate.ImageDownloadListener;
import com.elravo.sdk.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SDK's image loader: displayImage loads into a view on Glide, which caches each image in
 * memory and on disk; downloadImage downloads an image URL once into a file of its own, named by
 * the URL's MD5 in the app's temporary folder (its cache folder on Android), and decodes local files.
 */
public class SdkImgLoader {

    private static final SdkImgLoader INSTANCE = new SdkImgLoader();

    public static SdkImgLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the url into the view in the background; on the main thread only.
     */
    public void displayImage(String url, ImageView imageView) {
        // The application context ties the load to the app, so it is not cancelled when an
        // activity stops.
        Glide.with(imageView.getContext().getApplicationContext()).load(url).into(imageView);
    }

    /**
     * A local path ("/..." or "file://...") comes back as the path; a URL gives the file it is
     * cached in, whether it has been downloaded yet or not.
     */
    public static String getLocalPathFromUri(String uri) {
        if (uri.startsWith("file://")) {
            return Uri.parse(uri).getPath();
        }
        if (uri.startsWith("/")) {
            return uri;
        }
        try {
            // The same URL always gives the same name, of fixed length and free of path
            // characters.
            byte[] md5 = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
            File dir = new File(System.getProperty("java.io.tmpdir"), "noah_img");
            // %032x keeps leading zeros, so each name has exactly 32 hex digits.
            return new File(dir, String.format("%032x", new BigInteger(1, md5))).getPath();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Every Java platform has MD5 and UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Downloads in the background unless the file is cached, then tells the listener on the main
     * thread; errorCode is null on success.
     */
    public void downloadImage(final String url, final ImageDownloadListener listener) {
        ThreadUtil.execute(1, new Runnable() {
            @Override
            public void run() {
                File file = new File(getLocalPathFromUri(url));
                // An existing file is complete, since a download takes the final name only after
                // the rename.
                final String error = file.exists() ? null : download(url, file);
                ThreadUtil.post(2, new Runnable() {
                    @Override
                    public void run() {
                        // The listener must not be null; it is called on failure too.
                        listener.onResult(url, error == null, error);
                    }
                });
            }
        });
    }

    private static String download(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s for connecting and 15 s for each gap between reads, not for the whole download.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status but 200, e.g. 404, fails as "http 404" with no file written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "http " + connection.getResponseCode();
            }
            // Creates the folder on the first download; if that fails, opening the part file
            // throws an IOException.
            file.getParentFile().mkdirs();
            // Written under another name first, so a broken download is never taken as cached.
            File part = new File(file.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                // read gives -1 at the end; it gives 0 only for an empty buffer, which this never
                // is.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // renameTo reports failure by returning false, not by throwing.
            return part.renameTo(file) ? null : "cannot save " + file;
        } catch (IOException | RuntimeException e) {
            // RuntimeException also covers a non-HTTP URL, whose connection is not an
            // HttpURLConnection.
            return e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Null when the path is null or the file is not an image.
     */
    public Bitmap decodeLocalImage(String path, BitmapFactory.Options options) {
        return path == null ? null : BitmapFactory.decodeFile(path, options);
    }
}
