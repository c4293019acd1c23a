/*
 * IntentService that handles each request on its worker thread. It reads the item, asset folder
 * and ringtone type from prefixed extras, copies the track into the matching public folder, makes
 * it the default sound and broadcasts the outcome. Read, write and permission failures become an
 * ERROR broadcast instead of an exception.
 */
package com.mivorio.dev283381.app341671;

import android.app.IntentService;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track to the shared Ringtones, Notifications or Alarms folder and makes it the default
 * sound of that type; broadcasts RINGTONE_SET, or ERROR with a message.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.mivorio.dev283381.app341671.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type means ringtone; any type other than ringtone or notification goes to the
        // Alarms folder.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Intent result;
        try {
            String directory = type == RingtoneManager.TYPE_RINGTONE ? Environment.DIRECTORY_RINGTONES
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : Environment.DIRECTORY_ALARMS;
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            String uri = item.getUri();
            // The file is named after the URI's last path segment, so "music/song.mp3" gives
            // "song.mp3"; an existing file of that name is overwritten.
            File file = new File(dir, uri.substring(uri.lastIndexOf('/') + 1));
            // With a non-empty folder, assets open relative to it, so folder "tones" and uri
            // "a.mp3" open "tones/a.mp3"; items that are not assets are streamed from their URL.
            InputStream in = item.isAsset()
                    ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri)
                    : new URL(uri).openStream();
            try {
                // If the folder cannot be created, opening the output throws
                // FileNotFoundException, which becomes the ERROR broadcast.
                dir.mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            Uri sound = Uri.fromFile(file);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
            result = new Intent(PREFIX + "RINGTONE_SET").putExtra(PREFIX + "RINGTONE_TYPE", type)
                    .putExtra(PREFIX + "RINGTONE_URI", sound.toString());
        } catch (IOException | SecurityException e) {
            // String.valueOf turns a null message into the text "null".
            result = new Intent(PREFIX + "ERROR").putExtra(PREFIX + "ERROR_MESSAGE", String.valueOf(e.getMessage()));
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }
}
