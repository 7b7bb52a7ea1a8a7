/*
 * Holds one sale line (ticket id, number, plain amount and reventado amount), which
 * TicketDatabase.insertBetLine copies column by column into ventatiemposdet.
 */
package app.db;

public class BetLine {

    /**
     * Together with number this forms the ventatiemposdet key, so inserting the same pair twice
     * fails, is logged, and returns false.
     */
    private int id;
    private int number;
    private int amount;
    private int reventadoAmount;

    public int getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }

    public int getReventadoAmount() {
        return reventadoAmount;
    }

    public int getNumber() {
        return number;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setReventadoAmount(int reventadoAmount) {
        this.reventadoAmount = reventadoAmount;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
