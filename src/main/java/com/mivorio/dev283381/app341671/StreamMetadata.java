/*
 * Holds one parsed status line as seven immutable values. parse splits the text and returns a new
 * instance, or the shared EMPTY instance when the text doesn't fit, so callers can test for
 * failure by identity against empty().
 */
package com.mivorio.dev283381.app341671;

/**
 * A station's status line as a Shoutcast server gives it in /7.html: current listeners, status,
 * peak, maximum and unique listeners, bitrate and the song title.
 */
final class StreamMetadata {
    /**
     * One shared instance; parse returns this very object on every failure, and the identity check
     * in TrackInfoLoaderListener depends on that.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    static StreamMetadata empty() {
        return EMPTY;
    }

    /** Parses "a,b,c,d,e,f,title" (the title may hold commas); empty() for anything else. */
    static StreamMetadata parse(String line) {
        // The limit of 7 keeps commas inside the title: "3,1,10,100,5,128,A, B" gives bitrate 128
        // and title "A, B".
        String[] fields = line.split(",", 7);
        // Fewer than six commas, such as "1,2,3", gives fewer than seven fields.
        if (fields.length < 7) {
            return EMPTY;
        }
        try {
            return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
        } catch (NumberFormatException e) {
            // A field like "x" or an empty one ends here; a valid line of zeros still yields a new
            // object, not EMPTY.
            return EMPTY;
        }
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getStatus() {
        return status;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getBitrate() {
        return bitrate;
    }

    String getSongTitle() {
        return songTitle;
    }
}
