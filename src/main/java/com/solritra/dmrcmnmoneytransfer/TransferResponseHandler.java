/*
 * Receives the network result for a transfer of amount in transferMode on send. On MRRESP.STCODE 0
 * it stores the charge text and OTP reference on send and builds a summary of the selected
 * recipient, amount, mode and charge. That summary goes either to send.showTransferDialog or to a
 * confirmation whose listener calls doTransfer. A non-zero code shows STMSG and clears
 * chargeMessage; errors and bad or empty responses hide the progress dialog and show the common
 * error.
 */
package com.solritra.dmrcmnmoneytransfer;

import android.util.Log;

import c.b.e.a_2;
import c.b.g.p;
import c.c.a.a.c_2;

import com.allmodulelib.BasePage;
import com.allmodulelib.GlobalData;
import com.allmodulelib.beans.AppConfig;

import org.json.JSONObject;

class TransferResponseHandler implements p {
    final DMRCMNBMTSend send;
    /**
     * 1 is shown as IMPS; every other value as NEFT.
     */
    final int transferMode;
    /**
     * Kept as the text given and shown and passed on unchanged.
     */
    final String amount;

    TransferResponseHandler(DMRCMNBMTSend send, int transferMode, String amount) {
        this.send = send;
        this.transferMode = transferMode;
        this.amount = amount;
    }

    @Override
    public void a(a_2 anError) {
        // Only logging differs between branches; both then hide the progress dialog and show the
        // common error.
        if (anError.b() != 0) {
            Log.d(send.TAG, "onError errorCode : " + anError.b());
            Log.d(send.TAG, "onError errorBody : " + anError.a());
            Log.d(send.TAG, "onError errorDetail : " + anError.c());
        } else {
            Log.d(send.TAG, "onError errorDetail : " + anError.c());
        }
        BasePage.hideProgressDialog();
        send.dmrBasePage.showErrorDialog(send, send.getResources().getString(R.string.common_error));
    }

    @Override
    public void b(String response) {
        if (!response.isEmpty()) {
            try {

                // Same brace extraction as in EnrollResponseHandler, first '{' to last '}'
                // inclusive; a response without braces throws into the catch.
                JSONObject xmlJSONObj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                Log.d(send.TAG, "" + xmlJSONObj);

                JSONObject node = xmlJSONObj.getJSONObject("MRRESP");
                int Stcode = node.getInt("STCODE");
                BasePage.hideProgressDialog();

                if (Stcode == 0) {
                    String ModeType = (transferMode == 1) ? "IMPS" : "NEFT";
                    // chargeMessage is stored before the summary is built, because the summary's
                    // Charge line reads it from send.
                    send.chargeMessage = node.getString("STMSG");
                    // A missing OTPREF key throws into the catch even when STCODE is 0.
                    send.otpRef = node.getString("OTPREF");
                    // One line per item, joined by newlines; for transferMode 2 the mode line
                    // reads "TrnMode : NEFT".
                    String message = "Recpient Name : " + send.selectedRecipient.getRecipientName() + "\n" + "Bank Name : " + send.selectedRecipient.getBankName() + "\n" + "A/c no : " + send.selectedRecipient.getAccountNo() + "\n" + "Mobile No : " + send.selectedRecipient.getMobileNo() + "\n" + "Amount : " + amount + "\n" + "TrnMode : " + ModeType + "\n" + "Charge : " + send.chargeMessage;

                    // When serviceType is "2", send's own transfer dialog is used. Otherwise a yes/no
                    // confirmation appears, where yes calls doTransfer and no does nothing.
                    if (GlobalData.serviceType.equals("2")) {
                        send.showTransferDialog(message, amount, transferMode);
                    } else {
                        new c_2(send)
                                .m(AppConfig.getDialogTitle())
                                .k(message)
                                .h(R.color.dialogInfoBackgroundColor)
                                .j(R.drawable.ic_dialog_info, R.color.white)
                                .g(true)
                                .u(send.getString(R.string.dialog_yes_button))
                                .w(R.color.dialogInfoBackgroundColor)
                                .v(R.color.white)
                                .q(send.getString(R.string.dialog_no_button))
                                .s(R.color.dialogInfoBackgroundColor)
                                .r(R.color.white)
                                .t(new TransferConfirmCallback(this))
                                .p(new c.c.a.a.j.a_2() {
                                    @Override
                                    public void a() {
                                    }
                                })
                                .n();


                    }


                } else {
                    send.dmrBasePage.showErrorDialog(send, node.getString("STMSG"));
                    // Cleared so a charge text from an earlier success does not remain on send.
                    send.chargeMessage = "";
                }
            } catch (Exception e) {
                // Catches malformed JSON and missing keys, then shows the common error.
                e.printStackTrace();
                BasePage.hideProgressDialog();
                send.dmrBasePage.showErrorDialog(send, send.getResources().getString(R.string.common_error));
            }

        } else {
            BasePage.hideProgressDialog();
            send.dmrBasePage.showErrorDialog(send, send.getResources().getString(R.string.common_error));
        }
    }
}
