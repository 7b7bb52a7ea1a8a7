package app.db;

/**
 * Plain holder of one ticket of the ticket list; every field is text, including the id and the amount, and each
 * stays null until it is set.
 */
public class DrawResult {

    private String condition;
    private String status;
    private String label;
    private String id;
    private String amount;
    private String client;

    public String getCondition() {
        return condition;
    }

    public String getStatus() {
        return status;
    }

    public String getLabel() {
        return label;
    }

    public String getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getClient() {
        return client;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setClient(String client) {
        this.client = client;
    }
}
