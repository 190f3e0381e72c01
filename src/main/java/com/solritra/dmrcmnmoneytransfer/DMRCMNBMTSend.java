/*
 * Runs the money-transfer flow against one SOAP endpoint. Each request is an MRREQ XML string that
 * starts with the member's session elements and carries the SPTP service type; send wraps it with
 * BasePage.buildSoapRequest and posts it. post reads the reply as the MRRESP JSON object and
 * branches on STCODE, so each step only supplies what to do on success. A search loads the sender
 * and fills the recipient list, and tapping a row sets selectedRecipient, which both requestCharge
 * and doTransfer need. Enrolment goes through the enrol view and, when an OTP is asked, through
 * verifyEnrolOtp, which reloads the sender by the mobile captured when enrol was pressed.
 */
package com.solritra.dmrcmnmoneytransfer;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import c.b.e.a_2;
import c.b.g.p;
import c.g.a.ExpandableLayout;

import com.allmodulelib.BasePage;
import com.allmodulelib.GlobalData;
import com.allmodulelib.HelperLib.HelperConstants;
import com.allmodulelib.adapter.StateAdapter;
import com.allmodulelib.beans.AppConfig;
import com.allmodulelib.model.SessionData;
import com.allmodulelib.model.StateItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Money-transfer screen. A sender is searched by mobile number or enrolled, one of its recipients
 * is picked, and an amount is sent by IMPS or NEFT after the charge is confirmed. The service type
 * comes from the launching intent's "SPTP" extra; under "2" the transfer asks for an OTP.
 */
public class DMRCMNBMTSend extends DMRCMNBasePage {
    static final String TAG = "DMRCMNBMTSend";
    static String bnkpp = "";

    /**
     * Both objects are created with new, not started as activities. dmrBasePage is used here only
     * to show dialogs and basePage only to read the state list, and each call passes this screen
     * as the context.
     */
    final DMRCMNBasePage dmrBasePage = new DMRCMNBasePage();
    final BasePage basePage = new BasePage();

    EditText senderMobileEdit, firstNameEdit, lastNameEdit, address1Edit, address2Edit, address3Edit, pincodeEdit, cityEdit, canoEdit, searchMobileEdit;
    Spinner stateSpinner;
    ArrayList<StateItem> stateList;
    ExpandableLayout searchLayout;
    View otpView;
    c.e.a.a.a_2 enrollDialog, otpDialog;
    int otpFlag;
    /**
     * The OTP dialog's Yes reads otpRef when it is pressed, not when the dialog is built, so the
     * value used is whatever otpRef holds at that moment.
     */
    String chargeMessage = "", otpRef = "";
    /**
     * This is null until a row is tapped and is reset on every successful search; requestCharge
     * refuses to run while it is null.
     */
    Recipient selectedRecipient;

