package app.db;

/**
 * One row of the webservices table: its id and the address kept in descripcion.
 */
public class Webservice {

    /**
     * Both fields stay null until their setters run. The id is held as text.
     */
    private String id;
    private String description;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
