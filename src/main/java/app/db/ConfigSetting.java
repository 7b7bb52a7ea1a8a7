/*
 * Carries one configuracion row, and TicketDatabase.updateSetting writes its description and
 * parameters to the row whose id matches.
 */
package app.db;

public class ConfigSetting {

    /**
     * No row is seeded with id 13, so updating it changes nothing but still returns true.
     */
    private int id;
    private String description;
    private String parameters;

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getParameters() {
        return parameters;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }
}
