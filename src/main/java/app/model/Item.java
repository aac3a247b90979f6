package app.model;

import app.checks.NullChecks;

public class Item extends RandomIdentified implements Comparable {
    public String name;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public final int compareTo(Object obj) {
        Item item = (Item) obj;
        NullChecks.checkParameterNotNull(item, "other");
        String str = this.name;
        NullChecks.checkNotNull(str);
        String str2 = item.name;
        NullChecks.checkNotNull(str2);
        return str.compareTo(str2);
    }
}
