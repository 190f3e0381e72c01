package com.allmodulelib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.beans.AppConfig;
import com.allmodulelib.model.StateItem;

import java.util.ArrayList;

/**
 * Base activity with the shared dialogs, the SOAP envelope, connectivity and permission checks,
 * the local PIN check and the state list.
 */
public class BasePage extends AppCompatActivity {
    /** Why the last isValidPin call refused the PIN. */
    public static String pinErrorMessage = "";

    private static ProgressDialog progressDialog;

    public BasePage() {
    }

    /**
     * Shows an alert titled with the app's name, with the given icon and message and an OK button
     * that closes it.
     */
    public static void showMessage(Context context, String msg, int iconRes) {
        new AlertDialog.Builder(context)
                .setTitle(AppConfig.getAppName())
                .setIcon(iconRes)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shows the shared, not cancelable progress dialog. One still showing is closed first.
     */
    public static void showProgressDialog(Context context) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /** Closes the shared progress dialog if it is showing; safe to call when there is none. */
    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Wraps the request XML, escaped, in a SOAP 1.2 envelope whose body element is the method.
     */
    public static String buildSoapRequest(String request, String method) {
        String escaped = request
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap12:Body><" + method + " xmlns=\"http://tempuri.org/\">" + escaped
                + "</" + method + "></soap12:Body></soap12:Envelope>";
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when every given permission is granted, or when context or permissions is null. */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks the PIN locally (requests never carry it): it must be exactly 4 digits. On refusal
     * pinErrorMessage says why and false is returned.
     */
    public boolean isValidPin(Context context, String pin) {
        if (pin == null || pin.isEmpty()) {
            pinErrorMessage = "Please Enter PIN";
            return false;
        }
        if (!pin.matches("[0-9]{4}")) {
            pinErrorMessage = "Please Enter Valid 4 Digit PIN";
            return false;
        }
        return true;
    }

    /**
     * Reads the given state table ordered by name. Position 0 holds a "Select State" entry
     * (id 0, empty code) that stands for no selection.
     */
    public ArrayList<StateItem> getStateList(Context context, String table) {
        ArrayList<StateItem> states = new ArrayList<StateItem>();
        states.add(new StateItem(0, "", "Select State"));
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            try (Cursor cursor = db.rawQuery("SELECT id, code, name FROM " + table + " ORDER BY name", null)) {
                while (cursor.moveToNext()) {
                    states.add(new StateItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
                }
            }
        } finally {
            helper.close();
        }
        return states;
    }
}
