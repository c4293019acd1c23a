/*
 * doInBackground reads the tags of the first descriptor's stream, and onPostExecute hands the
 * resulting TrackInfo to the callback.
 */
package com.mivorio.dev283381.app341671;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

/** Reads the tags of an asset track. */
final class AssetDecodeTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
    private final MetadataCallback callback;

    AssetDecodeTask(MetadataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... files) {
        try {
            InputStream in = files[0].createInputStream();
            try {
                return readTags(in, files[0].getLength());
            } finally {
                // Closed in finally, so the stream is closed even when readTags throws.
                in.close();
            }
        } catch (IOException e) {
            // An I/O failure yields null, which the callback receives.
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        callback.onMetadata(trackInfo);
    }
}
