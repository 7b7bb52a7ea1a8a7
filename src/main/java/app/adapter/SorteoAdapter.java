/*
 * Shows one row per draw configuration in a RecyclerView and lets each row edit its draw in place.
 * onBindViewHolder fills the row from the DrawConfig at that position and attaches click handlers.
 * Most handlers open a dialog, write the change to the tipossorteo table through
 * TicketDatabase.execRaw, set the same value on the DrawConfig and call notifyDataSetChanged so
 * every row is rebound from the list. The list is the caller's own, so those setter calls change
 * the caller's objects as well. The restricted button instead opens the resta activity for the
 * draw.
 */
package app.adapter;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.db.DrawConfig;
import app.db.TicketDatabase;

import com.lorradex.numberpos.resta;
import com.lorradex.tiemposaj.R;

import java.util.Calendar;
import java.util.List;

public class SorteoAdapter extends RecyclerView.Adapter<SorteoAdapter.SorteoViewHolder> {

    /**
     * Used to build every dialog, toast, TicketDatabase handle and the intent the restricted
     * button starts.
     */
    Context context;
    /**
     * Kept by reference, not copied, so the setters called in the click handlers change the
     * caller's DrawConfig objects, and the row count follows the caller's list.
     */
    List<DrawConfig> sorteos;

    /**
     * Stores both arguments as given; nothing is read from the database here.
     */
    public SorteoAdapter(Context context, List<DrawConfig> items) {
        this.context = context;
        sorteos = items;
    }

