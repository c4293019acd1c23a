/*
 * Shared base for the background lookups. readTags buffers the stream in memory, checks for the
 * 128-byte block starting with TAG at its end, and cuts four fixed-width fields out of it with
 * field.
 */
package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Base of the track info lookups that the screens start and cancel. Files carry their tags as an
 * ID3v1 block in their last 128 bytes.
 */
abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R> {
    private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");

    /** Reads a stream to its end, or length bytes of it, and gives the tags it ends with, or null. */
    static TrackInfo readTags(InputStream in, long length) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        // A negative length reads to the end; otherwise reading stops once at least length bytes
        // are held, which can overshoot by up to one buffer.
        while ((length < 0 || bytes.size() < length) && (count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        byte[] data = bytes.toByteArray();
        // Any overshoot is cut off here, and a stream shorter than length ends at its real size.
        int end = length < 0 ? data.length : (int) Math.min(length, data.length);
        if (end < 128 || data[end - 128] != 'T' || data[end - 127] != 'A' || data[end - 126] != 'G') {
            return null;
        }
        int tag = end - 128;
        // Title, artist and album take 30 bytes each at offsets 3, 33 and 63 past the tag start,
        // the year 4 bytes at 93.
        return new TrackInfo(field(data, tag + 3, 30), field(data, tag + 33, 30), field(data, tag + 63, 30),
                field(data, tag + 93, 4));
    }

    private static String field(byte[] tag, int offset, int length) {
        int end = offset;
        // Stops at the first zero byte inside the field, so padding never reaches the string.
        while (end < offset + length && tag[end] != 0) {
            end++;
        }
        return new String(tag, offset, end - offset, LATIN_1).trim();
    }
}
