/*
 * Shows a modal alert with a message and a single positive button. One overload also passes that
 * button's click on to a listener supplied by the caller.
 */
package rs.tellera.dsadocuments;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class PopupMessage {

    public static void withPositiveButton(Context context,
                                          String text,
                                          DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(text).setPositiveButton("U redu", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog is cancelled before the listener runs, so the listener receives an
                // already closed dialog along with the positive-button id.
                dialog.cancel();
                listener.onClick(dialog,id);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void withPositiveButton(Context context,
                                          String text){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(text).setPositiveButton("U redu", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
