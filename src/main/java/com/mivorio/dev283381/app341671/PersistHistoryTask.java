/*
 * Serializes a model's history records to XML. It copies the list under the model's lock and
 * writes the copy without the lock. Each record becomes one element with three attributes: the
 * flattened component name, the time and the weight. Records with no component are skipped. Errors
 * are logged and never thrown, so the executor is not disturbed.
 */
package com.mivorio.dev283381.app341671;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a snapshot of a model's history to its file on the model's executor, in the format
 * {@link ReadHistoryTask} reads.
 */
final class PersistHistoryTask implements Runnable {
    private final ActivityChooserModel model;

    PersistHistoryTask(ActivityChooserModel model, byte unused) {
        this.model = model;
    }

    @Override
    public void run() {
        List records;
        // The copy is taken under dataLock, so other threads can keep changing the history while
        // the file is written without the lock.
        synchronized (model.dataLock) {
            records = new ArrayList(model.historicalRecords);
        }

        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces the whole file in the app's private storage, so each run
            // rewrites every record.
            out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, null);
            // UTF-8 is declared, and true marks the document as standalone.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, ReadHistoryTask.TAG_HISTORICAL_RECORDS);
            for (int i = 0; i < records.size(); i++) {
                HistoricalRecord record = (HistoricalRecord) records.get(i);
                // A record whose name could not be parsed has nothing to write back.
                if (record.component == null) {
                    continue;
                }
                serializer.startTag(null, ReadHistoryTask.TAG_HISTORICAL_RECORD);
                serializer.attribute(null, ReadHistoryTask.ATTRIBUTE_ACTIVITY, record.component.flattenToString());
                // Time and weight are written as decimal strings through String.valueOf.
                serializer.attribute(null, ReadHistoryTask.ATTRIBUTE_TIME, String.valueOf(record.time));
                serializer.attribute(null, ReadHistoryTask.ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, ReadHistoryTask.TAG_HISTORICAL_RECORD);
            }
            serializer.endTag(null, ReadHistoryTask.TAG_HISTORICAL_RECORDS);
            serializer.endDocument();
        } catch (IOException e) {
            // A failed write is only logged; the in-memory history is not touched.
            Log.e(ActivityChooserModel.TAG, "Error writing history file: " + model.historyFileName, e);
        } finally {
            // out is null only when openFileOutput itself failed; errors while closing are
            // ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // Ignored.
                }
            }
        }
    }
}
