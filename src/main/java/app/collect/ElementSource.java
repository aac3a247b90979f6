package app.collect;

import java.util.Iterator;

/**
 * A source whose elements are read through a fresh iterator.
 */
public interface ElementSource {
    Iterator iterator();
}
