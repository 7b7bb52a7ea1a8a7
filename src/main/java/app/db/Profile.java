package app.db;

/**
 * Plain text holder; nothing in the database class reads or writes it, so its meaning rests with
 * the callers.
 */
public class Profile {

    private String owner;
    private String title;
    private String category;
    private String code;
    private String remarks;

    public String getTitle() {
        return title;
    }

    public String getOwner() {
        return owner;
    }

    public String getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
