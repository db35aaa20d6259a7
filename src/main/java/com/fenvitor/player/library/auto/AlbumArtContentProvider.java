/*
 * Lets the car read remote artwork through content URIs. mapUri wraps a remote URI as the single
 * path segment of a content URI under this authority. openFile turns that segment back into the
 * remote address, downloads it once into the cache directory and returns a read-only descriptor.
 * Only openFile serves data; the other provider methods return null or 0.
 */
package com.fenvitor.player.library.auto;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Serves remote art under content URIs, which the car's media screen can read. */
public class AlbumArtContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.drareza.albumart";

    /**
     * The whole remote string becomes one encoded path segment, so its slashes and query survive,
     * and getLastPathSegment returns it decoded.
     */
    public static Uri mapUri(Uri uri) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath(uri.toString()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String remote = uri.getLastPathSegment();
        // Files are named by the hash of the remote string, so a later open of the same URI reads
        // the cached file without downloading it again.
        File file = new File(getContext().getCacheDir(), "art_" + Integer.toHexString(remote.hashCode()));
        if (!file.exists()) {
            // The download goes to a .part file that is renamed only after it is complete, so a
            // half-finished download is never taken as cached. On failure the part is deleted and
            // the error is rethrown as FileNotFoundException, the checked exception openFile
            // declares.
            File part = new File(file.getPath() + ".part");
            try (InputStream in = new URL(remote).openStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                part.delete();
                throw new FileNotFoundException(remote + ": " + e);
            }
            part.renameTo(file);
        }
        // mode is not read; every caller gets read-only access.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
