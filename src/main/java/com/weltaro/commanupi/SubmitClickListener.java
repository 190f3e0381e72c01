/*
 * Handles the submit button of DMRUPIActivity. It checks the form in a fixed order and stops at
 * the first failure, showing a message and focusing that field; otherwise it asks the service for
 * the transaction charge. The reply goes to TransactionChargeCallback, whose confirmation leads to
 * the transfer. Every value is read straight from the activity's fields, and the parsed amount is
 * written back to the activity's amount field for the later steps.
 */
package com.weltaro.commanupi;

import android.text.TextUtils;
import android.view.View;

import c.b.c.a_2;
import c.b.c.e_2;

import com.allmodulelib.BasePage;
import com.allmodulelib.GlobalData;
import com.allmodulelib.beans.AppConfig;
import com.allmodulelib.model.SessionData;
import com.weltaro.R;

class SubmitClickListener implements View.OnClickListener {
    /**
     * TransactionChargeCallback and TransferConfirmListener reach the activity through this field.
     */
    final DMRUPIActivity activity;

    SubmitClickListener(DMRUPIActivity activity) {this.activity = activity;}

    @Override
    public void onClick(View v) {
        String senderNameText = activity.senderNameInput.getText().toString();
        String senderMobileText = activity.senderMobileInput.getText().toString();
        String upiId = activity.upiInput.getText().toString();
        String customerName = activity.nameInput.getText().toString();
        // These are read for every service but checked only for service 15.
        String aadhar = activity.aadhaarInput.getText().toString().trim();
        String pan = activity.panInput.getText().toString().trim();
        String address = activity.addressInput.getText().toString().trim();
        String city = activity.cityInput.getText().toString().trim();
        String email = activity.emailInput.getText().toString().trim();
        String pincode = activity.pincodeInput.getText().toString().trim();

        // This early parse is repeated in the else branch below, and that second parse gives the
        // value used later.
        if (!activity.amountInput.getText().toString().isEmpty()) {
            try {
                activity.amount = Double.parseDouble(activity.amountInput.getText().toString());
            } catch (NumberFormatException e) {
                activity.amount = 0;
            }
        }
        if (senderMobileText.isEmpty()) {
            BasePage.showMessage(activity, "Please Enter Sender Mobile No", R.drawable.error);
            activity.senderMobileInput.requestFocus(0);
            return;
        } else if (senderNameText.isEmpty()) {
            BasePage.showMessage(activity, "Please Enter Sender Name", R.drawable.error);
            activity.senderNameInput.requestFocus(0);
            return;
        } else if (upiId.isEmpty()) {
            BasePage.showMessage(activity, "Please Enter UPI ID", R.drawable.error);
            activity.upiInput.requestFocus(0);
            return;
        } else if (!upiId.contains("@")) {
            BasePage.showMessage(activity, "Please Enter Valid UPI ID", R.drawable.error);
            activity.upiInput.requestFocus(0);
            return;
        } else if (customerName.isEmpty()) {
            BasePage.showMessage(activity, "Please Enter Name", R.drawable.error);
            activity.nameInput.requestFocus(0);
            return;
        } else if (customerName.length() < 3) {
            BasePage.showMessage(activity, "Please Enter Name", R.drawable.error);
            activity.nameInput.requestFocus(0);
            return;
        } else if (activity.amountInput.getText().toString().isEmpty()) {
            BasePage.showMessage(activity, activity.getResources().getString(R.string.plsenteramnt), R.drawable.error);
            activity.amountInput.requestFocus(0);
            return;
        } else {
            try {
                activity.amount = Double.parseDouble(activity.amountInput.getText().toString());
            } catch (NumberFormatException e) {
                activity.amount = 0;
            }

            // Zero and negative amounts are rejected; for example "0.00" parses to 0.0 and stops
            // here, as does text that is not a number, such as ".".
            if (activity.amount <= 0) {
                BasePage.showMessage(activity, activity.getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                activity.amountInput.requestFocus(0);
                return;
            }

            // The PIN is checked by isValidPin on the activity; on failure
            // BasePage.pinErrorMessage is shown.
            String pPin = activity.pinInput.getText().toString();

            if (!activity.isValidPin(activity, pPin)) {
                BasePage.showMessage(activity, BasePage.pinErrorMessage, R.drawable.error);
                activity.pinInput.requestFocus();
                return;
            }

        }
        // Service 15 checks the extra fields in this order. The Aadhaar entry must be exactly four
        // characters, so "1234" passes while "123" and "12345" fail; spinner position 0 counts as
        // no state chosen.
        if (GlobalData.serviceType.equals("15")) {
            if (email.isEmpty()) {
                BasePage.showMessage(activity, "Please Enter Email", R.drawable.error);
                activity.emailInput.requestFocus();
                return;
            } else if (aadhar.length() != 4) {
                BasePage.showMessage(activity, "Please Enter Last 4 Digits of Aadhaar No", R.drawable.error);
                activity.aadhaarInput.requestFocus();
                return;
            } else if (pan.isEmpty()) {
                BasePage.showMessage(activity, "Please Enter PAN No", R.drawable.error);
                activity.panInput.requestFocus();
                return;

            } else if (address.isEmpty()) {
                BasePage.showMessage(activity, "Please Enter Address", R.drawable.error);
                activity.addressInput.requestFocus();
                return;

            } else if (city.isEmpty()) {
                BasePage.showMessage(activity, "Please Enter City", R.drawable.error);
                activity.cityInput.requestFocus();
                return;

            } else if (activity.stateSpinner.getSelectedItemPosition() == 0) {
                BasePage.showMessage(activity, "Please Select State", R.drawable.error);
                activity.stateSpinner.requestFocus();
                return;

            } else if (pincode.isEmpty()) {
                BasePage.showMessage(activity, "Please Enter Pin Code", R.drawable.error);
                activity.pincodeInput.requestFocus();
                return;

            }
        }

        try {
            // The progress dialog opens before the request is built; the catch below closes it if
            // building fails.
            BasePage.showProgressDialog(activity);

            // AMT is the double itself, so an entry of 150 is sent as "150.0"; RNO is fixed at 0
            // and MODE at 6.
            String txnRequest = "<MRREQ><REQTYPE>DMRGTC</REQTYPE><MOBILENO>" + SessionData.getMobileNo() + "</MOBILENO><SMSPWD>" + SessionData.getSmsPassword() + "</SMSPWD><CM>" + TextUtils.htmlEncode(activity.senderMobileInput.getText().toString()) + "</CM><RNO>0</RNO><AMT>" + activity.amount + "</AMT><MODE>6</MODE><SPTP>" + GlobalData.serviceType + "</SPTP>" + "</MRREQ>";
            String finalchargeRequest = BasePage.buildSoapRequest(txnRequest, "DMRCMN_GetTransactionCharge");

            // Unlike the other requests, this one takes its base URL from AppConfig.
            a_2.j requestBuilder = c.b.a_2.b(AppConfig.getBaseUrl() + "AppService.asmx");
            requestBuilder.w("application/soap+xml");
            requestBuilder.u(finalchargeRequest.getBytes());
            requestBuilder.z("DMRCMN_GetTransactionCharge");
            requestBuilder.y(e_2.HIGH);
            // The texts captured at this click travel with the callback, while the amount stays in
            // the activity's field.
            requestBuilder.v().p(new TransactionChargeCallback(this, upiId, customerName, senderMobileText, senderNameText));
        } catch (Exception e) {
            BasePage.hideProgressDialog();
            e.printStackTrace();
        }
    }
}
