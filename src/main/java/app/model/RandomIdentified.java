package app.model;

import java.util.Random;

public class RandomIdentified implements Cloneable {
    // Shared time-seeded generator; every instance draws its own id from it.
    public static final Random random = new Random(System.currentTimeMillis());
    /**
     * Clone copies this field, so a clone shares the id of its source. Distinct draws are not
     * checked for uniqueness.
     */
    public final long randomId = random.nextLong();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
