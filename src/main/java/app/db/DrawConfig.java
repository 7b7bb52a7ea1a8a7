package app.db;

/**
 * Holds draw settings as plain fields; no check keeps minimum at or below maximum, or count within
 * limit.
 */
public class DrawConfig {

    private String title;
    private String label;
    private String code;
    private String kind;
    /**
     * All numeric fields start at 0 until they are set.
     */
    private int id;
    private int minimum;
    private int maximum;
    private int limit;
    private int count;

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    public String getKind() {
        return kind;
    }

    public int getId() {
        return id;
    }

    public int getMinimum() {
        return minimum;
    }

    public int getMaximum() {
        return maximum;
    }

    public int getLimit() {
        return limit;
    }

    public int getCount() {
        return count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
