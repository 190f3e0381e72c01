/*
 * Receives the outcome of the request sent by EnrollClickHandler: a gets the error object and b
 * the response text. b cuts the JSON out of the response and reads MRRESP.STCODE. On 0 it clears
 * the mobile field, sets send.otpFlag, and shows either an OTP dialog built around send.otpView or
 * a success dialog whose callback looks up the new sender. Any other code shows STMSG.
 */
package com.solritra.dmrcmnmoneytransfer;

import android.util.Log;

import c.b.e.a_2;
import c.b.g.p;
import c.c.a.a.d_2;
import c.e.a.a.a_2.c_2;

import com.allmodulelib.BasePage;
import com.allmodulelib.beans.AppConfig;

import org.json.JSONObject;

class EnrollResponseHandler implements p {
    final EnrollClickHandler clickHandler;
    final String customerNo;

    EnrollResponseHandler(EnrollClickHandler clickHandler, String customerNo) {
        this.clickHandler = clickHandler;
        this.customerNo = customerNo;
    }

    @Override
    public void a(a_2 anError) {
        BasePage.hideProgressDialog();
        // Both branches show the same common error; a non-zero code only adds the code and body to
        // the log.
        if (anError.b() != 0) {
            Log.d(clickHandler.send.TAG, "onError errorCode : " + anError.b());
            Log.d(clickHandler.send.TAG, "onError errorBody : " + anError.a());
            Log.d(clickHandler.send.TAG, "onError errorDetail : " + anError.c());
            clickHandler.send.dmrBasePage.showErrorDialog(clickHandler.send, clickHandler.send.getResources().getString(R.string.common_error));
        } else {
            Log.d(clickHandler.send.TAG, "onError errorDetail : " + anError.c());

            clickHandler.send.dmrBasePage.showErrorDialog(clickHandler.send, clickHandler.send.getResources().getString(R.string.common_error));

        }
    }

    @Override
    public void b(String response) {
        Log.d(clickHandler.send.TAG, response);
        // An empty response closes the progress dialog and shows the common error.
        if (!response.isEmpty()) {
            try {

                // Takes the text from the first '{' to the last '}' inclusive, so any wrapping
                // around the JSON is dropped; with no brace, substring throws and the catch shows
                // the common error.
                JSONObject xmlJSONObj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                Log.d(clickHandler.send.TAG, "" + xmlJSONObj);

                JSONObject node = xmlJSONObj.getJSONObject("MRRESP");
                int Stcode = node.getInt("STCODE");

                // Hidden only after STCODE is read; if parsing fails earlier, the catch hides it
                // instead.
                BasePage.hideProgressDialog();


                if (Stcode == 0) {
                    int isOtpRequired = node.getInt("OTPREQ");
                    // otpFlag becomes 1 here and stays 1 only if OTPREQ is 1; any other OTPREQ
                    // value resets it to 0.
                    clickHandler.send.otpFlag = 1;
                    clickHandler.send.senderMobileEdit.setText("");

                        /*Enroll Success*/
                    clickHandler.send.enrollDialog.a();
                    if (isOtpRequired == 1) {
                        clickHandler.send.otpFlag = 1;
                        clickHandler.send.otpDialog = new c_2(clickHandler.send)
                                .e("Add Customer OTP")
                                .d(AppConfig.getAppName())
                                .b(false)
                                .c(clickHandler.send.otpView)
                                .a();

                        clickHandler.send.otpDialog.c();
                    } else {
                        // The success dialog shows STMSG, and EnrollSuccessCallback then fills the
                        // search field with the enrolled number and fetches that sender.
                        clickHandler.send.otpFlag = 0;
                        /*Success Message*/

                        new d_2(clickHandler.send)
                                .m(AppConfig.getDialogTitle())
                                .k(node.getString("STMSG"))
                                .h(R.color.dialogSuccessBackgroundColor)
                                .j(R.drawable.ic_success, R.color.white)
                                .g(false)
                                .s(clickHandler.send.getString(R.string.dialog_ok_button))
                                .u(R.color.dialogSuccessBackgroundColor)
                                .t(R.color.white)
                                .r(new EnrollSuccessCallback(this))
                                .n();
                    }

                } else {
                    // A non-zero STCODE shows the server's STMSG text rather than the common
                    // error.
                    clickHandler.send.dmrBasePage.showErrorDialog(clickHandler.send, node.getString("STMSG"));
                }

            } catch (Exception e) {
                // Catches malformed JSON, brace-less text and a missing MRRESP, STCODE, OTPREQ or
                // STMSG key, all ending in the common error.
                BasePage.hideProgressDialog();
                clickHandler.send.dmrBasePage.showErrorDialog(clickHandler.send, clickHandler.send.getResources().getString(R.string.common_error));
                e.printStackTrace();
            }

        } else {
            BasePage.hideProgressDialog();
            clickHandler.send.dmrBasePage.showErrorDialog(clickHandler.send, clickHandler.send.getResources().getString(R.string.common_error));
        }
    }
}
