/*
 * Carries a ticket header into TicketDatabase.insertTicket, whose buildTicketValues copies each
 * field into a ventatiemposenc column. The stored tstamp comes from the clock at insert time, not
 * from this object.
 */
package app.db;

public class TicketHeader {

    /**
     * This is the ventatiemposenc key, so a second insert with the same id fails and insertTicket
     * returns false.
     */
    private int id;
    /**
     * A null client or status is put as an explicit NULL, which the NOT NULL columns reject
     * instead of using their defaults.
     */
    private String client;
    private String condition;
    private String status;
    /**
     * String.valueOf stores a null here as the text "null".
     */
    private String drawDate;
    /**
     * Refers to a tipossorteo id, and the seed provides ids 1 to 20.
     */
    private int drawType;
    private String user;
    private int amount;

    public String getClient() {
        return client;
    }

    public String getCondition() {
        return condition;
    }

    public String getStatus() {
        return status;
    }

    public String getDrawDate() {
        return drawDate;
    }

    public int getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }

    public int getDrawType() {
        return drawType;
    }

    public String getUser() {
        return user;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDrawDate(String drawDate) {
        this.drawDate = drawDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
