/*
 * Mirrors the tipossorteo columns as values that are set and read one at a time, with no checks on
 * the text codes or the returns.
 */
package app.db;

/**
 * Holds one tipossorteo row as plain fields: the draw's name, reventado (S/N), status (A/I), block
 * time and the returns of the first, second, third and reventado prize.
 */
public class DrawConfig {

    private String title;
    /**
     * The seed sets this to 'S' only for draws 8, 12 and 17, and the schema defaults it to 'N'.
     */
    private String reventado;
    private String status;
    /**
     * This is text in hours and minutes, as in the seeded '09:50', and nothing here parses it.
     */
    private String blockTime;
    /**
     * This is tipossorteo.id, which ventatiemposenc.tiposorteo and numsrestring.sorteo refer to.
     */
    private int id;
    /**
     * Every seeded draw has 80 here, while the second and third returns are seeded as 0.
     */
    private int firstReturn;
    /**
     * Maps to retornoreven, which the seed inserts leave out, so each seeded draw gets the schema
     * default of 200.
     */
    private int reventadoReturn;
    private int secondReturn;
    private int thirdReturn;

    public String getTitle() {
        return title;
    }

    public String getReventado() {
        return reventado;
    }

    public String getStatus() {
        return status;
    }

    public String getBlockTime() {
        return blockTime;
    }

    public int getId() {
        return id;
    }

    public int getFirstReturn() {
        return firstReturn;
    }

    public int getReventadoReturn() {
        return reventadoReturn;
    }

    public int getSecondReturn() {
        return secondReturn;
    }

    public int getThirdReturn() {
        return thirdReturn;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReventado(String reventado) {
        this.reventado = reventado;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setBlockTime(String blockTime) {
        this.blockTime = blockTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFirstReturn(int firstReturn) {
        this.firstReturn = firstReturn;
    }

    public void setReventadoReturn(int reventadoReturn) {
        this.reventadoReturn = reventadoReturn;
    }

    public void setSecondReturn(int secondReturn) {
        this.secondReturn = secondReturn;
    }

    public void setThirdReturn(int thirdReturn) {
        this.thirdReturn = thirdReturn;
    }
}
