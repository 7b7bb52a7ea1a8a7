package reports;

import android.os.Environment;

import app.db.NumberItem;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import jxl.write.WriteException;

/**
 * Writes a draw's sales report as plain text in Download/Reporte Tiempos, one "numero monto" line
 * each.
 */
public class TxtWriter {

    /**
     * The file is "sorteo-fecha.txt", or "sorteo(Reventados)-fecha.txt" with the reventado amounts
     * when tipo is montoreven. WriteException is declared beside IOException for the caller's
     * catch, which it shares with the .xls writer.
     */
    public void writeTxt(List<NumberItem> lineas, String sorteo, String fecha, String negocio,
                         String retorno, String tipo) throws IOException, WriteException {
        // tipo must not be null.
        boolean reventados = tipo.equals("montoreven");
        File carpeta = new File(Environment.getExternalStorageDirectory(), "/Download/Reporte Tiempos");
        carpeta.mkdirs();
        String nombre = reventados ? sorteo + "(Reventados)-" + fecha : sorteo + "-" + fecha;
        // The writer is closed even when a line fails, keeping the lines written before it.
        try (Writer salida = new FileWriter(new File(carpeta, nombre + ".txt"))) {
            salida.write(negocio + "\n");
            salida.write("SORTEO: " + sorteo + (reventados ? "(Reventados)" : "") + "\n");
            salida.write("FECHA: " + fecha + "\n");
            salida.write("RETORNO: " + retorno + "\n");
            long total = 0;
            for (NumberItem item : lineas) {
                // The report sums one amount column only: the reventado amounts replace the normal
                // ones.
                String monto = reventados ? item.getMontoReven() : item.getMonto();
                salida.write(item.getNumero() + " " + monto + "\n");
                // Each amount must be whole-number text. "1,000" or "1.5" throws after the earlier
                // lines are already written.
                total += Long.parseLong(monto);
            }
            salida.write("TOTAL: " + total + "\n");
        }
    }
}
