package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Single SQLiteOpenHelper for the database file "NumberPos", schema version 1. Every query and
 * insert method reassigns the shared "database" field before using it.
 */
public class TicketDatabase extends SQLiteOpenHelper {

    /**
     * Lazily created and not synchronized, so two threads calling getInstance at the same moment
     * can each build a helper.
     */
    private static TicketDatabase instance;
    private SQLiteDatabase database;

    private TicketDatabase(Context context) {
        // Version 1 is the only schema, and onUpgrade does nothing, so raising this number without
        // filling onUpgrade leaves existing installs on the old tables.
        super(context, "NumberPos", null, 1);
    }

    /**
     * Always wraps the application context, so the helper never holds on to an Activity passed in
     * by the caller.
     */
    public static TicketDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new TicketDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Inserta una línea de apuesta en la base de datos
     *
     * @param betLine La línea de apuesta a insertar
     * @return true si la inserción fue exitosa, false en caso contrario
     */
    public boolean insertBetLine(BetLine betLine) {
        // Any failure inside insertOrThrow is reported as false and written to the error log file
        // rather than thrown to the caller.
        database = getWritableDatabase();
        boolean success = true;
        try {
            // The primary key is (id, numero), so a second line with the same ticket id and number
            // fails and lands in the log.
            database.insertOrThrow("ventatiemposdet", null, buildBetLineValues(betLine));
        } catch (SQLException e) {
            success = false;
            logError("ventatiemposdet", e.getMessage());
        }
        return success;
    }

    /**
     * Inserta un encabezado de ticket en la base de datos
     *
     * @param ticket El encabezado del ticket a insertar
     * @return true si la inserción fue exitosa, false en caso contrario
     */
    public boolean insertTicket(TicketHeader ticket) {
        database = getWritableDatabase();
        boolean success = true;
        try {
            // A repeated ticket id violates the primary key and returns false.
            database.insertOrThrow("ventatiemposenc", null, buildTicketValues(ticket));
        } catch (SQLException e) {
            success = false;
            logError("ventatiemposenc", e.getMessage());
        }
        return success;
    }

