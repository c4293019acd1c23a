/*
 * Handles one request at a time on the IntentService worker thread, taking the file name and the
 * map from the intent extras and answering with a broadcast that carries the same file name, in
 * the format AudioCacheLoader reads back.
 */
package com.mivorio.dev283381.app341671;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the cache map it is given to a file in the app's files directory, as the bytes of a
 * parcel, and reports SAVED, CANCELLED (no map given) or ERROR.
 */
public final class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap cache = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
        if (cache == null) {
            broadcast(AudioCacheService.SAVER_BROADCAST_CANCELLED, file);
            return;
        }
        Parcel parcel = Parcel.obtain();
        FileOutputStream out = null;
        try {
            // The parcel is filled before the file is opened, and FileOutputStream replaces any
            // earlier contents.
            cache.writeToParcel(parcel, 0);
            out = new FileOutputStream(new File(getFilesDir(), file));
            out.write(parcel.marshall());
            // Closing inside try lets a failed close report ERROR instead of SAVED; nulling out
            // keeps finally from closing again.
            out.close();
            out = null;
            broadcast(AudioCacheService.SAVER_BROADCAST_SAVED, file);
        } catch (IOException e) {
            broadcast(AudioCacheService.SAVER_BROADCAST_ERROR, file);
        } finally {
            parcel.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void broadcast(String action, String file) {
        Intent intent = new Intent(action);
        // CATEGORY_DEFAULT is added as in AudioCacheLoader, so the same receiver filters match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FILENAME, file);
        sendBroadcast(intent);
    }
}
