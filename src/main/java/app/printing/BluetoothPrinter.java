/*
 * Drives an ESC/POS receipt printer over a Bluetooth RFCOMM link, taking its settings from the
 * configuracion table of TicketDatabase. A caller runs findPairedDevice to pick the bonded device
 * whose name matches the configured model, then connect to open the socket, both streams and a
 * background reader, then a print method. The print methods build ESC/POS commands (ESC a for
 * alignment, ESC ! for print mode) and encode text with the configured charset. printTicket,
 * printTextAndClose, printCharsetTest and printStyleSamples end with disconnect, so connect is
 * needed again before the next job, while printText and printImageTicket leave the link open.
 */
package app.printing;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.db.TicketDatabase;

import app.imaging.BitmapEscPos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.UUID;

public class BluetoothPrinter {
	
	BluetoothAdapter adapter;
	BluetoothSocket socket;
	/**
	 * Set by findPairedDevice and used by connect to build the socket.
	 */
	BluetoothDevice device;
	/**
	 * Opened by connect; the print methods write here without a null check, so connect must have
	 * succeeded first.
	 */
	OutputStream output;
	/**
	 * Written by disconnect and read by the reader thread; volatile so the thread sees a stop set
	 * from another thread.
	 */
	volatile boolean stopped;
	InputStream input;
	Thread readerThread;
	/**
	 * Holds the bytes of the line the reader thread is collecting; bufferPos counts how many are
	 * stored.
	 */
	byte[] buffer;
	int bufferPos;

	/**
	 * Each setting falls back to its default when its row is missing (queryScalar gives "error") or
	 * the query throws.
	 */
	private String getEncoding(Activity p_CallingActivity){
		TicketDatabase tdb=TicketDatabase.getInstance(p_CallingActivity.getApplicationContext());
		String encoding="IBM860";
		try {
			String valor = tdb.queryScalar("select parametros from configuracion where descripcion='encoding'");
			if (!valor.equals("error")) encoding = valor;
		}catch(Exception e){

		}

		return encoding;
	}//encoding

	/**
	 * Bluetooth name that findPairedDevice must match exactly; defaults to MZ320.
	 */
	private String getPrinterModel(Activity p_CallingActivity){
		TicketDatabase tdb=TicketDatabase.getInstance(p_CallingActivity.getApplicationContext());
		String model="MZ320";
		try {
			String valor = tdb.queryScalar("select parametros from configuracion where descripcion='impresora'");
			if (!valor.equals("error")) model = valor;
		}catch(Exception e){

		}

		return model;
	}//model
	/**
	 * Paper width setting; only the value 58mm shortens the rulers, and any other value keeps the
	 * wide ones.
	 */
	private String getPrinterType(Activity p_CallingActivity){
		TicketDatabase tdb=TicketDatabase.getInstance(p_CallingActivity.getApplicationContext());
		String model="72mm";
		try {
			String valor = tdb.queryScalar("Select  parametros  from configuracion where descripcion='tipo_impresora'");
			if (!valor.equals("error")) model = valor;
		}catch(Exception e){

		}

		return model;
	}
	private String getLetterSize(Activity p_CallingActivity){
		TicketDatabase tdb=TicketDatabase.getInstance(p_CallingActivity.getApplicationContext());
		String model="18";
		try {
			// sum adds all matching rows and ifnull gives 18 when none match, so no error check is
			// done here; a result that is not a whole number from -128 to 127 makes Byte.parseByte
			// throw in the print methods.
			model = tdb.queryScalar("select ifnull(sum(parametros),'18') valor from configuracion where descripcion='tamanio_impre_letras'");
		}catch(Exception e){

		}

		return model;
	}
	private String getNumberSize(Activity p_CallingActivity){
		TicketDatabase tdb=TicketDatabase.getInstance(p_CallingActivity.getApplicationContext());
		String model="49";
		try {
			model = tdb.queryScalar("select ifnull(sum(parametros),'49') valor from configuracion where descripcion='tamanio_impre_nums'");
		}catch(Exception e){

		}

		return model;
	}