    /**
     * Actualiza un registro en la tabla de configuración
     *
     * @param setting El registro de configuración a actualizar
     * @return true si la actualización fue exitosa, false en caso contrario
     */
    public boolean updateSetting(ConfigSetting setting) {
        database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("descripcion", setting.getDescription());
        values.put("parametros", setting.getParameters());
        try {
            // The id is concatenated into the where clause; an id that matches no row still
            // returns true, because the affected row count is ignored.
            database.update("configuracion", values, "id=" + setting.getId(), null);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Ejecuta una sentencia SQL sin retornar resultados
     *
     * @param sql La sentencia SQL a ejecutar
     * @return true si la ejecución fue exitosa, false en caso contrario
     */
    public boolean execRaw(String sql) {
        // Unlike the insert methods, a failure here is neither logged nor thrown; the caller only
        // sees false.
        database = getWritableDatabase();
        try {
            database.execSQL(sql);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Ejecuta una consulta SQL que retorna un valor escalar
     *
     * @param sql La consulta SQL a ejecutar
     * @return El valor de la primera columna de la primera fila o "error" si el cursor es nulo o vacío
     */
    public String queryScalar(String sql) {
        database = getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : "error";
            } finally {
                cursor.close();
            }
        }
        return "error";
    }

    /**
     * Ejecuta una consulta SQL y retorna el cursor con los resultados
     *
     * @param sql La consulta SQL a ejecutar
     * @return El cursor con los resultados de la consulta
     */
    public Cursor rawQuery(String sql) {
        // The caller owns the returned cursor and must close it.
        database = getReadableDatabase();
        return database.rawQuery(sql, null);
    }

    /**
     * Crea todas las tablas de la base de datos y carga los datos iniciales
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tabla de tipos de sorteo
        db.execSQL("CREATE TABLE tipossorteo (" +
                "   id int(11) NOT NULL ," +
                "   descripcion varchar(100) NOT NULL," +
                "   retorno int(11) NOT NULL," +
                "   retornoreven int(11) NOT NULL default 200," +
                "   retornosegundo int(11) NOT NULL," +
                "   retornotercero int(11) NOT NULL," +
                "   usuario_modifica varchar(45) DEFAULT NULL," +
                "   hora_bloqueo varchar(10)," +
                "   tstamp timestamp NULL DEFAULT CURRENT_TIMESTAMP," +
                "   estado_sorteo varchar(1) DEFAULT 'A'," +
                "   es_reventado varchar(1) DEFAULT 'N'," +
                "   PRIMARY KEY (id) )");
        // Tabla de encabezados de ventas
        db.execSQL("CREATE TABLE ventatiemposenc  (" +
                "    id  int(11) NOT NULL," +
                "    tiposorteo  int(11) NOT NULL," +
                "    cliente  varchar(200) NOT NULL DEFAULT 'Contado'," +
                "    estado  varchar(1) NOT NULL DEFAULT 'V'," +
                "    fechadesorteo  date NOT NULL," +
                "    tstamp  timestamp," +
                "    usuario  varchar(45) NOT NULL DEFAULT 'vendedor'," +
                "    monto  int(11) NOT NULL," +
                "    pagada  varchar(20) default 'no'," +
                "    condicion  varchar(20) default 'contado'," +
                "   PRIMARY KEY ( id )" +
                "   FOREIGN KEY ( tiposorteo ) REFERENCES  tipossorteo( id ) )");
        // Tabla de detalles de ventas
        db.execSQL("CREATE TABLE ventatiemposdet (" +
                "   id int(11) NOT NULL," +
                "   numero int(11) NOT NULL," +
                "   monto int(11) NOT NULL," +
                "   montoreven int(11) not null default 0," +
                "   PRIMARY KEY (id,numero) )");
        // Tabla de configuración
        db.execSQL("CREATE TABLE configuracion (" +
                "   id int(11) NOT NULL ," +
                "   descripcion varchar(100) NOT NULL," +
                "   parametros varchar(200) NOT NULL," +
                "   PRIMARY KEY (id) )");
        // Tabla de números restringidos
        db.execSQL("CREATE TABLE numsrestring (" +
                "   sorteo int(11) NOT NULL ," +
                "   numero varchar(100) NOT NULL," +
                "   porcentaje int(11)," +
                "   bloquear TEXT NOT NULL DEFAULT 'N'," +
                "   montopermitido int(11)," +
                "   tstamp timestamp NULL DEFAULT CURRENT_TIMESTAMP," +
                "   PRIMARY KEY (sorteo,numero)" +
                "   FOREIGN KEY ( sorteo ) REFERENCES  tipossorteo( id ) )");
        // Tabla de números ganadores
        db.execSQL("CREATE TABLE numeros_ganadores (" +
                "   fecha  date NOT NULL," +
                "   sorteo  int(11) NOT NULL," +
                "   numero int(11) NOT NULL )");
        // Tabla de webservices
        db.execSQL("CREATE TABLE webservices (" +
                "   id int(11) NOT NULL ," +
                "   descripcion varchar(100) NOT NULL," +
                "   PRIMARY KEY (id) )");

        // Inserta datos iniciales
        db.execSQL("insert into webservices values(1,'http://203.0.113.10:8585/sistema')");
        // Ids 1 through 36 are seeded except 13, so an update with id 13 changes no row.
        db.execSQL("insert into configuracion values(1,'impresora','IMPRETIEMPOS')");
        db.execSQL("insert into configuracion values(2,'tipo_impresora','58mm')");
        db.execSQL("insert into configuracion values(3,'webservices','http://203.0.113.10:8585/sistema')");
        db.execSQL("insert into configuracion values(4,'negocio','Tiempos SU NOMBRE')");
        db.execSQL("insert into configuracion values(5,'telefono','')");
        db.execSQL("insert into configuracion values(6,'unaodosfacturas','uno')");
        db.execSQL("insert into configuracion values(7,'sumarmontos','si')");
        db.execSQL("insert into configuracion values(8,'nuevalinea','nueva')");
        db.execSQL("insert into configuracion values(9,'encoding','GB18030')");
        db.execSQL("insert into configuracion values(10,'estilo','movil')");
        db.execSQL("insert into configuracion values(11,'fecha_ingreso','30/11/88')");
        db.execSQL("insert into configuracion values(12,'imagen_perfil','No Configurado')");
        db.execSQL("insert into configuracion values(14,'tamanio_impre_letras','14')");
        db.execSQL("insert into configuracion values(15,'tamanio_impre_nums','60')");
        db.execSQL("insert into configuracion values(16,'comodin','0')");
        db.execSQL("insert into configuracion values(17,'usa_impre','no')");
        db.execSQL("insert into configuracion values(18,'msj_impre','Es responsabilidad del cliente  revisar que fecha,sorteo y nu   meros sean los correctos')");
        db.execSQL("insert into configuracion values(19,'usuarioftp','usuarioftp')");
        db.execSQL("insert into configuracion values(20,'passftp','passftp')");
        db.execSQL("insert into configuracion values(21,'urlftp','urlftp')");
        db.execSQL("insert into configuracion values(22,'redonventas','si')");
        db.execSQL("insert into configuracion values(23,'monto_banquero','75')");
        db.execSQL("insert into configuracion values(24,'agrupa_nums','si')");
        db.execSQL("insert into configuracion values(25,'nom_cliente','contado')");
        db.execSQL("insert into configuracion values(26,'vende_pri_nums','no')");
        db.execSQL("insert into configuracion values(27,'valida_grupo','no')");
        db.execSQL("insert into configuracion values(28,'imprimeqr','no')");
        db.execSQL("insert into configuracion values(29,'estado','activo')");
        db.execSQL("insert into configuracion values(30,'opcionesventa','si')");
        db.execSQL("insert into configuracion values(31,'mi_id','0000')");
        db.execSQL("insert into configuracion values(32,'mm_reven','no')");
        db.execSQL("insert into configuracion values(33,'valida_lic','no')");
        db.execSQL("insert into configuracion values(34,'en_linea','si')");
        db.execSQL("insert into configuracion values(35,'contrasenia','xxx')");
        db.execSQL("insert into configuracion values(36,'contrasenia_sorteos','progra')");

        // Inserta sorteos iniciales
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(1,'La Primera 10AM',80,0,0,'A','09:50','N')");
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(2,'Nica 11AM',80,0,0,'A','10:50','N')");
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(3,'Honduras 11AM',80,0,0,'A','10:50','N')");
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(4,'Pana 1130AM',80,0,0,'A','11:20','N')");
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(5,'Domi 1230PM',80,0,0,'A','12:20','N')");
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(6,'NewYork 1230PM',80,0,0,'A','12:20','N')");
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(7,'Tica 1PM',80,0,0,'A','12:50','N')");
        // Draws marked 'S' in es_reventado (ids 8, 12, 17) are the reventado variants; the rest
        // are 'N'.
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(8,'Reventado 1PM',80,0,0,'A','12:50','S')");
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(9,'Honduras 3PM',80,0,0,'A','14:50','N')");
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(10,'Nica 3PM',80,0,0,'A','14:50','N')");
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(11,'Tica Tarde',80,0,0,'A','16:20','N')");
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(12,'Reventado Tarde',80,0,0,'A','16:20','S')");
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(13,'La Primera Noche',80,0,0,'A','17:50','N')");
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(14,'Nica 6PM',80,0,0,'A','17:50','N')");
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(15,'Domi Noche',80,0,0,'A','18:50','N')");
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(16,'Tica Noche',80,0,0,'A','19:20','N')");
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(17,'Reventado Noche',80,0,0,'A','19:20','S')");
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(18,'New York',80,0,0,'A','19:20','N')");
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(19,'Nica Noche',80,0,0,'A','20:50','N')");
        db.execSQL("insert into tipossorteo(id,descripcion,retorno,retornosegundo,retornotercero,estado_sorteo,hora_bloqueo,es_reventado) values(20,'Honduras Noche',80,0,0,'A','20:50','N')");
    }

    /**
     * Left empty, so a version bump neither migrates nor recreates tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Construye los valores para insertar una línea de apuesta
     *
     * @param betLine La línea de apuesta
     * @return Los valores a insertar
     */
    private ContentValues buildBetLineValues(BetLine betLine) {
        ContentValues values = new ContentValues();
        values.put("id", betLine.getId());
        values.put("numero", betLine.getNumber());
        values.put("monto", betLine.getAmount());
        // montoreven is always written, so the column default of 0 only applies to rows inserted
        // elsewhere.
        values.put("montoreven", betLine.getReventadoAmount());
        return values;
    }

    /**
     * Construye los valores para insertar un encabezado de ticket
     *
     * @param ticket El encabezado del ticket
     * @return Los valores a insertar
     */
    private ContentValues buildTicketValues(TicketHeader ticket) {
        ContentValues values = new ContentValues();
        values.put("id", ticket.getId());
        values.put("tiposorteo", ticket.getDrawType());
        values.put("cliente", ticket.getClient());
        values.put("estado", ticket.getStatus());
        // The draw date is stored exactly as the header's string; String.valueOf turns a null date
        // into the text "null", which gets past NOT NULL.
        values.put("fechadesorteo", String.valueOf(ticket.getDrawDate()));
        // Stored as text in day-first 12-hour form, for example "05-03-2024 2:07 PM", so sorting
        // tstamp as text does not give time order. Locale.US keeps the AM/PM marker in English.
        String timestamp = new SimpleDateFormat("dd-MM-yyyy h:mm a", Locale.US).format(new Date());
        values.put("tstamp", timestamp);
        values.put("usuario", ticket.getUser());
        values.put("monto", ticket.getAmount());
        // pagada is not set, so every new header starts with its default 'no'.
        values.put("condicion", ticket.getCondition());
        return values;
    }

    /**
     * Registra errores del sistema en un archivo de texto
     *
     * @param table   Nombre de la tabla relacionada al error
     * @param message Mensaje de error
     */
    private void logError(String table, String message) {
        // Writes to shared external storage; without storage permission, opening the writer fails,
        // and the error is only printed.
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "/Download/Reporte Tiempos");
        if (!dir.exists()) {
            try {
                // mkdir creates a single level, so it does nothing if Download itself is missing.
                dir.mkdir();
            } catch (SecurityException ignored) {
            }
        }
        BufferedWriter writer = null;
        try {
            File file = new File(root, "/Download/Reporte Tiempos" + "/" + "log_errores.txt");
            writer = new BufferedWriter(new FileWriter(file, true));
            // Each entry ends with "\n\r" and is appended, so the file grows without bound.
            writer.write(table + ": " + message + "\n\r");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing in finally flushes the buffered line even when the write threw partway
                // through.
                if (writer != null) writer.close();
            } catch (Exception ignored) {
            }
        }
    }
}
