/*
 * Copies every element the ElementSource's iterator yields, in order, into a new ArrayList and
 * returns the result of AppUtils.readOnlyList on it.
 */
package app.collect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import m3.AppUtils;

public final class ListUtils extends MapUtils {
    public static final List toList(ElementSource source) {
        ArrayList list = new ArrayList();
        Iterator it = source.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            list.add(next);
        }
        return AppUtils.readOnlyList(list);
    }
}
