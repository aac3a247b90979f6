package app.ui;

public final class SortableItem implements Comparable {
    public long itemId = -1;
    public long categoryId = -1;
    public final String name;
    public final int imageId;
    public String categoryName;
    public boolean favourite;

    public SortableItem(String name, int imageId) {
        this.name = name;
        this.imageId = imageId;
    }

    /**
     * Orders by name only, with case-sensitive String comparison. The ids and category name are
     * ignored, and a null name throws.
     */
    @Override
    public int compareTo(Object obj) {
        SortableItem sortableItem = (SortableItem) obj;
        return this.name.compareTo(sortableItem.name);
    }
}
