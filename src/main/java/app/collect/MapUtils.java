package app.collect;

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
    public static final Map toMap(ArrayList pairs) {
        int size = pairs.size();
        if (size == 0) {
            return EmptyMapHolder.INSTANCE;
        }
        if (size != 1) {
            LinkedHashMap map = new LinkedHashMap(AppUtils.capacityFor(pairs.size()));
            putPairs(pairs, map);
            return map;
        }
        KeyValuePair pair = (KeyValuePair) pairs.get(0);
        return Collections.singletonMap(pair.first, pair.second);
    }

    /**
     * A repeated key overwrites the earlier value but keeps the position of its first insertion.
     */
    public static final void putPairs(ArrayList pairs, LinkedHashMap map) {
        Iterator it = pairs.iterator();
        while (it.hasNext()) {
            KeyValuePair pair = (KeyValuePair) it.next();
            map.put(pair.first, pair.second);
        }
    }

    // Bits 2, 4 and 8 of the mask replace the destination offset, start and end with their defaults.
    public static void copyRange(Object[] source, Object[] destination, int destinationOffset, int start, int end, int mask) {
        if ((mask & 2) != 0) {
            destinationOffset = 0;
        }
        if ((mask & 4) != 0) {
            start = 0;
        }
        if ((mask & 8) != 0) {
            end = source.length;
        }
        // Copies end minus start elements to destination starting at destinationOffset. For
        // example, start 2 and end 5 copy three elements.
        System.arraycopy(source, start, destination, destinationOffset, end - start);
    }
}
