/*
 * Immutable holder of four tag strings; readTags fills it with trimmed Latin-1 text, and
 * TrackCallback copies artist, album and year from it but takes the title from its item.
 */
package com.mivorio.dev283381.app341671;

/** Tags of a file track. */
final class TrackInfo {
    private final String title;
    private final String artist;
    private final String album;
    private final String year;

    TrackInfo(String title, String artist, String album, String year) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    String getTitle() {
        return title;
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
}
