package app.ui;


public final class SortableItem implements Comparable {
    public long createdTime = -1;
    public long modifiedTime = -1;
    public final String name;
    public final int id;
    public String label;
    public boolean favourite;

    public SortableItem(String name, int id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Orders by name only, with case-sensitive String comparison. The times, id and label are
     * ignored, and a null name throws.
     */
    @Override
    public int compareTo(Object obj) {
        SortableItem sortableItem = (SortableItem) obj;
        return this.name.compareTo(sortableItem.name);
    }
}