    /** The sender whose details are shown, and the one last sent to enrol (its OTP goes with it). */
    String senderMobile = "", senderName = "", enrolMobile = "";
    TextView senderNameText;
    ArrayAdapter<Recipient> recipientAdapter;
    EditText amountEdit;
    RadioGroup modeGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmrcmn_bmt_send);
        // Every request on this screen reads GlobalData.serviceType when it is built, so the value
        // must be stored here before the first request is sent.
        GlobalData.serviceType = getIntent().getStringExtra("SPTP");

        searchLayout = findViewById(R.id.search_layout);
        searchMobileEdit = findViewById(R.id.search_mobile);
        senderNameText = findViewById(R.id.sender_name);
        amountEdit = findViewById(R.id.transfer_amount);
        modeGroup = findViewById(R.id.transfer_mode);
        ListView recipientList = findViewById(R.id.recipient_list);
        // Each single-choice row shows Recipient.toString, which is the name, the bank and the
        // account joined with " - ".
        recipientAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<Recipient>());
        recipientList.setAdapter(recipientAdapter);
        // Tapping a row is the only place where selectedRecipient gets a non-null value.
        recipientList.setOnItemClickListener((parent, view, position, id) -> selectedRecipient = recipientAdapter.getItem(position));
        // The typed mobile is sent as it is, with no local check. An unknown number comes back
        // with a non-zero STCODE, and its STMSG is shown.
        findViewById(R.id.btn_search).setOnClickListener(v -> getSenderDetails(searchMobileEdit.getText().toString()));
        findViewById(R.id.btn_transfer).setOnClickListener(v -> requestCharge());

        View enrollView = getLayoutInflater().inflate(R.layout.dmrcmn_enroll, null);
        senderMobileEdit = enrollView.findViewById(R.id.enroll_mobile);
        firstNameEdit = enrollView.findViewById(R.id.enroll_first_name);
        lastNameEdit = enrollView.findViewById(R.id.enroll_last_name);
        address1Edit = enrollView.findViewById(R.id.enroll_address1);
        address2Edit = enrollView.findViewById(R.id.enroll_address2);
        address3Edit = enrollView.findViewById(R.id.enroll_address3);
        pincodeEdit = enrollView.findViewById(R.id.enroll_pincode);
        cityEdit = enrollView.findViewById(R.id.enroll_city);
        canoEdit = enrollView.findViewById(R.id.enroll_cano);
        stateSpinner = enrollView.findViewById(R.id.enroll_state);
        // Position 0 of stateList is the Select State entry with id 0, so the spinner starts with
        // no state chosen.
        stateList = basePage.getStateList(this, HelperConstants.STATE_LIST);
        stateSpinner.setAdapter(new StateAdapter(this, R.layout.listview_raw, stateList));
        EnrollClickHandler enrollClickHandler = new EnrollClickHandler(this);
        enrollView.findViewById(R.id.btn_enroll).setOnClickListener(v -> {
            // enrolMobile is captured before the handler runs, so the OTP step and the reload use
            // the number that was submitted even if the field is edited later.
            enrolMobile = senderMobileEdit.getText().toString();
            enrollClickHandler.onClick(v);
        });
        enrollDialog = new c.e.a.a.a_2.c_2(this).e("Add Sender").d(AppConfig.getAppName()).b(true).c(enrollView).a();
        findViewById(R.id.btn_add_sender).setOnClickListener(v -> enrollDialog.c());

        // The OTP view is built once and reused for every attempt. Its button reads the OTP field
        // at the moment of the click.
        otpView = getLayoutInflater().inflate(R.layout.dmrcmn_otp, null);
        otpView.findViewById(R.id.btn_verify_otp).setOnClickListener(v -> verifyEnrolOtp(((EditText) otpView.findViewById(R.id.otp)).getText().toString()));
    }

    /** Asks for the sender and its recipients and shows them; an unknown sender's STMSG is shown as an error. */
    void getSenderDetails(String mobile) {
        // Only the mobile is HTML-encoded here; the session values and serviceType are inserted as
        // they are. buildSoapRequest then escapes the whole request string once more for the SOAP
        // body.
        post("<MRREQ><REQTYPE>DMRCS</REQTYPE>" + session() + "<CM>" + TextUtils.htmlEncode(mobile) + "</CM><SPTP>" + GlobalData.serviceType + "</SPTP></MRREQ>",
                "DMRCMN_CustomerSearch", node -> {
                    // These fields change only on success, so after a failed search the earlier
                    // sender is still the one that charges and transfers use.
                    senderMobile = mobile;
                    senderName = node.getString("CUNM");
                    senderNameText.setText(senderName);
                    // The selection is cleared before the list is rebuilt, so no recipient of the
                    // previous sender can reach requestCharge.
                    selectedRecipient = null;
                    recipientAdapter.clear();
                    // Every RECP entry must carry all five fields. If one is missing, getString
                    // throws and post shows the common error instead.
                    JSONArray recipients = node.getJSONArray("RECP");
                    for (int i = 0; i < recipients.length(); i++) {
                        JSONObject r = recipients.getJSONObject(i);
                        recipientAdapter.add(new Recipient(r.getString("RNO"), r.getString("RNM"), r.getString("BNK"), r.getString("ACNO"), r.getString("RMOB")));
                    }
                });
    }

    /** Sends the enrol OTP for the sender just enrolled; on success loads it as EnrollSuccessCallback does. */
    void verifyEnrolOtp(String otp) {
        post("<MRREQ><REQTYPE>DMRCEOTP</REQTYPE>" + session() + "<CM>" + TextUtils.htmlEncode(enrolMobile) + "</CM><OTP>" + TextUtils.htmlEncode(otp) + "</OTP><SPTP>" + GlobalData.serviceType + "</SPTP></MRREQ>",
                "DMRCMN_CustomerEnrollOTP", node -> {
                    otpDialog.a();
                    searchLayout.R();
                    // The search field is filled so the screen shows the same number the reload
                    // below asks for.
                    searchMobileEdit.setText(enrolMobile);
                    getSenderDetails(enrolMobile);
                });
    }

    /** Asks the charge for the picked recipient and amount; TransferResponseHandler takes the reply. */
    void requestCharge() {
        String amount = amountEdit.getText().toString();
        // The recipient is checked first, so when neither a recipient nor an amount is given the
        // user is asked to pick a recipient.
        if (selectedRecipient == null) {
            dmrBasePage.showErrorDialog(this, "Kindly Select Recipient");
            return;
        }
        // Only emptiness is checked here; the amount's format and limits are left to the charge
        // reply.
        if (amount.isEmpty()) {
            dmrBasePage.showErrorDialog(this, "Kindly Provide Amount");
            amountEdit.requestFocus();
            return;
        }
        // This gives mode 2 when the NEFT button is checked and 1 in every other case, including
        // when no button is checked. doTransfer later turns 1 into IMPS for the receipt.
        int mode = modeGroup.getCheckedRadioButtonId() == R.id.mode_neft ? 2 : 1;
        // recipientNo goes into the request unescaped, exactly as it came from the search reply.
        String request = "<MRREQ><REQTYPE>DMRGTC</REQTYPE>" + session() + "<CM>" + TextUtils.htmlEncode(senderMobile) + "</CM><RNO>" + selectedRecipient.recipientNo + "</RNO><AMT>" + TextUtils.htmlEncode(amount) + "</AMT><MODE>" + mode + "</MODE><SPTP>" + GlobalData.serviceType + "</SPTP></MRREQ>";
        // This calls send directly instead of post, so the reply goes to TransferResponseHandler,
        // which receives the mode and amount for the confirm step.
        send(request, "DMRCMN_GetTransactionCharge", new TransferResponseHandler(this, mode, amount));
    }

    /** Service type "2": shows the charge message with an OTP field; confirming transfers with the OTP typed. */
    void showTransferDialog(String message, String amount, int mode) {
        // A new field is made for each dialog, so an OTP typed for one charge does not carry over
        // into the next.
        EditText otpEdit = new EditText(this);
        otpEdit.setHint("OTP");
        otpEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Yes always passes otpRequired as 1, so an empty field ends in Kindly Provide OTP without
        // sending a request. No has a null listener, so the dialog just closes.
        new AlertDialog.Builder(this)
                .setTitle(AppConfig.getDialogTitle())
                .setMessage(message)
                .setView(otpEdit)
                .setPositiveButton(R.string.dialog_yes_button, (dialog, which) -> doTransfer(amount, mode, otpEdit.getText().toString(), 1, otpRef))
                .setNegativeButton(R.string.dialog_no_button, null)
                .show();
    }

    /**
     * Posts the transfer. otpRequired is 1 when the OTP dialog supplied otp for otpReference; the
     * plain confirm passes "", 0 and "". Success shows STMSG and prints the receipt from the reply.
     */
    void doTransfer(String amount, int mode, String otp, int otpRequired, String otpReference) {
        // With otpRequired 0 an empty otp passes this check and is sent as an empty OTP element.
        if (otpRequired == 1 && otp.isEmpty()) {
            dmrBasePage.showErrorDialog(this, "Kindly Provide OTP");
            return;
        }
        // LT, LG and GAC come from SessionData unescaped; while they are unset they go out empty.
        String request = "<MRREQ><REQTYPE>DMRTR</REQTYPE>" + session() + "<CM>" + TextUtils.htmlEncode(senderMobile) + "</CM><RNO>" + selectedRecipient.recipientNo + "</RNO><AMT>" + TextUtils.htmlEncode(amount) + "</AMT><MODE>" + mode + "</MODE><OTP>" + TextUtils.htmlEncode(otp) + "</OTP><OTPREF>" + TextUtils.htmlEncode(otpReference) + "</OTPREF><SPTP>" + GlobalData.serviceType + "</SPTP><LT>" + SessionData.getLatitude() + "</LT><LG>" + SessionData.getLongitude() + "</LG><GAC>" + SessionData.getGpsAccuracy() + "</GAC></MRREQ>";
        post(request, "DMRCMN_Transaction", node -> {
            dmrBasePage.showSuccessDialog(this, node.getString("STMSG"));
            // The success dialog is shown first and the receipt after it. senderMobile and amount
            // come from this screen and the rest from the reply; mode 1 prints as IMPS and any
            // other mode as NEFT.
            showPaymentReceipt(this, node.getString("BANKREFNO"), node.getString("TRNID"), node.getString("CUNM"), senderMobile,
                    node.getString("RNM"), node.getString("STATUS"), node.getString("ACNO"), amount, node.getString("TRNDATE"),
                    node.getString("STATUS"), mode == 1 ? "IMPS" : "NEFT");
        });
    }

    /**
     * Every request built on this screen starts with these two elements, and their values are
     * inserted as stored, without escaping.
     */
    private static String session() {
        return "<MOBILENO>" + SessionData.getMobileNo() + "</MOBILENO><SMSPWD>" + SessionData.getSmsPassword() + "</SMSPWD>";
    }

    /** What a request does with an STCODE 0 reply's MRRESP. */
    interface Success {
        /**
         * This may throw. post catches anything it throws, such as a JSON field that is missing,
         * and shows the common error.
         */
        void run(JSONObject node) throws Exception;
    }

    /** Posts a request; STCODE 0 runs onSuccess, any other shows STMSG, a failure the common error. */
    private void post(String request, String action, Success onSuccess) {
        send(request, action, new p() {
            @Override
            public void b(String response) {
                // The progress dialog opened by send is closed before parsing begins, so it is
                // gone whatever the outcome.
                BasePage.hideProgressDialog();
                try {
                    // The JSON is cut from the first { to the last }, so it may sit inside SOAP
                    // text: for example, <r>{"MRRESP":{"STCODE":0}}</r> yields the inner object. A
                    // reply with no { makes substring throw, and the catch below handles it.
                    JSONObject node = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
                    // STCODE 0 is the only success code; any other value, negative ones included,
                    // shows STMSG.
                    if (node.getInt("STCODE") == 0) {
                        onSuccess.run(node);
                    } else {
                        dmrBasePage.showErrorDialog(DMRCMNBMTSend.this, node.getString("STMSG"));
                    }
                } catch (Exception e) {
                    // This catch covers a reply that cannot be parsed as well as anything
                    // onSuccess throws.
                    e.printStackTrace();
                    dmrBasePage.showErrorDialog(DMRCMNBMTSend.this, getString(R.string.common_error));
                }
            }

            @Override
            public void a(a_2 error) {
                // This path also closes the progress dialog, and it shows only the common error
                // without reading error.
                BasePage.hideProgressDialog();
                dmrBasePage.showErrorDialog(DMRCMNBMTSend.this, getString(R.string.common_error));
            }
        });
    }

    private void send(String request, String action, p listener) {
        // showProgressDialog closes any dialog still open first, so a request sent from a reply
        // handler simply takes its place.
        BasePage.showProgressDialog(this);
        c.b.c.a_2.j requestBuilder = c.b.a_2.b(AppConfig.getBaseUrl() + "AppService.asmx");
        requestBuilder.w("application/soap+xml");
        // The action name is used twice, as the element inside the SOAP body and in the z call
        // below. getBytes uses the platform default charset, which is UTF-8 on Android.
        requestBuilder.u(BasePage.buildSoapRequest(request, action).getBytes());
        requestBuilder.z(action);
        requestBuilder.y(c.b.c.e_2.HIGH);
        requestBuilder.v().p(listener);
    }

    /** A recipient of the loaded sender. */
    static class Recipient {
        /**
         * Of these fields, only recipientNo is sent in requests; the others are used for display.
         */
        final String recipientNo, recipientName, bankName, accountNo, mobileNo;

        Recipient(String recipientNo, String recipientName, String bankName, String accountNo, String mobileNo) {
            this.recipientNo = recipientNo;
            this.recipientName = recipientName;
            this.bankName = bankName;
            this.accountNo = accountNo;
            this.mobileNo = mobileNo;
        }

        String getRecipientName() {
            return recipientName;
        }

        String getBankName() {
            return bankName;
        }

        String getAccountNo() {
            return accountNo;
        }

        String getMobileNo() {
            return mobileNo;
        }

        @Override
        public String toString() {
            // This text is what each row of the single-choice recipient list shows.
            return recipientName + " - " + bankName + " - " + accountNo;
        }
    }
}
