/*
 * Drives DMRCMNBMTSend from HomePage's buttons under both service types. The tests reach into its
 * package-private fields to fill the forms and read the results, and wait on dialogs and text
 * until the server's replies arrive. The server also reports the OTPs it issued, so each OTP test
 * first sends a value sure to differ and then the right one.
 */
package com.solritra.dmrcmnmoneytransfer;

import static com.weltaro.AppTestSupport.await;
import static com.weltaro.AppTestSupport.awaitDialog;
import static com.weltaro.AppTestSupport.message;
import static com.weltaro.AppTestSupport.openFromHome;
import static com.weltaro.AppTestSupport.press;
import static com.weltaro.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.allmodulelib.GlobalData;
import com.weltaro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Random;

/** What the money-transfer screen does, started from HomePage under both service types, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferScreenTest {

    /**
     * This builds a 10-digit mobile: a 9 followed by a number from 100000000 to 999999998, so each
     * enrol test very likely uses a number not registered yet.
     */
    private static String newMobile() {
        return "9" + (100000000 + new Random().nextInt(899999999));
    }

    /**
     * The enrol dialog is opened before the fields are filled. Spinner position 1 is the first
     * real state, since position 0 is Select State.
     */
    private static void fillEnrolForm(DMRCMNBMTSend s, String mobile, String cano) {
        s.findViewById(com.solritra.dmrcmnmoneytransfer.R.id.btn_add_sender).performClick();
        s.senderMobileEdit.setText(mobile);
        s.firstNameEdit.setText("Neha");
        s.lastNameEdit.setText("Iyer");
        s.address1Edit.setText("4 Park Street");
        s.address2Edit.setText("Block B");
        s.address3Edit.setText("Sector 2");
        s.pincodeEdit.setText("560001");
        s.cityEdit.setText("Bengaluru");
        s.stateSpinner.setSelection(1);
        s.canoEdit.setText(cano);
    }

    /**
     * The enrol button is looked up under the mobile field's parent, that is, inside the enrol
     * view rather than the activity's own layout.
     */
    private static void submitEnrolForm(DMRCMNBMTSend s) {
        ((android.view.View) s.senderMobileEdit.getParent()).findViewById(com.solritra.dmrcmnmoneytransfer.R.id.btn_enroll).performClick();
    }

    private static String senderShown(DMRCMNBMTSend s) {
        return s.senderNameText.getText().toString();
    }

    @Test
    public void enrolsSenderWithoutOtpAndLandsOnItsDetails() {
        DMRCMNBMTSend s = openFromHome(R.id.btn_money_transfer, DMRCMNBMTSend.class);
        // The service type from the Home button has already reached GlobalData in the screen's
        // onCreate.
        assertEquals("1", GlobalData.serviceType);
        String mobile = newMobile();
        fillEnrolForm(s, mobile, "50100012345");
        submitEnrolForm(s);
        press(awaitDialog("Sender Registered Successfully"));
        await(() -> senderShown(s).equals("Neha Iyer"));
        // After enrolment the search field holds the enrolled mobile, the same number used for the
        // reload.
        assertEquals(mobile, s.searchMobileEdit.getText().toString());
    }

    @Test
    public void enrolsSenderWithOtpAndRefusesAWrongOne() {
        DMRCMNBMTSend s = openFromHome(R.id.btn_money_transfer_otp, DMRCMNBMTSend.class);
        String mobile = newMobile();
        fillEnrolForm(s, mobile, "");
        submitEnrolForm(s);
        // Under service type 2 the enrol leads to an OTP dialog, and the test waits until it is
        // the latest dialog shown.
        await(() -> "Add Customer OTP".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        EditText otp = s.otpView.findViewById(com.solritra.dmrcmnmoneytransfer.R.id.otp);
        // This picks an OTP sure to be wrong: 111111 when the issued code is 000000, and 000000
        // otherwise.
        otp.setText("000000".equals(server().otpFor(mobile)) ? "111111" : "000000");
        s.otpView.findViewById(com.solritra.dmrcmnmoneytransfer.R.id.btn_verify_otp).performClick();
        awaitDialog("Invalid OTP");
        otp.setText(server().otpFor(mobile));
        s.otpView.findViewById(com.solritra.dmrcmnmoneytransfer.R.id.btn_verify_otp).performClick();
        await(() -> senderShown(s).equals("Neha Iyer"));
    }

    @Test
    public void enrolFormRefusesEmptyShortAndKnownMobiles() {
        DMRCMNBMTSend s = openFromHome(R.id.btn_money_transfer, DMRCMNBMTSend.class);
        // The checks run in the form's order, so each step corrects only the field that was just
        // refused; 987654321 has nine digits.
        fillEnrolForm(s, "", "1");
        submitEnrolForm(s);
        assertEquals("Kindly Provide Sender Mobile No.", message(ShadowAlertDialog.getLatestAlertDialog()));
        s.senderMobileEdit.setText("987654321");
        submitEnrolForm(s);
        assertEquals("Kindly Provide 10 Digit Sender Mobile No.", message(ShadowAlertDialog.getLatestAlertDialog()));
        // Emptying only the second address line is enough for a refusal, so that line is required
        // as well.
        s.senderMobileEdit.setText("9876543210");
        s.address2Edit.setText("");
        submitEnrolForm(s);
        assertEquals("Kindly Provide Sender Address", message(ShadowAlertDialog.getLatestAlertDialog()));
        s.address2Edit.setText("Block B");
        submitEnrolForm(s);
        // With valid input the request is sent, and the server refuses this mobile because it is
        // already registered.
        awaitDialog("Sender Already Registered");
    }

    /** Searches the stored sender; a transfer before a recipient is picked is refused. */
    private static void loadStoredSender(DMRCMNBMTSend s) {
        s.searchMobileEdit.setText("9876543210");
        s.findViewById(com.solritra.dmrcmnmoneytransfer.R.id.btn_search).performClick();
        await(() -> senderShown(s).equals("Asha Verma"));
        s.findViewById(com.solritra.dmrcmnmoneytransfer.R.id.btn_transfer).performClick();
        assertEquals("Kindly Select Recipient", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    /** Picks the stored sender's recipient and asks the charge for 100 by IMPS. */
    private static AlertDialog askCharge(DMRCMNBMTSend s) {
        ListView list = s.findViewById(com.solritra.dmrcmnmoneytransfer.R.id.recipient_list);
        // Tapping the first row is what sets selectedRecipient on the screen.
        list.performItemClick(null, 0, 0);
        ((EditText) s.findViewById(com.solritra.dmrcmnmoneytransfer.R.id.transfer_amount)).setText("100");
        s.findViewById(com.solritra.dmrcmnmoneytransfer.R.id.btn_transfer).performClick();
        // The charge reply for 100 by IMPS to this recipient is expected to state a charge of
        // 5.00.
        AlertDialog charge = awaitDialog("Charge : 5.00");
        assertTrue(message(charge).contains("Recpient Name : Vikram Rao"));
        assertTrue(message(charge).contains("TrnMode : IMPS"));
        return charge;
    }

    @Test
    public void transfersToPickedRecipientAndPrintsTheReceipt() {
        DMRCMNBMTSend s = openFromHome(R.id.btn_money_transfer, DMRCMNBMTSend.class);
        s.searchMobileEdit.setText("9000000000");
        s.findViewById(com.solritra.dmrcmnmoneytransfer.R.id.btn_search).performClick();
        // An unknown mobile's STMSG is shown as an error, and no sender is loaded.
        awaitDialog("Sender Not Found");

        loadStoredSender(s);
        press(askCharge(s));
        awaitDialog("Transaction Successful");
        // The receipt is read as the last HTML loaded into the screen's printWebView field, which
        // is reached by reflection.
        WebView receipt = ReflectionHelpers.getField(s, "printWebView");
        String html = shadowOf(receipt).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("PAYMENT RECEIPT"));
        assertTrue(html.contains(">Asha Verma<"));
        assertTrue(html.contains(">Vikram Rao<"));
        // Each value is matched with > and < around it, so only a whole element's text counts as a
        // match.
        assertTrue(html.contains(">123456789012<"));
        assertTrue(html.contains(">100<"));
        assertTrue(html.contains(">IMPS<"));
    }

    @Test
    public void serviceTwoTransferAsksTheOtpSentForTheCharge() {
        DMRCMNBMTSend s = openFromHome(R.id.btn_money_transfer_otp, DMRCMNBMTSend.class);
        assertEquals("2", GlobalData.serviceType);
        loadStoredSender(s);
        press(askCharge(s));
        // Under service type 2, pressing Yes with the OTP field empty ends in the local refusal,
        // and no transfer request is sent.
        awaitDialog("Kindly Provide OTP");

        // Each attempt asks for a fresh charge, so otpRef holds that charge's reference when the
        // server is asked for its OTP.
        AlertDialog wrong = askCharge(s);
        ((EditText) shadowOf(wrong).getView()).setText("000000".equals(server().otpForRef(s.otpRef)) ? "111111" : "000000");
        press(wrong);
        awaitDialog("Invalid OTP");

        AlertDialog again = askCharge(s);
        ((EditText) shadowOf(again).getView()).setText(server().otpForRef(s.otpRef));
        // The right OTP for the current reference lets the transfer go through.
        press(again);
        awaitDialog("Transaction Successful");
    }
}