	public boolean connect(Activity p_CallingActivity)
	{
		boolean valor=false;
		try {
		    // Standard SerialPortService ID
		    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		    // Tries the SDP-based socket for the serial port UUID first; if creating or connecting
		    // it fails, it is closed and the hidden createRfcommSocket(int) is called by
		    // reflection on channel 1.
		    try{
		    	socket = device.createRfcommSocketToServiceRecord(uuid);
		    	socket.connect();
		    }catch(Exception e){
		    	Log.e("","Marco Vidal... intentando fallback");
		    	try { socket.close(); } catch (Exception closeError) { }
		    	socket=(BluetoothSocket)device.getClass().getMethod("createRfcommSocket", new Class[] {int.class}).invoke(device,1);
	            socket.connect();
		    }
		    output = socket.getOutputStream();
		    this.input = socket.getInputStream();
		    
		    // Must follow the assignment of input, since the reader thread reads from it.
		    startReading();
			
			valor= true;
			} catch (Exception e) {
			e.printStackTrace();
			// On any failure, including a null device, the socket is closed and false is returned.
			try { socket.close(); } catch (Exception closeError) { }
		}
		return valor;
	}	

	public Boolean findPairedDevice(Activity p_CallingActivity) {

		
		boolean valor=false;
		try {
			adapter = BluetoothAdapter.getDefaultAdapter();
			// Si el Bluetooth no esta encendido, invocamos una actividad nativa de Android para solicitarlo.
			 if(!adapter.isEnabled()){
		            Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		            // The enable request is only started, not awaited, so the bonded-device search
		            // below runs before the user answers it.
		            p_CallingActivity.startActivityForResult(enableBluetooth, 0);
		     }
		    
			// Obtenemos la lista de dispositivos emparejados
			Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice d : pairedDevices) {
					// The first bonded device whose name equals the configured model wins; a null
					// adapter or name throws and the method returns false.
					if (d.getName().equals(getPrinterModel(p_CallingActivity))) {
						device = d;
						valor=true;
						break;
					}
				}
			}
		} catch (Exception e) {
		
	
		
		}
		
		return valor;
	}//end findPairedDevice


	public void printText(String text,Activity p_CallingActivity) {
		try {
			// Alineacion: 48 izquierda, 49 centro, 50 derecha
			byte[] alignLeft = { 0x1B, 'a',  48 }; // left align
			output.write(alignLeft);

			output.write(text.getBytes(getEncoding(p_CallingActivity)));
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void printTicket(String empresa,String fecha,String articulos,String total,Activity p_CallingActivity) {
		try {

			// Each size setting becomes the third byte of ESC ! n; a value of 200 would make
			// parseByte throw and the ticket would go to the catch, which disconnects.
			byte[] format = { 27, 33, Byte.parseByte(getLetterSize(p_CallingActivity)) };
			byte[] format_numero = { 27, 33, Byte.parseByte(getNumberSize(p_CallingActivity)) };

			byte[] alignLeft = { 27, 97, 48 }; // left align
			byte[] alignCenter = { 27, 97, 49 }; // center align
			
			String encoding=getEncoding(p_CallingActivity);
			
			String nueva_linea=TicketDatabase.getInstance(p_CallingActivity.getApplicationContext())
					.queryScalar("Select  parametros  from configuracion where descripcion='nuevalinea'");
			
			// salto de linea configurable
			String tipo_salto="\r";
			// Only the exact value nueva switches line ends to \n; any other value, including the
			// error marker for a missing row, keeps \r.
			if(nueva_linea.equals("nueva")){tipo_salto="\n";}
			
			String lineas="<---------------------------------------------->" + tipo_salto;
			String lineas_cierre="========================" + tipo_salto;//por defecto es 24
			
			// On 58mm the ruler is shortened but the closing line keeps its 24 signs here.
			if(getPrinterType(p_CallingActivity).equals("58mm")) {
				lineas="<------------------------------>" + tipo_salto;
				lineas_cierre="========================" + tipo_salto;
			}

			// The whole ticket is built in memory and sent in one write, so a failure while
			// building sends nothing to the printer.
			ByteArrayOutputStream outputStream2 = new ByteArrayOutputStream();


			
			outputStream2.write(alignCenter);// Centrado
			outputStream2.write(lineas.getBytes(encoding));
			
			outputStream2.write(format);
			outputStream2.write(empresa.getBytes(encoding));
			
			outputStream2.write(lineas.getBytes(encoding));
			
			outputStream2.write(format);
			outputStream2.write(fecha.getBytes(encoding));
			outputStream2.write(lineas_cierre.getBytes(encoding));
			outputStream2.write(alignLeft);// Izquierda
			outputStream2.write(format_numero);
			outputStream2.write(articulos.getBytes(encoding));
			outputStream2.write(lineas_cierre.getBytes(encoding));
			outputStream2.write(alignCenter);// Centrado
			outputStream2.write(format);
			outputStream2.write(total.getBytes(encoding));
			outputStream2.write(alignCenter);// Centrado
			outputStream2.write("\n\r****Buena Suerte****\r\n\r\n\r\n".getBytes(getEncoding(p_CallingActivity)));

			outputStream2.flush();
			byte[] command = outputStream2.toByteArray();

			output.write(command);

			output.flush();

			// The connection is closed after every ticket, so connect() must be called again
			// before the next print.
			disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// Disconnecting here too keeps the link from staying half open after a failed ticket.
			disconnect();
		}
	}

	public void printImageTicket(Bitmap bitmap, String titulo,
			String empresa, String fecha, String articulos, Activity p_CallingActivity){
		try {
			//Imprime la imagen
			if (bitmap != null) {

				// The image is sent before the text part, centered, on its own write and flush.
				byte[] command = BitmapEscPos.decodeBitmap(bitmap);// Imprime la imagen cargada

				byte[] alignCenter = { 27, 97, 49 }; // center align
				
				output.write(alignCenter);// Centrado

				output.write(command);
				output.flush();

			} else {
				Log.e("Print Photo error", "the file isn't exists");
			}
		} catch (Exception e) {
			// The inner catch only returns if logging itself throws; otherwise the text part below
			// still runs after the image failed.
			try {
				e.printStackTrace();
				Log.e("PrintTools", "the file isn't exists");
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
		}
		try {


			// formateo de datos
			byte[] format = { 27, 33, Byte.parseByte(getLetterSize(p_CallingActivity)) };
			byte[] format_numero = { 27, 33, Byte.parseByte(getNumberSize(p_CallingActivity)) };
			byte[] alignLeft = { 27, 97, 48 }; // left align
			byte[] alignCenter = { 27, 97, 49 }; // center align
			String encoding=getEncoding(p_CallingActivity);
			
			String nueva_linea=TicketDatabase.getInstance(p_CallingActivity.getApplicationContext())
					.queryScalar("Select  parametros  from configuracion where descripcion='nuevalinea'");
			
			// salto de linea configurable
			String tipo_salto="\r";
			if(nueva_linea.equals("nueva")){tipo_salto="\n";}
			
			String lineas="<---------------------------------------------->" + tipo_salto;
			String lineas_cierre="========================" + tipo_salto;//por defecto es 24
			
			if(getPrinterType(p_CallingActivity).equals("58mm")) {
				lineas="<------------------------------>" + tipo_salto;
				// Unlike printTicket, the 58mm closing line here drops to 15 signs.
				lineas_cierre="===============" + tipo_salto;
			}

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			outputStream.write(alignCenter);// Centrado
			outputStream.write(lineas.getBytes(encoding));
			outputStream.write(format);
			outputStream.write(titulo.getBytes(encoding));
			
			outputStream.write(lineas.getBytes(encoding));
			
			outputStream.write(format);
			outputStream.write(empresa.getBytes(encoding));
			outputStream.write(lineas_cierre.getBytes(encoding));
			outputStream.write(alignLeft);// Izquierda
			outputStream.write(format_numero);
			outputStream.write(fecha.getBytes(encoding));
			
			outputStream.write(alignCenter);// centrado
			outputStream.write(format);
			outputStream.write(lineas_cierre.getBytes(encoding));
			outputStream.write(articulos.getBytes(encoding));
			outputStream.write(alignCenter);// centrado
			outputStream.write("\n\r****Buena Suerte****\r\n\r\n\r\n".getBytes(getEncoding(p_CallingActivity)));
			outputStream.flush();
			byte[] command = outputStream.toByteArray();

			// No disconnect follows, so the link stays open for another job.
			output.write(command);
			output.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}//end printImageTicket

	public void printTextAndClose(String text,Activity p_CallingActivity) {
		try {

			byte[] alignLeft = { 0x1B, 'a',  48 }; // left align
			output.write(alignLeft);

			output.write(text.getBytes(getEncoding(p_CallingActivity)));
			output.flush();
			// Runs only if the writes succeed; after an exception the link is left open.
			disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}//end printTextAndClose

	public void printCharsetTest(Activity p_CallingActivity){
		try {

			// Writes, for each charset the JVM knows, its own name and a line of accented sample
			// characters encoded in that charset, so the page shows which charset the printer
			// renders right.
			Set<String> actualNames = Charset.availableCharsets().keySet();
			for(String charsetName: actualNames){
			    output.write(charsetName.getBytes(charsetName));
				output.write("--> ñ ¢ á é í ó ú $ \n\r".getBytes(charsetName));
			}

			output.flush();

			// Skipped if any charset fails to encode, since the exception leaves the loop.
			disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}//end printCharsetTest
	
	
	public void printStyleSamples(Activity p_CallingActivity)
		  throws IOException
	{
	  ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
	  // x runs from 0 to 63, giving 64 lines, each printed after ESC ! x so every value of the low
	  // six mode bits appears once.
	  byte x = 0;
	  String estilo = "";
	  
	while(x<64)
	{
	  byte[] escpos = { 27, 33, x };
	  estilo = "este es el estilo numero: " + String.valueOf(x) + "\r\n";
	  bytearrayoutputstream.write(escpos);
	  bytearrayoutputstream.write(estilo.getBytes(getEncoding(p_CallingActivity)));
	  x ++;
	}
	
	bytearrayoutputstream.flush();
	byte[] buffer = bytearrayoutputstream.toByteArray();
	// No exception is caught here; an IOException reaches the caller and disconnect is skipped.
	this.output.write(buffer);
	
	disconnect();
	}
	
	public void disconnect() {
		try{
			// The stop flag is set before the streams close, so the reader loop ends instead of
			// failing on a closed stream.
			stopped = true;
			// Only IOException is caught, and if output fails to close, input and socket stay
			// open; calling this before a successful connect meets null fields.
			output.close();
			input.close();
			socket.close();
		} catch (IOException e) {
		   e.printStackTrace();
		}
	}
	
	// Lee la respuesta de la impresora en un hilo aparte
	void startReading() {
	    try {
	    	
	    	final Handler handler = new Handler(Looper.getMainLooper());
	    	stopped = false;
	    	bufferPos = 0;
	    	buffer = new byte[1024];
	    	
	    	readerThread = new Thread(new Runnable() {
	    	
	    		public void run() {	
	    			// Polls available() without sleeping until disconnect sets stopped or the
	    			// thread is interrupted.
	    			while(!Thread.currentThread().isInterrupted() && !stopped) {
	    				try {
	    					int byteCount = input.available();
	    					if(byteCount > 0) {
	    						byte[] rawBytes = new byte[byteCount];
	    						input.read(rawBytes);
	    						for(int i=0;i<byteCount;i++) {
	    							byte b = rawBytes[i];
	    							// A newline ends a line: the stored bytes are decoded as UTF-8
	    							// and bufferPos goes back to zero, so the newline itself is
	    							// never stored; a reply of OK\n gives the text OK.
	    							if(b == '\n') {
	    								byte[] encodedBytes = new byte[bufferPos];
	    								System.arraycopy(buffer, 0, encodedBytes, 0, encodedBytes.length);
	    								final String received = new String(encodedBytes,"UTF-8");
	    								
	    								bufferPos = 0;
	    								handler.post(new Runnable() {
	    	    								public void run() {  	    									
	    	    								}
	    	    							});
	    							} else {
	    								buffer[bufferPos++] = b;
	    							}
	    						}
	    					}	    					
	    				} catch (IOException io) {
	    				   // A read failure only stops the loop; the connection itself is left for
	    				   // disconnect to close.
	    				   stopped = true;
	    				}
	    			}
	    			
	    		}
	    	});
	    	
	    	readerThread.start();
	
	    } catch (Exception e) {
			e.printStackTrace();
	    }
	 }

								
}