    @Override
    public SorteoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // No parent is passed to inflate, so the layout_ attributes on the row's root element are
        // not applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_recycler_sorteos, null);
        return new SorteoViewHolder(view);
    }

    /**
     * Runs on every bind and attaches fresh handlers each time. The handlers capture the bind
     * position i and call sorteos.get(i) only when clicked, so each change ends with
     * notifyDataSetChanged, which rebinds the rows and hands the new handlers current positions.
     */
    @Override
    public void onBindViewHolder(SorteoViewHolder sorteoViewHolder, final int i) {
        sorteoViewHolder.idLabel.setText(String.valueOf(sorteos.get(i).getId()));
        sorteoViewHolder.nameLabel.setText(String.valueOf(sorteos.get(i).getTitle()));
        // The return amounts are shown as bare numbers with no currency sign; tapping any of them
        // opens its edit dialog further down.
        sorteoViewHolder.returnLabel.setText(String.valueOf(sorteos.get(i).getFirstReturn()));
        sorteoViewHolder.return2Label.setText(String.valueOf(sorteos.get(i).getSecondReturn()));
        sorteoViewHolder.return3Label.setText(String.valueOf(sorteos.get(i).getThirdReturn()));
        // This text is set even when the label is hidden, so it is already current when reventado
        // turns "S".
        sorteoViewHolder.returnReventLabel.setText(String.valueOf(sorteos.get(i).getReventadoReturn()));
        // The block time comes from hora_bloqueo; an empty value shows the prompt to set it
        // instead of a time.
        if (!String.valueOf(sorteos.get(i).getBlockTime()).equals("")) {
            // The stored text follows the caption as is, e.g. "14:30" shows as "Hora permitida:
            // 14:30".
            sorteoViewHolder.blockTimeText.setText("Hora permitida: " + sorteos.get(i).getBlockTime());
        } else {
            sorteoViewHolder.blockTimeText.setText("Establecer Hora Permitida");
        }
        // Only "A" and "I" restyle the button; any other status leaves the colours from the row this
        // holder last showed.
        if (sorteos.get(i).getStatus().equals("A")) {
            sorteoViewHolder.statusButton.setText("Activo");
            sorteoViewHolder.statusButton.setBackgroundColor(Color.parseColor("#3F51B5"));
        }
        if (sorteos.get(i).getStatus().equals("I")) {
            sorteoViewHolder.statusButton.setText("Inactivo");
            sorteoViewHolder.statusButton.setBackgroundColor(Color.parseColor("#fa4710"));
        }
        // Same rule as for status: only "S" and "N" change the button and the two reventado
        // labels, so any other value keeps what the recycled holder last showed. INVISIBLE rather
        // than GONE keeps the labels' space in the row.
        if (sorteos.get(i).getReventado().equals("S")) {
            sorteoViewHolder.reventButton.setText("Acepta Reventados");
            sorteoViewHolder.reventButton.setBackgroundColor(Color.parseColor("#3F51B5"));
            sorteoViewHolder.returnReventLabel.setVisibility(View.VISIBLE);
            sorteoViewHolder.reventadoLabel.setVisibility(View.VISIBLE);
        }
        if (sorteos.get(i).getReventado().equals("N")) {
            sorteoViewHolder.reventButton.setText("No Acepta Reventados");
            sorteoViewHolder.reventButton.setBackgroundColor(Color.parseColor("#fa4710"));
            sorteoViewHolder.returnReventLabel.setVisibility(View.INVISIBLE);
            sorteoViewHolder.reventadoLabel.setVisibility(View.INVISIBLE);
        }
        // Toggling status asks for confirmation, then flips the value in the database and flips
        // the local status to match.
        sorteoViewHolder.statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // With setCancelable(false), back presses and taps outside do not close the
                // dialog, so only SI or NO end it; NO has a null listener and only dismisses.
                builder.setMessage("Esta Seguro que desea Activar/Inactivar El Sorteo?")
                        .setCancelable(false)
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //BD
                                String sorteo_id = String.valueOf(sorteos.get(i).getId());
                                // The database flips its own stored value, so the two agree only
                                // while the local status matched the stored one before the click.
                                toggleEstado(sorteo_id);
                                // Any status other than "A" becomes "A", which matches the CASE in
                                // toggleEstado: "A" turns to "I", and "I" or anything else turns
                                // to "A".
                                if (sorteos.get(i).getStatus().equals("A")) {
                                    sorteos.get(i).setStatus("I");
                                } else {
                                    sorteos.get(i).setStatus("A");
                                }
                                // Rebinding restyles the button from the new status.
                                notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("NO", null)
                        .show();
            }
        });

        // The new value is worked out locally first and then written, so the database takes the
        // local value rather than toggling on its own.
        sorteoViewHolder.reventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Está seguro que desea modificar el sorteo?")
                        .setCancelable(false)
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //BD
                                String sorteo_id = String.valueOf(sorteos.get(i).getId());
                                String reventado = sorteos.get(i).getReventado();
                                // Any value other than "S" becomes "S", so a draw holding an
                                // unexpected value is switched to accept reventados.
                                if (reventado.equals("S")) {
                                    sorteos.get(i).setReventado("N");
                                    reventado = "N";
                                } else {
                                    sorteos.get(i).setReventado("S");
                                    reventado = "S";
                                }
                                setReventado(sorteo_id, reventado);
                                // Rebinding shows or hides the reventado return and its caption to
                                // match the new value.
                                notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("NO", null)
                        .show();
            }
        });
        // Opens the resta activity for this draw directly, with no dialog and no database write.
        sorteoViewHolder.restrictedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sorteo_id = String.valueOf(sorteos.get(i).getId());
                String description = String.valueOf(sorteos.get(i).getTitle());
                Intent intent = new Intent(context, resta.class);
                // Id and title travel in one extra, joined by a hyphen; for example, id 3 and
                // title Noche give "3-Noche".
                intent.putExtra("sorteo", sorteo_id + "-" + description);
                context.startActivity(intent);
            }
        });
        sorteoViewHolder.nameLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                // The prompt layout has to contain an EditText with id editTextDialogUserInput,
                // because the cast below reads it when OK is pressed.
                final View promptsView = li.inflate(R.layout.dialogoentrada, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
                // The id is captured when the dialog opens, so the update targets the draw this
                // row showed at that moment.
                final String idsorteo = String.valueOf(sorteos.get(i).getId());
                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // get user input and set it to result
                                        TicketDatabase ticketDatabase = TicketDatabase.getInstance(context);

                                        // Empty or all-space input is turned down with a toast and
                                        // nothing is written; the dialog has closed anyway.
                                        if (!userInput.getText().toString().trim().equals("")) {
                                            // Single quotes in the trimmed text are doubled so
                                            // they stay inside the SQL string literal; for
                                            // example, it's is written as it''s.
                                            ticketDatabase.execRaw("update tipossorteo set descripcion='"+userInput.getText().toString().trim().replace("'", "''")+"' where id="+idsorteo);
                                            Toast.makeText(context, "Se Cambio la Descripcion a :" + userInput.getText(), Toast.LENGTH_LONG).show();
                                            // The list gets the untrimmed text while the table got
                                            // the trimmed one, so " Noche " keeps its spaces in
                                            // the row while descripcion holds "Noche".
                                            sorteos.get(i).setTitle(userInput.getText().toString());
                                            notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(context, "La Descripción No Puede Estar en Blanco", Toast.LENGTH_LONG).show();

                                        }
                                    }
                                })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancel only closes the dialog; nothing is written and
                                        // the row is not rebound.
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });
        // Setting the block time is guarded by the configuracion 'contrasenia_sorteos' password
        // typed into a dialog, and only a match opens the time picker.
        sorteoViewHolder.blockTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                final View promptsView = li.inflate(R.layout.dialogoentrada_contrasenia, null);
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
                final String idsorteo = String.valueOf(sorteos.get(i).getId());
                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // get user input and set it to result
                                        String password = userInput.getText().toString().trim();
                                        // The expected password is queried again on each OK and
                                        // compared with the trimmed input. String.equals is false
                                        // for a null result, so if the query gives null, every
                                        // entry counts as wrong.
                                        if (password.equals(TicketDatabase.getInstance(context).queryScalar("select parametros from configuracion where descripcion='contrasenia_sorteos'"))) {
                                            // The picker opens on the current time of day, and the
                                            // final true argument below puts it in 24-hour mode.
                                            final Calendar c = Calendar.getInstance();
                                            int hour = c.get(Calendar.HOUR_OF_DAY);
                                            int minute = c.get(Calendar.MINUTE);

                                            //Definir el time picker dialog
                                            TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

                                                @Override
                                                public void onTimeSet(TimePicker view, int hour, int minute) {
                                                    // Hour and minute are joined without zero padding,
                                                    // so 9 and 5 give "9:5" and 14 and 30 give "14:30".
                                                    // That same text goes to the label, the hora_bloqueo
                                                    // column and the DrawConfig.
                                                    sorteoViewHolder.blockTimeText.setText("Hora permitida: " + hour + ":" + minute);
                                                    TicketDatabase.getInstance(context).execRaw("update tipossorteo set hora_bloqueo='"+hour + ":" + minute+"' where id="+idsorteo);
                                                    sorteos.get(i).setBlockTime(hour + ":" + minute);
                                                    // The rebind reads getBlockTime, which now holds the
                                                    // same text, so the label set above is kept.
                                                    notifyDataSetChanged();
                                                }
                                            }, hour, minute, true);
                                            timePickerDialog.setTitle("Eliga un Hora");
                                            timePickerDialog.show();
                                        } else {
                                            // A wrong password only shows a toast; the password
                                            // dialog has already closed, so the block time has to
                                            // be tapped again to retry.
                                            Toast.makeText(context, "Contraseña Inválida", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });
        // Edits the value shown in returnLabel, the first return, and stores it in the
        // retorno column.
        sorteoViewHolder.returnLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                // dialogoentradanumeros is the prompt for all four amount edits, each reading its
                // editTextDialogUserInput.
                final View promptsView = li.inflate(R.layout.dialogoentradanumeros, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
                final String idsorteo = String.valueOf(sorteos.get(i).getId());
                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // get user input and set it to result
                                        TicketDatabase ticketDatabase = TicketDatabase.getInstance(context);
                                        // The blank check runs before leerMonto, so blank input
                                        // gets its own message and leerMonto only sees text that
                                        // is not empty.
                                        if (!userInput.getText().toString().trim().equals("")) {
                                            Integer monto = leerMonto(userInput);
                                            // A null means leerMonto has already shown its toast;
                                            // returning here skips both the write and the local
                                            // update.
                                            if (monto == null) return;
                                            // The parsed int goes into the SQL without quotes, so
                                            // input such as "080" is written as 80.
                                            ticketDatabase.execRaw("update tipossorteo set retorno=" + monto + " where id=" + idsorteo);
                                            // The toast echoes the raw input, so " 80" shows with
                                            // its space even though 80 is what was stored.
                                            Toast.makeText(context, "Se Cambio el monto de retorno a :" + userInput.getText(), Toast.LENGTH_LONG).show();
                                            // The local value is the same parsed int that was
                                            // written, so the row shows what retorno now holds.
                                            sorteos.get(i).setFirstReturn(monto);
                                            notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(context, "El Monto No Puede Estar en Blanco", Toast.LENGTH_LONG).show();

                                        }
                                    }
                                })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

            }
        });
        // Same flow as the first return edit, writing the second return to retornosegundo.
        sorteoViewHolder.return2Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                final View promptsView = li.inflate(R.layout.dialogoentradanumeros, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
                final String idsorteo = String.valueOf(sorteos.get(i).getId());
                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // get user input and set it to result
                                        TicketDatabase ticketDatabase = TicketDatabase.getInstance(context);

                                        if (!userInput.getText().toString().trim().equals("")) {
                                            Integer monto = leerMonto(userInput);
                                            if (monto == null) return;
                                            // Only the column and the setter differ from the first
                                            // return edit; the blank check and leerMonto work the
                                            // same way.
                                            ticketDatabase.execRaw("update tipossorteo set retornosegundo=" + monto + " where id=" + idsorteo);
                                            Toast.makeText(context, "Se Cambio el monto de retorno a :" + userInput.getText(), Toast.LENGTH_LONG).show();
                                            // The list is changed only after execRaw returns, so
                                            // if the write throws, the list and the row keep their
                                            // old value.
                                            sorteos.get(i).setSecondReturn(monto);
                                            notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(context, "El Monto No Puede Estar en Blanco", Toast.LENGTH_LONG).show();

                                        }
                                    }
                                })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

            }
        });
        // Same flow, writing the third return to retornotercero.
        sorteoViewHolder.return3Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                final View promptsView = li.inflate(R.layout.dialogoentradanumeros, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
                final String idsorteo = String.valueOf(sorteos.get(i).getId());
                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // get user input and set it to result
                                        TicketDatabase ticketDatabase = TicketDatabase.getInstance(context);

                                        if (!userInput.getText().toString().trim().equals("")) {
                                            Integer monto = leerMonto(userInput);
                                            // As in the other amount edits, input such as "abc"
                                            // leaves retornotercero and the list untouched, with
                                            // only leerMonto's toast shown.
                                            if (monto == null) return;
                                            ticketDatabase.execRaw("update tipossorteo set retornotercero=" + monto + " where id=" + idsorteo);
                                            Toast.makeText(context, "Se Cambio el monto de retorno a :" + userInput.getText(), Toast.LENGTH_LONG).show();
                                            sorteos.get(i).setThirdReturn(monto);
                                            notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(context, "El Monto No Puede Estar en Blanco", Toast.LENGTH_LONG).show();

                                        }
                                    }
                                })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

            }
        });
        // Same flow, writing the reventado return to retornoreven; this label is only visible when
        // the draw accepts reventados.
        sorteoViewHolder.returnReventLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                final View promptsView = li.inflate(R.layout.dialogoentradanumeros, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
                final String idsorteo = String.valueOf(sorteos.get(i).getId());
                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // get user input and set it to result
                                        TicketDatabase ticketDatabase = TicketDatabase.getInstance(context);

                                        if (!userInput.getText().toString().trim().equals("")) {
                                            Integer monto = leerMonto(userInput);
                                            if (monto == null) return;
                                            // The amount is stored whatever the reventado flag is,
                                            // because this label can only be tapped while it is
                                            // visible.
                                            ticketDatabase.execRaw("update tipossorteo set retornoreven=" + monto + " where id=" + idsorteo);
                                            Toast.makeText(context, "Se Cambio el monto de retorno a :" + userInput.getText(), Toast.LENGTH_LONG).show();
                                            // The value stays in the DrawConfig while reventado is
                                            // "N" and reappears when the label is shown again
                                            // under "S".
                                            sorteos.get(i).setReventadoReturn(monto);
                                            notifyDataSetChanged();

                                        } else {
                                            Toast.makeText(context, "El Monto No Puede Estar en Blanco", Toast.LENGTH_LONG).show();

                                        }
                                    }
                                })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

            }
        });

    }

    /**
     * The typed amount as a whole int; anything else, such as "1.5" or values past 2147483647, is
     * turned down with a toast and gives null.
     */
    private Integer leerMonto(EditText userInput) {
        try {
            // Integer.parseInt also accepts a leading sign, so "-5" returns -5 and "+5" returns 5.
            return Integer.parseInt(userInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(context, "Monto Inválido", Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Writes the given value into es_reventado instead of toggling it. The id goes into the SQL
     * unquoted, as the decimal text that String.valueOf made from getId.
     */
    private void setReventado(String id, String reventado) {
        TicketDatabase ticketDatabase = TicketDatabase.getInstance(context);
        ticketDatabase.execRaw("update  tipossorteo set es_reventado='" + reventado + "' where id=" + id);

    }

    /**
     * The database flips estado_sorteo on its own: 'A' becomes 'I', and any other value, including
     * 'I' or NULL, becomes 'A'.
     */
    private void toggleEstado(String id) {
        TicketDatabase ticketDatabase = TicketDatabase.getInstance(context);
        ticketDatabase.execRaw("update  tipossorteo set estado_sorteo=case when estado_sorteo='A' then 'I' else 'A' end where id=" + id);

    }

    @Override
    public int getItemCount() {
        // The count is read from the caller's list on each call, with no copy taken.
        return sorteos.size();
    }

    /**
     * Finds every row view once, when the holder is created, so later binds reuse them. Some ids
     * are shared with the webservice row layout: here lbl_idwebservices holds the draw id,
     * lbl_descripcion the first return and btn_eliminar the status toggle.
     */
    public class SorteoViewHolder extends RecyclerView.ViewHolder {
        public TextView idLabel;
        public TextView nameLabel;
        public TextView returnLabel;
        public TextView return2Label;
        public TextView return3Label;
        public TextView returnReventLabel;
        public TextView reventadoLabel;
        public Button statusButton;
        public Button restrictedButton;
        public TextView blockTimeText;
        public Button reventButton;

        public SorteoViewHolder(View itemView) {
            super(itemView);

            idLabel = (TextView) itemView.findViewById(R.id.lbl_idwebservices);
            nameLabel = (TextView) itemView.findViewById(R.id.lbl_nombre);
            returnLabel = (TextView) itemView.findViewById(R.id.lbl_descripcion);
            return2Label = (TextView) itemView.findViewById(R.id.lbl_retornodos);
            return3Label = (TextView) itemView.findViewById(R.id.lbl_retornotres);
            returnReventLabel = (TextView) itemView.findViewById(R.id.lbl_retornoreven);
            // Caption for the reventado return; it is shown and hidden together with
            // returnReventLabel.
            reventadoLabel = (TextView) itemView.findViewById(R.id.lbl_para_reven);
            statusButton = (Button) itemView.findViewById(R.id.btn_eliminar);
            restrictedButton = (Button) itemView.findViewById(R.id.btn_restringidos);
            blockTimeText = (TextView) itemView.findViewById(R.id.txt_hora_bloqueo);
            reventButton = (Button) itemView.findViewById(R.id.btn_reven);
        }
    }
}
