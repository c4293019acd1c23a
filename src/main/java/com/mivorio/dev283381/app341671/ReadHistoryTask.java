/*
 * Parses a model's saved history file and merges its records into the in-memory list under the
 * model's dataLock, then announces the change through the model's handler. run handles the file
 * and the merge, while readRecords only turns the XML into HistoricalRecord objects in file order.
 * A parse or read failure is logged and leaves the in-memory list as it was.
 */
package com.mivorio.dev283381.app341671;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads a model's history file on the model's executor. The stored records go in front of any
 * recorded since the model was made, duplicates dropped, and the model then re-ranks and
 * notifies on its handler's thread.
 *
 * <p>File format, as written by {@link PersistHistoryTask}:
 * <pre>
 * &lt;historical-records&gt;
 *     &lt;historical-record activity="pkg/.Activity" time="1357000000000" weight="1.0" /&gt;
 * &lt;/historical-records&gt;
 * </pre>
 */
final class ReadHistoryTask implements Runnable {
    /**
     * These names must match the files already written; renaming the root tag makes every earlier
     * file fail to parse.
     */
    static final String TAG_HISTORICAL_RECORDS = "historical-records";
    static final String TAG_HISTORICAL_RECORD = "historical-record";
    static final String ATTRIBUTE_ACTIVITY = "activity";
    static final String ATTRIBUTE_TIME = "time";
    static final String ATTRIBUTE_WEIGHT = "weight";

    private final ActivityChooserModel model;

    ReadHistoryTask(ActivityChooserModel model, byte unused) {
        this.model = model;
    }

    @Override
    public void run() {
        FileInputStream in;
        try {
            in = model.context.openFileInput(model.historyFileName);
        } catch (FileNotFoundException e) {
            // Nothing saved yet.
            return;
        }

        try {
            // Parsing happens outside the lock, so records added in the meantime are only combined
            // during the merge below.
            List stored = readRecords(in);
            synchronized (model.dataLock) {
                // Oldest first: the file's records, then those added while it was being read.
                Set merged = new LinkedHashSet(stored);
                merged.addAll(model.historicalRecords);
                // The merged set holds every in-memory record, so equal sizes mean the file added
                // nothing new. For example, stored [B] with in-memory [B, C] gives [B, C] and
                // returns, while stored [A] with in-memory [B] gives [A, B].
                if (merged.size() == model.historicalRecords.size()) {
                    // This return still passes through finally, so the stream is closed.
                    return;
                }
                model.historicalRecords.clear();
                model.historicalRecords.addAll(merged);
                model.historyChanged = true;
                // Pruning runs inside the lock, on the list that was just replaced.
                model.pruneHistory();
            }
            // Ranking and observers run on the model's thread, which may be the UI thread.
            model.handler.post(new Runnable() {
                @Override
                public void run() {
                    model.dispatchChanged();
                }
            });
        } catch (XmlPullParserException e) {
            // On any failure nothing was assigned, so the model keeps its records and no change is
            // posted.
            Log.e(ActivityChooserModel.TAG, "Error reading history file: " + model.historyFileName, e);
        } catch (IOException e) {
            Log.e(ActivityChooserModel.TAG, "Error reading history file: " + model.historyFileName, e);
        } catch (RuntimeException e) {
            // A bad time or weight attribute.
            Log.e(ActivityChooserModel.TAG, "Error reading history file: " + model.historyFileName, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // Ignored.
            }
        }
    }

    /**
     * Returns the records in file order; the caller owns the stream and closes it.
     */
    private static List readRecords(FileInputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);

        int type = parser.next();
        // Skips the prolog and any text up to the first start tag. A file with no start tag
        // reaches END_DOCUMENT, where getName is null and the check below throws.
        while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG) {
            type = parser.next();
        }
        if (!TAG_HISTORICAL_RECORDS.equals(parser.getName())) {
            throw new XmlPullParserException("History file does not start with " + TAG_HISTORICAL_RECORDS);
        }

        List records = new ArrayList();
        // End tags and text are skipped; any other start tag, even a nested one, fails the whole
        // file.
        for (type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            if (!TAG_HISTORICAL_RECORD.equals(parser.getName())) {
                throw new XmlPullParserException("Unexpected tag in history file: " + parser.getName());
            }
            // A missing activity stays null, while a missing or malformed time or weight throws a
            // RuntimeException that run catches.
            String activity = parser.getAttributeValue(null, ATTRIBUTE_ACTIVITY);
            long time = Long.parseLong(parser.getAttributeValue(null, ATTRIBUTE_TIME));
            float weight = Float.parseFloat(parser.getAttributeValue(null, ATTRIBUTE_WEIGHT));
            records.add(new HistoricalRecord(activity, time, weight));
        }
        return records;
    }
}
