/*
 * Backs AudioCache with a HashMap of CacheItem entries: setters go through obtain, which creates
 * entries, while readers go through getItem, which never does. Status changes pass through
 * changeStatus, so the listener sees each real change once. The map is parcelled for
 * AudioCacheSaver and rebuilt by CREATOR for AudioCacheLoader, with writeToParcel and
 * createFromParcel keeping the same field order.
 */
package com.mivorio.dev283381.app341671;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The audio cache kept as a map from URI to entry. The methods are synchronized because refresh
 * tasks read the cache on background threads while the service changes it. The listener is told
 * about status changes only, and is not parcelled.
 */
final class AudioCacheMap implements AudioCache, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /** Appended to the file path to get the path a download is written to first */
    static final String TEMP_SUFFIX = ".part";

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    AudioCacheMap() {
    }

    private CacheItem obtain(String uri) {
        // Callers already hold the map's lock, since obtain is private and used only by
        // synchronized methods.
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    private void changeStatus(String uri, CacheItem item, CacheState status) {
        // Only real changes are reported, so repeated sets do not repeat the broadcast.
        if (item.state != status) {
            item.state = status;
            if (listener != null) {
                listener.onStatusChanged(uri, status);
            }
        }
    }

    @Override
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // The empty item is returned without being stored, so a lookup never adds an entry and
        // contains stays false.
        return item != null ? item : CacheItem.empty();
    }

    /**
     * On Android java.io.tmpdir is the app's cache directory; under a plain JVM it is the system
     * temp directory.
     */
    @Override
    public String getCacheDirPath() {
        return new File(System.getProperty("java.io.tmpdir"), "audio").getPath();
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setProgress(String uri, int progress) {
        obtain(uri).progress = progress;
    }

    @Override
    public synchronized void setStatusProgress(String uri, int progress, CacheState state) {
        CacheItem item = obtain(uri);
        item.progress = progress;
        changeStatus(uri, item, state);
    }

    @Override
    public synchronized void setStatus(String uri, CacheState status) {
        changeStatus(uri, obtain(uri), status);
    }

    @Override
    public synchronized void setPath(String uri, String path) {
        // A null path is stored as "", so getTempPath can call length() on it.
        obtain(uri).path = path != null ? path : "";
    }

    @Override
    public synchronized void setAvailable(String uri, boolean available) {
        obtain(uri).available = available;
    }

    @Override
    public synchronized boolean contains(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public synchronized boolean isCached(String uri) {
        return getItem(uri).isCached();
    }

    @Override
    public synchronized CacheState getStatus(String uri) {
        return getItem(uri).state;
    }

    @Override
    public synchronized String getFilePath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public synchronized String getTempPath(String uri) {
        String path = getItem(uri).path;
        // For a path cache/audio/x the temp path is cache/audio/x.part; an empty path gives ""
        // rather than ".part".
        return path.length() > 0 ? path + TEMP_SUFFIX : "";
    }

    /**
     * Unsynchronized like getCacheDirPath, since it touches no entries; the result is the cache
     * directory plus a 36-character UUID string, and uri.getBytes uses the platform default
     * charset.
     */
    @Override
    public String createFilePath(String uri) {
        // A name-based UUID of the URI: fixed for a URI and safe as a file name.
        return new File(getCacheDirPath(), UUID.nameUUIDFromBytes(uri.getBytes()).toString()).getPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        // Synchronized so setters on other threads cannot change the map during iteration; the
        // count comes first so createFromParcel knows how many entries to read.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            // The state goes by name, so a name that CacheState no longer has makes valueOf throw
            // when it is read back.
            out.writeString(item.state.name());
            out.writeString(item.path);
            out.writeInt(item.progress);
            out.writeInt(item.available ? 1 : 0);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            // The listener is not restored; a loaded map reports nothing until setListener is
            // called.
            AudioCacheMap cache = new AudioCacheMap();
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                String uri = in.readString();
                CacheItem item = new CacheItem();
                item.state = CacheState.valueOf(in.readString());
                item.path = in.readString();
                item.progress = in.readInt();
                item.available = in.readInt() != 0;
                cache.items.put(uri, item);
            }
            return cache;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
