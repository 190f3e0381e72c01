/*
 * Handles the reply to the charge request sent by SubmitClickListener. On code 0 it saves STMSG as
 * the activity's chargeMessage and builds a c_2 dialog with a summary of UPI ID, name, amount and
 * charge, the yes and no texts, and a TransferConfirmListener. Any other code, a parse failure or
 * an empty reply ends with an error message. The UPI ID, name and sender details given at
 * construction are kept for that listener.
 */
package com.weltaro.commanupi;

import android.util.Log;

import c.b.e.a_2;
import c.b.g.p;
import c.c.a.a.c_2;

import com.allmodulelib.AppController;
import com.allmodulelib.BasePage;
import com.weltaro.R;

import org.json.JSONObject;

class TransactionChargeCallback implements p {
    final SubmitClickListener listener;
    final String upiId;
    final String name;
    final String senderMobile;
    final String senderName;

    TransactionChargeCallback(SubmitClickListener listener, String upiId, String name, String senderMobile, String senderName) {
        this.listener = listener;
        this.upiId = upiId;
        this.name = name;
        this.senderMobile = senderMobile;
        this.senderName = senderName;
    }

    @Override
    public void a(a_2 error) {
        // Logs b(), a() and c() of the error when b() is non-zero, otherwise only c(); then it
        // closes the progress dialog and shows common_error.
        if (error.b() != 0) {
            Log.d(AppController.TAG, "onError errorCode : " + error.b());
            Log.d(AppController.TAG, "onError errorBody : " + error.a());
            Log.d(AppController.TAG, "onError errorDetail : " + error.c());
        } else {
            Log.d(AppController.TAG, "onError errorDetail : " + error.c());
        }
        BasePage.hideProgressDialog();
        BasePage.showMessage(listener.activity, listener.activity.getResources().getString(R.string.common_error), R.drawable.error);
    }

    @Override
    public void b(String response) {
        // An empty reply closes the progress dialog and shows the common error.
        if (!response.isEmpty()) {
            try {
                StringBuilder stringBuilder = new StringBuilder(response);
                String startTag = "{";
                String endTag = "}";
                // The JSON is sliced from the first "{" to the last "}"; a reply without braces
                // throws and falls to the catch.
                int checkStart = stringBuilder.indexOf(startTag);
                int checkEnd = stringBuilder.lastIndexOf(endTag);
                String stringJSON = stringBuilder.substring(checkStart, checkEnd + 1);
                JSONObject jsonObject = new JSONObject(stringJSON);
                Log.d(AppController.TAG, "" + jsonObject);
                JSONObject jsonResponse = jsonObject.getJSONObject("MRRESP");
                int statuscode = jsonResponse.getInt("STCODE");
                // The progress dialog closes before the result is shown, for success and failure
                // codes alike.
                BasePage.hideProgressDialog();
                if (statuscode == 0) {
                    listener.activity.chargeMessage = jsonResponse.getString("STMSG");
                    // For example, UPI ID "shop@bank", name "Corner Store", amount 150 and STMSG
                    // "2.00" give the lines "UPI ID : shop@bank", "Name : Corner Store", "Amount
                    // :150.0" and "Charge :2.00".
                    String message = "UPI ID : " + upiId + "\n" + "Name : " + name + "\n" + "Amount :" + listener.activity.amount + "\n" + "Charge :" + listener.activity.chargeMessage;

                    c_2 dialog = new c_2(listener.activity);
                    dialog.m(listener.activity.getResources().getString(R.string.app_name));
                    dialog.k(message);
                    dialog.h(R.color.dialogInfoBackgroundColor);
                    dialog.j(R.drawable.ic_dialog_info, R.color.white);
                    dialog.g(true);
                    dialog.u(listener.activity.getString(R.string.dialog_yes_button));
                    dialog.w(R.color.dialogInfoBackgroundColor);
                    dialog.v(R.color.white);
                    dialog.q(listener.activity.getString(R.string.dialog_no_button));
                    dialog.s(R.color.dialogInfoBackgroundColor);
                    dialog.r(R.color.white);
                    // TransferConfirmListener receives this callback so it can reach the stored
                    // UPI ID, the names and the activity; the other listener given to the dialog
                    // has an empty body.
                    dialog.t(new TransferConfirmListener(this));
                    dialog.p(new c.c.a.a.j.a_2() {
                        @Override
                        public void a() {

                        }
                    });
                    dialog.n();
                } else {
                    BasePage.showMessage(listener.activity, jsonResponse.getString("STMSG"), R.drawable.error);
                    // A failure code clears chargeMessage, so no earlier charge is left behind.
                    listener.activity.chargeMessage = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                BasePage.hideProgressDialog();
                BasePage.showMessage(listener.activity, listener.activity.getResources().getString(R.string.common_error), R.drawable.error);
            }
        } else {
            BasePage.hideProgressDialog();
            BasePage.showMessage(listener.activity, listener.activity.getResources().getString(R.string.common_error), R.drawable.error);
        }
    }
}
