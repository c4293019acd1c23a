/*
 * Ranks candidate activities by how they were used before. onListsReady receives the candidate
 * list and a history list. It resets each candidate's weight to zero and indexes the candidates by
 * package in the scores map. It then adds history weights to matching candidates and sorts the
 * candidate list in place by WeightedResolveInfo's natural order. The map is cleared on every
 * call, so no score carries over between calls.
 */
package com.mivorio.dev283381.app341671;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Referenced classes of package com.mivorio.dev283381.app341671:
//            ActivityChooserModel

final class ActivityRanker
    implements ListsCallback
{

	
    private ActivityRanker(ActivityChooserModel manager)
    {
    	this.manager = manager;
        scores = new HashMap();
    }

    /**
     * The byte argument is ignored; this only delegates to the private constructor.
     */
    ActivityRanker(ActivityChooserModel manager, byte ignored)
    {
        this(manager);
    }

    public final void onListsReady(List list, List list1)
    {
        Map map = scores;
        map.clear();
        int i = list.size();
        int j = 0;
        while (j < i) {
            WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo) list.get(j);
            weightedresolveinfo.weight = 0.0F;
            // Keyed by package name, so a later candidate with the same package replaces an
            // earlier one in the map.
            map.put(weightedresolveinfo.resolveInfo.activityInfo.packageName, weightedresolveinfo);
            j++;
        }
        // Newer history records count more; each older one is damped by 0.95.
        float f = 1.0F;
        for (int j1 = -1 + list1.size(); j1 >= 0;j1--) {
            HistoricalRecord historicalrecord = (HistoricalRecord) list1.get(j1);
            WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo) map.get(historicalrecord.component.getPackageName());
            if (weightedresolveinfo != null) {
                // Worked example: records A, B, A, each with weight 1, are read from the end. The
                // last A adds 1, B adds 0.95 and the first A adds 0.9025, so A ends at 1.9025.
                weightedresolveinfo.weight = historicalrecord.weight * f + weightedresolveinfo.weight;
                // The factor shrinks only for matched records, so history for packages not in the
                // list does not age the records after it.
                f *= 0.95F;
            }
        }
        // Sorts the caller's list itself; no new list is returned.
        Collections.sort(list);
    }



    final ActivityChooserModel manager;
    private final Map scores;

}
