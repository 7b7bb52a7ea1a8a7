/*
 * Holds the five text values of one winners-report line, which are set and read one at a time with
 * no conversion or check.
 */
package app.db;

/**
 * One line of the winners report, as text; nothing in the database class reads or writes it.
 */
public class Profile {

    /**
     * Because every field is a String, any sum or comparison of profit, amount or paid needs
     * parsing by the caller, and each field stays null until set.
     */
    private String invoice;
    private String client;
    private String profit;
    private String amount;
    private String paid;

    public String getClient() {
        return client;
    }

    public String getInvoice() {
        return invoice;
    }

    public String getProfit() {
        return profit;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaid() {
        return paid;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }
}
