/*
 * Runs on the IntentService worker thread, one request at a time: it reads the named file from the
 * files directory, rebuilds the map through AudioCacheMap.CREATOR, and broadcasts the outcome with
 * the file name so receivers can match it to their request.
 */
package com.mivorio.dev283381.app341671;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a cache map that AudioCacheSaver wrote and reports LOADED with the map, or ERROR. A file
 * that does not exist yet loads as an empty map.
 */
public final class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        File source = new File(getFilesDir(), file);
        if (!source.exists()) {
            broadcastLoaded(file, new AudioCacheMap());
            return;
        }
        Parcel parcel = Parcel.obtain();
        DataInputStream in = null;
        try {
            // The whole file is read into one array sized from its length.
            byte[] data = new byte[(int)source.length()];
            in = new DataInputStream(new FileInputStream(source));
            in.readFully(data);
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the read position at the end, so it is reset to 0 before CREATOR
            // reads the entry count.
            parcel.setDataPosition(0);
            broadcastLoaded(file, AudioCacheMap.CREATOR.createFromParcel(parcel));
        } catch (IOException e) {
            broadcastError(file);
        } catch (RuntimeException e) {
            // The file does not hold a saved map.
            broadcastError(file);
        } finally {
            // recycle returns the parcel to its pool on every path.
            parcel.recycle();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void broadcastLoaded(String file, AudioCacheMap cache) {
        Intent intent = new Intent(AudioCacheService.LOADER_BROADCAST_LOADED);
        // Broadcasts carry CATEGORY_DEFAULT, so a receiver's filter must list that category to
        // match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FILENAME, file);
        intent.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, cache);
        sendBroadcast(intent);
    }

    private void broadcastError(String file) {
        Intent intent = new Intent(AudioCacheService.LOADER_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FILENAME, file);
        sendBroadcast(intent);
    }
}
