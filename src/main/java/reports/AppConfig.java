/*
 * Builds one JExcelApi workbook per call from a draw's per-number amounts. It writes four header
 * rows, a column heading row, one row per entry and a closing TOTAL row, then writes the file.
 * Amounts arrive as strings and are summed as doubles.
 */
package reports;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Writes a draw's sales report as an .xls file in Download/Reporte Tiempos.
 */
public class AppConfig {

    /**
     * Each row holds "numero" and "monto". The file is "sorteo-fecha.xls", or
     * "sorteo(Reventados)-fecha.xls" when tipo is montoreven, the names the screens open.
     */
    public void writeExcel(List<HashMap<String, String>> numeros, String sorteo, String fecha,
                           String negocio, String retorno, String tipo) throws IOException, WriteException {
        File carpeta = new File(Environment.getExternalStorageDirectory(), "/Download/Reporte Tiempos");
        carpeta.mkdirs();
        // For example, sorteo "1-La Primera 10AM" with tipo montoreven gives "1-La Primera
        // 10AM(Reventados)-" followed by the date, which is the file FacturasTest opens.
        String nombre = tipo.equals("montoreven") ? sorteo + "(Reventados)-" + fecha : sorteo + "-" + fecha;
        WritableWorkbook libro = Workbook.createWorkbook(new File(carpeta, nombre + ".xls"));
        WritableSheet hoja = libro.createSheet("Ventas", 0);
        hoja.addCell(new Label(0, 0, negocio));
        hoja.addCell(new Label(0, 1, "SORTEO: " + sorteo + (tipo.equals("montoreven") ? "(Reventados)" : "")));
        hoja.addCell(new Label(0, 2, "FECHA: " + fecha));
        hoja.addCell(new Label(0, 3, "RETORNO: " + retorno));
        hoja.addCell(new Label(0, 4, "Número"));
        hoja.addCell(new Label(1, 4, "Monto"));
        // Data starts on row 5, under headers on rows 0 to 4. Three entries fill rows 5, 6 and 7,
        // so TOTAL lands on row 8, the cell FacturasTest reads.
        int fila = 5;
        double total = 0;
        for (HashMap<String, String> linea : numeros) {
            // A missing or non-numeric monto throws here, before the workbook is written.
            double monto = Double.parseDouble(linea.get("monto"));
            hoja.addCell(new Label(0, fila, linea.get("numero")));
            hoja.addCell(new Number(1, fila, monto));
            total += monto;
            fila++;
        }
        hoja.addCell(new Label(0, fila, "TOTAL"));
        hoja.addCell(new Number(1, fila, total));
        // Cells exist only in memory until write, which must come before close.
        libro.write();
        libro.close();
    }
}
