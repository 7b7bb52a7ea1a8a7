package app.db;

/**
 * One sold number of a report: the number, its amount and its reventado amount, all as text as
 * the report queries read them.
 */
public class NumberItem {

    /**
     * All three stay text. ExcelExporter runs monto and montoReven through Double.parseDouble, so
     * those two must hold plain numbers.
     */
    private String numero;
    private String monto;
    private String montoReven;

    public String getNumero() {
        return numero;
    }

    public String getMonto() {
        return monto;
    }

    public String getMontoReven() {
        return montoReven;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public void setMontoReven(String montoReven) {
        this.montoReven = montoReven;
    }
}
