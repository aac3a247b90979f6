package app.maps;

import java.util.Collections;
import java.util.Map;

/**
 * Holds the one shared, immutable empty map.
 */
public final class EmptyMapHolder {
    public static final Map INSTANCE = Collections.emptyMap();
}
