/*
 * Robolectric tests for ReporteVentasXSorteo, which lists sales per draw and date between the two
 * date fields. setUp writes sales on DIA, on two earlier dates and today, then opens the screen.
 * The range helper writes both fields, and the list reloads from that text change alone. The tests
 * check the screen rows and totals, the printed report and the Excel file named after the range.
 */
package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lorradex.tiemposaj.R;

import java.io.File;
import java.io.PipedInputStream;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReporteVentasXSorteoTest {

    ReporteVentasXSorteo screen;
    /**
     * Day-first date shared by the setUp sales and the ranges; draws 1 and 8 both sell on it.
     */
    static final String DIA = "05-03-2024";

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        Phone.sell(1, 1, DIA, "Ana", "5:1000:0", "12:200:0");
        Phone.sell(2, 1, DIA, "Luis", "5:500:0");
        Phone.sell(3, 8, DIA, "Eva", "5:1000:500", "9:100:0");
        Phone.sell(4, 1, "01-02-2024", "Ana", "9:100:0");
        Phone.sell(5, 1, "05-12-2023", "Eva", "9:700:0");
        Phone.sell(6, 1, Phone.today(), "Rosa", "7:400:0");
        screen = Robolectric.buildActivity(ReporteVentasXSorteo.class).setup().get();
    }

    void range(String desde, String hasta) {
        ((TextView) screen.findViewById(R.id.txtfecha_RV)).setText(desde);
        ((TextView) screen.findViewById(R.id.txtfechahasta_RV)).setText(hasta);
    }

    /**
     * Columns 0 to 2 of one row: the date and draw label, the sales amount and the reventado
     * amount.
     */
    static String row(Sheet sheet, int r) {
        return sheet.getCell(0, r).getContents() + " " + sheet.getCell(1, r).getContents() + " " + sheet.getCell(2, r).getContents();
    }

    @Test
    public void listsTheSalesOfEachDrawInTheRange() {
        // The screen opens on today, where only Rosa's 400 was sold.
        assertEquals(Phone.today() + "\nLa Primera 10AM ₡400", Phone.rows(screen));
        range(DIA, DIA);
        // One row per draw and date: draw 1 with 1200 plus 500 gives 1700, and draw 8 has 1100 in
        // sales plus a 500 reventado.
        assertEquals("2 registros", Phone.text(screen, R.id.lbl_registros));
        // The screen total adds the reventado: 1700+1100+500=3300.
        assertEquals("Total de Ventas: ₡3300", Phone.text(screen, R.id.txttotalventas_RV));
        assertEquals(DIA + "\nLa Primera 10AM ₡1700," + DIA + "\nReventado 1PM ₡1100 ₡500", Phone.rows(screen));
        range("01-12-2023", "06-03-2024");
        // Rows are ordered by calendar date, not by the day-first text. The total is
        // 700+100+1700+1100+500=4100.
        assertEquals("05-12-2023\nLa Primera 10AM ₡700,01-02-2024\nLa Primera 10AM ₡100," + DIA + "\nLa Primera 10AM ₡1700,"
                + DIA + "\nReventado 1PM ₡1100 ₡500", Phone.rows(screen));
        assertEquals("Total de Ventas: ₡4100", Phone.text(screen, R.id.txttotalventas_RV));
        range("01-02-2024", "01-02-2024");
        assertEquals("01-02-2024\nLa Primera 10AM ₡100", Phone.rows(screen));
        range("02-02-2024", "02-02-2024");
        // A range with no sales shows sin Datos and a zero total.
        assertEquals("sin Datos", Phone.text(screen, R.id.lbl_registros));
        assertEquals("Total de Ventas: ₡0", Phone.text(screen, R.id.txttotalventas_RV));
    }

    @Test
    public void printsTheRangeReport() throws Exception {
        range(DIA, DIA);
        PipedInputStream printer = Phone.pairPrinter();
        screen.findViewById(R.id.btnimprimir_RV).performClick();
        Phone.idle();
        String out = Phone.read(printer);
        // The draw line is left blank in this report.
        assertTrue(out, out.contains("REPORTE DE VENTAS\nSORTEO: \nDESDE: " + DIA + "\nHASTA: " + DIA + "\n"));
        assertTrue(out, out.contains("\n1,700" + DIA + "\nLa Primera 10AM             \n1,100" + DIA + "\nReventado 1PM             \n"));
        // Unlike the screen, the printed total leaves out the reventado: 1700+1100=2800.
        assertTrue(out, out.contains("TOTAL DE LINEAS: 2\nTOTAL DE VENTAS: 2,800\n"));
        assertEquals("Impresion Realizada Exitosamente.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportsTheRangeToExcel() throws Exception {
        range("01-02-2024", DIA);
        screen.findViewById(R.id.btn_Excel_RV).performClick();
        Sheet sheet = Workbook.getWorkbook(new File(Phone.reports(), "Ventas desde 01-02-2024 hasta " + DIA + ".xls")).getSheet(0);
        assertEquals("Tiempos SU NOMBRE", sheet.getCell(0, 0).getContents());
        assertEquals("DESDE: 01-02-2024|HASTA: " + DIA, sheet.getCell(0, 1).getContents() + "|" + sheet.getCell(0, 2).getContents());
        // Data starts at row 4, in date order, with the reventado in the third column.
        assertEquals("01-02-2024\nLa Primera 10AM 100 0|" + DIA + "\nLa Primera 10AM 1700 0|" + DIA + "\nReventado 1PM 1100 500", row(sheet, 4) + "|" + row(sheet, 5) + "|" + row(sheet, 6));
    }

    @Test
    public void emptyRangeExportsOnlyTheHeaderAndPrintNeedsAPrinter() throws Exception {
        range("02-02-2024", "02-02-2024");
        screen.findViewById(R.id.btn_Excel_RV).performClick();
        // With no sales the file still holds its four header rows.
        assertEquals(4, Workbook.getWorkbook(new File(Phone.reports(), "Ventas desde 02-02-2024 hasta 02-02-2024.xls")).getSheet(0).getRows());
        screen.findViewById(R.id.btnimprimir_RV).performClick();
        Phone.idle();
        assertEquals("Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", ShadowToast.getTextOfLatestToast());
    }
}
