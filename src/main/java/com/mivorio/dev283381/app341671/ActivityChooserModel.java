/*
 * Keeps, per history file name, one shared model of the activities that can handle an intent, plus
 * a history of choices, and notifies observers when either changes. getInstance creates or reuses
 * the model and schedules a one-time background history read; setIntent fills the activity list
 * from the package manager; chooseActivity and setDefaultActivity add history records, and every
 * added record is pruned, persisted in the background and passed with the activities to the
 * ranking callback. All shared lists and flags are guarded by dataLock, and the instance map by
 * INSTANCES_LOCK.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable {
   static final String TAG;
   private static final Object INSTANCES_LOCK;
   /**
    * Maps history file name to its model, so callers using the same name share one instance.
    */
   private static final Map instances;
   /**
    * A single background thread runs history reads and writes one at a time, in the order they
    * were queued.
    */
   private static final Executor executor;
   private Intent intent;
   final Context context;
   private final List activities;
   final List historicalRecords;
   private Checkable interceptor;
   private ListsCallback callback;
   /**
    * Guards activities, historicalRecords and the read and change flags.
    */
   final Object dataLock;
   final String historyFileName;
   /**
    * Maximum number of history records kept by pruneHistory.
    */
   private int historySize;
   private boolean needsRead;
   private boolean historyRead;
   boolean historyChanged;
   final Handler handler;

   static {
      TAG = ActivityChooserModel.class.getSimpleName();
      INSTANCES_LOCK = new Object();
      instances = new HashMap();
      executor = Executors.newSingleThreadExecutor();
   }

   private ActivityChooserModel(Context context, String s) {
      this.dataLock = new Object();
      this.activities = new ArrayList();
      this.historicalRecords = new ArrayList();
      this.callback = new ActivityRanker(this, (byte) 0);
      this.historySize = 50;
      this.needsRead = true;
      this.historyRead = false;
      this.historyChanged = true;
      this.handler = new Handler();
      this.context = context.getApplicationContext();
      // A name without the suffix gets ".xml" appended, so "share" becomes "share.xml"; an empty
      // name is kept as is, and then no read or persist task is ever queued.
      if(!TextUtils.isEmpty(s) && !s.endsWith(".xml")) {
         this.historyFileName = s + ".xml";
      } else {
         this.historyFileName = s;
      }
   }

   public static ActivityChooserModel getInstance(Context context, String fileName) {
      ActivityChooserModel model;
      synchronized(INSTANCES_LOCK) {
         model = (ActivityChooserModel) instances.get(fileName);
         if(model == null) {
            model = new ActivityChooserModel(context, fileName);
            instances.put(fileName, model);
         }

         // Reads the stored history once, in the background
         synchronized(model.dataLock) {
            // Both flags start true, so the first getInstance for a name queues the read, and
            // clearing needsRead stops later calls from queuing it again.
            if(model.needsRead && model.historyChanged) {
               model.needsRead = false;
               // historyRead is set even when the file name is empty, which lets
               // addHistoricalRecord proceed instead of throwing.
               model.historyRead = true;
               if(!TextUtils.isEmpty(model.historyFileName)) {
                  executor.execute(new ReadHistoryTask(model, (byte) 0));
               }
            }
         }
      }

      return model;
   }

   /**
    * Adds a record, prunes the history to historySize, queues a background write and then
    * re-ranks; throws IllegalStateException if getInstance has not yet marked the history as read.
    */
   private boolean addHistoricalRecord(HistoricalRecord historicalRecord) {
      synchronized(this.dataLock) {
         boolean added = this.historicalRecords.add(historicalRecord);
         if(added) {
            this.historyChanged = true;
            this.pruneHistory();
            synchronized(this.dataLock) {
               if(!this.historyRead) {
                  throw new IllegalStateException("No preceding call to #readHistoricalData");
               }

               // historyChanged was set just above, so every successful add queues a write; the
               // flag is then cleared and needsRead set again.
               if(this.historyChanged) {
                  this.historyChanged = false;
                  this.needsRead = true;
                  if(!TextUtils.isEmpty(this.historyFileName)) {
                     executor.execute(new PersistHistoryTask(this, (byte) 0));
                  }
               }
            }

            this.dispatchChanged();
         }

         return added;
      }
   }

   final void dispatchChanged() {
      synchronized(this.dataLock) {
         // Ranking is skipped, and observers are not notified, while there is no callback or no
         // activity.
         if(this.callback != null && !this.activities.isEmpty()) {
            ListsCallback rankingCallback = this.callback;
            Intent currentIntent = this.intent;
            // The callback gets the live activity list and a read-only view of the history.
            rankingCallback.onListsReady(this.activities, Collections.unmodifiableList(this.historicalRecords));
            this.notifyChanged();
         }
      }
   }

   // Drops the oldest records beyond the history size
   final void pruneHistory() {
      List list = this.historicalRecords;
      // With 53 records and a size of 50, i is 3 and the three records at the front are removed.
      int i = list.size() - this.historySize;
      if(i > 0) {
         this.historyChanged = true;
         for(int j = 0; j < i; ++j) {
            list.remove(0);
         }
      }

   }

   public final int getActivityCount() {
      synchronized(this.dataLock) {
         return this.activities.size();
      }
   }

   /**
    * Matches by reference, not equality, and returns -1 when the ResolveInfo is not in the list;
    * unlike the other getters it does not take dataLock.
    */
   public final int getActivityIndex(ResolveInfo resolveInfo) {
      List list = this.activities;
      int size = list.size();

      for(int i = 0; i < size; ++i) {
         WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo)list.get(i);
         if(weightedResolveInfo.resolveInfo == resolveInfo) {
            return i;
         }
      }

      return -1;
   }

   public final ResolveInfo getActivity(int index) {
      synchronized(this.dataLock) {
         return ((WeightedResolveInfo)this.activities.get(index)).resolveInfo;
      }
   }

   public final void setIntent(Intent newIntent) {
      synchronized(this.dataLock) {
         // Setting the same Intent object again does nothing, so the list is not re-queried.
         if(this.intent != newIntent) {
            this.intent = newIntent;
            this.activities.clear();
            if(this.intent != null) {
               // Each resolved activity is wrapped in a WeightedResolveInfo in the order the
               // package manager returns them.
               List<ResolveInfo> resolveInfos = this.context.getPackageManager().queryIntentActivities(this.intent, 0);
               int size = resolveInfos.size();
               for(int i = 0; i < size; ++i) {
                  ResolveInfo resolveInfo = resolveInfos.get(i);
                  this.activities.add(new WeightedResolveInfo(this, resolveInfo));
               }

               this.dispatchChanged();
            } else {
               // A null intent leaves the list empty, where dispatchChanged would do nothing, so
               // observers are notified here directly.
               this.notifyChanged();
            }
         }
      }
   }

   public final void setInterceptor(Checkable interceptor) {
      this.interceptor = interceptor;
   }

   /**
    * Builds an explicit copy of the current intent that targets the chosen activity and records
    * the choice with weight 1.0.
    */
   public final Intent chooseActivity(int index) {
      WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo)
              this.activities.get(index);
      ComponentName componentName = new ComponentName(weightedResolveInfo
              .resolveInfo.activityInfo.packageName, weightedResolveInfo.resolveInfo.activityInfo.name);
      Intent chosenIntent = new Intent(this.intent);
      chosenIntent.setComponent(componentName);
      if(this.interceptor != null) {
         new Intent(chosenIntent);
         // When the interceptor reports ready, null is returned and no history record is added.
         if(this.interceptor.isReady()) {
            return null;
         }
      }

      this.addHistoricalRecord(new HistoricalRecord(componentName, System.currentTimeMillis(), 1.0F));
      return chosenIntent;
   }

   /**
    * The entry at index 0 is the default; returns null when the list is empty.
    */
   public final ResolveInfo getDefaultActivity() {
      synchronized(this.dataLock) {
         return !this.activities.isEmpty()?((WeightedResolveInfo)this.activities.get(0)).resolveInfo:null;
      }
   }

   public final void setDefaultActivity(int index) {
      WeightedResolveInfo newDefault = (WeightedResolveInfo)this.activities.get(index);
      WeightedResolveInfo oldDefault = (WeightedResolveInfo)this.activities.get(0);
      // Weight that lifts the chosen activity above the current default
      float weight;
      if(oldDefault != null) {
         // With a current default weight of 3 and a chosen weight of 1, the record gets 3 - 1 + 5
         // = 7, five more than the gap between them.
         weight = oldDefault.weight - newDefault.weight + 5.0F;
      } else {
         weight = 1.0F;
      }

      ComponentName componentName = new ComponentName(newDefault.resolveInfo.activityInfo.packageName, newDefault.resolveInfo.activityInfo.name);
      this.addHistoricalRecord(new HistoricalRecord(componentName, System.currentTimeMillis(), weight));
   }
}
