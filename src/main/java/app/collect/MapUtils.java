package app.collect;

import app.checks.NullChecks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import m3.AppUtils;

import app.tuples.KeyValuePair;

import app.maps.EmptyMapHolder;

public class MapUtils extends AppUtils {
    /**
     * Empty input returns the shared EmptyMapHolder instance, one pair returns an immutable
     * singletonMap, and two or more pairs return a LinkedHashMap in list order.
     */
    public static final Map toMap(ArrayList arrayList) {
        Map singletonMap;
        int size = arrayList.size();
        if (size == 0) {
            return EmptyMapHolder.INSTANCE;
        }
        if (size != 1) {
            LinkedHashMap linkedHashMap = new LinkedHashMap(AppUtils.capacityFor(arrayList.size()));
            putPairs(arrayList, linkedHashMap);
            return linkedHashMap;
        }
        KeyValuePair pair = (KeyValuePair) arrayList.get(0);
        NullChecks.checkParameterNotNull(pair, "pair");
        singletonMap = Collections.singletonMap(pair.first, pair.second);
        NullChecks.checkValueNotNull(singletonMap, "singletonMap(pair.first, pair.second)");
        return singletonMap;
    }

    /**
     * A repeated key overwrites the earlier value but keeps the position of its first insertion.
     */
    public static final void putPairs(ArrayList arrayList, LinkedHashMap linkedHashMap) {
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            KeyValuePair pair = (KeyValuePair) it.next();
            linkedHashMap.put(pair.first, pair.second);
        }
    }

    // Bits 2, 4 and 8 of the mask replace the destination offset, start and end with their defaults.
    public static void copyRange(Object[] objArr, Object[] objArr2, int i, int i2, int i3, int i4) {
        if ((i4 & 2) != 0) {
            i = 0;
        }
        if ((i4 & 4) != 0) {
            i2 = 0;
        }
        if ((i4 & 8) != 0) {
            i3 = objArr.length;
        }
        NullChecks.checkParameterNotNull(objArr, "<this>");
        // Copies end minus start elements to objArr2 starting at offset i. For example, start 2
        // and end 5 copy three elements.
        System.arraycopy(objArr, i2, objArr2, i, i3 - i2);
    }
}
