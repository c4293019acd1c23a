/*
 * Turns a type name into one of four track kinds, ignoring case; only STREAM counts as live.
 */
package com.mivorio.dev283381.app341671;

/**
 * Kind of a track, as named in a radio's R.array.*_track_types: a live stream, a remote file, an
 * asset of the app, or a remote playlist that expands into tracks.
 */
enum SourceType {
    STREAM, FILE, ASSET, PLAYLIST;

    boolean isLiveStream() {
        return this == STREAM;
    }

    /** Unknown or empty names count as remote files. */
    static SourceType fromName(String name) {
        for (SourceType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        // Null lands here too, as equalsIgnoreCase(null) is false for every constant.
        return FILE;
    }
}
