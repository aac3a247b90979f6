/*
 * Titled group holding image ids and an inherited random id; natural ordering compares titles and
 * casts the other object to Group.
 */
package app.model;

public class Group extends RandomIdentified implements Comparable {
    public int imageId;
    public int defaultImageId = 7;
    public String title;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public final int compareTo(Object other) {
        Group group = (Group) other;
        return this.title.compareTo(group.title);
    }
}
