/*
 * Single-method callback; FileDecodeTask calls it from onPostExecute on the main thread.
 */
package com.mivorio.dev283381.app341671;

/** Receives a file track's tags, or null when it has none. */
interface MetadataCallback {
    void onMetadata(TrackInfo trackInfo);
}
