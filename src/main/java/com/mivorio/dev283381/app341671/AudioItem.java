/*
 * Immutable except for artist, album and year, which stay package-visible so CREATOR and other
 * code can fill them after construction. Identity is the URI alone, and SourceType decides
 * handling: ASSET items are opened from assets, FILE items may be cached and STREAM items share
 * their address.
 */
package com.mivorio.dev283381.app341671;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where it is (a URL, or an asset path below the playlist's folder), its
 * title and description, its kind and the tags known for it.
 */
final class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem("", "", "", SourceType.FILE);

    private final String uri;
    private final String title;
    private final String description;
    private final SourceType trackType;
    String artist = "";
    String album = "";
    String year = "";

    /**
     * uri must not be null, since matches calls uri.equals on it.
     */
    AudioItem(String uri, String title, String description, SourceType trackType) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.trackType = trackType;
    }

    /** The one empty item; it matches no item of a playlist. */
    static AudioItem empty() {
        return EMPTY;
    }

    /** Two items are the same when both are present and have the same URI. */
    static boolean isSame(AudioItem first, AudioItem second) {
        // Example: the same URI with different titles gives true; null on either side gives false
        // without a NullPointerException.
        return first != null && first.matches(second);
    }

    boolean matches(AudioItem other) {
        return other != null && uri.equals(other.uri);
    }

    String getUri() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    SourceType getTrackType() {
        return trackType;
    }

    boolean isAsset() {
        return trackType == SourceType.ASSET;
    }

    /** Only remote files go to the audio cache. */
    boolean isCacheable() {
        return trackType == SourceType.FILE;
    }

    /** A stream's address is worth sharing; files and assets are shared by title only. */
    boolean shouldShareUri() {
        return trackType == SourceType.STREAM;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in the order CREATOR reads them: uri, title, description, type name,
        // then artist, album and year; changing one side means changing the other.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // The type goes by name and comes back through valueOf, which throws on an unknown name.
        out.writeString(trackType.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three strings are read in the order
            // they were written.
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
                    SourceType.valueOf(in.readString()));
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
