/*
 * Named item with an inherited random id, cloneable, whose natural ordering compares names
 * case-sensitively via String.compareTo.
 */
package app.model;

public class Item extends RandomIdentified implements Comparable {
    public String name;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public final int compareTo(Object other) {
        Item item = (Item) other;
        return this.name.compareTo(item.name);
    }
}
