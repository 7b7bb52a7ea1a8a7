package app.report;

import android.os.Environment;

import app.db.NumberItem;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Writes the sales per draw of a date range as "Ventas desde <desde> hasta <hasta>.xls" in
 * Download/Reporte Tiempos.
 */
public class ExcelExporter {

    /**
     * Each item's numero holds the date and the draw; its amounts go in the next two columns.
     */
    public void createReport(List<NumberItem> items, String desde, String hasta, String negocio)
            throws IOException, WriteException {
        // mkdirs does nothing when the folder already exists.
        File carpeta = new File(Environment.getExternalStorageDirectory(), "/Download/Reporte Tiempos");
        carpeta.mkdirs();
        // desde and hasta go into the file name exactly as given, so exporting the same range
        // again writes to the same file name.
        WritableWorkbook libro = Workbook.createWorkbook(new File(carpeta, "Ventas desde " + desde + " hasta " + hasta + ".xls"));
        WritableSheet hoja = libro.createSheet("Ventas", 0);
        hoja.addCell(new Label(0, 0, negocio));
        hoja.addCell(new Label(0, 1, "DESDE: " + desde));
        hoja.addCell(new Label(0, 2, "HASTA: " + hasta));
        hoja.addCell(new Label(0, 3, "Sorteo"));
        hoja.addCell(new Label(1, 3, "Monto"));
        hoja.addCell(new Label(2, 3, "Reventados"));
        // Rows 0–3 hold the business name, the range and the headings, so items start at row 4.
        int fila = 4;
        for (NumberItem item : items) {
            hoja.addCell(new Label(0, fila, item.getNumero()));
            // A null or non-numeric amount throws here, before write() is reached.
            hoja.addCell(new Number(1, fila, Double.parseDouble(item.getMonto())));
            hoja.addCell(new Number(2, fila, Double.parseDouble(item.getMontoReven())));
            fila++;
        }
        // write() must come before close(), or the cells are never stored.
        libro.write();
        libro.close();
    }
}
