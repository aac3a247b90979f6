package app.model;

import app.checks.NullChecks;

public class Group extends RandomIdentified implements Comparable {
    public int id;
    public int level = 7;
    public String title;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public final int compareTo(Object obj) {
        Group group = (Group) obj;
        NullChecks.checkParameterNotNull(group, "other");
        String str = this.title;
        NullChecks.checkNotNull(str);
        String str2 = group.title;
        NullChecks.checkNotNull(str2);
        return str.compareTo(str2);
    }
}
