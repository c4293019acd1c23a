/*
 * Single-method callback interface for a stream's station metadata.
 */
package com.mivorio.dev283381.app341671;

/** Receives a stream's station metadata, or StreamMetadata.empty() when there is none. */
interface MetadataListener {
    void onMetadata(StreamMetadata metadata);
}
