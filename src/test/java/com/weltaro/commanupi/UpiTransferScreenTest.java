/*
 * Exercises the UPI transfer screen end to end. Each test opens DMRUPIActivity by tapping a
 * HomePage button, and requests go to the shared local SOAP server. One button gives the plain
 * transfer form; the beneficiary button gives the variant with lookup by UPI ID and KYC fields.
 * SessionData and GlobalData are static and carry over between tests, so the coordinates are reset
 * before each test and any global the test changes is restored. Refusals that the screen makes
 * locally are read at once after the click. Server replies arrive on another thread, so they are
 * awaited with the main looper running.
 */
package com.weltaro.commanupi;

import static com.weltaro.AppTestSupport.await;
import static com.weltaro.AppTestSupport.awaitDialog;
import static com.weltaro.AppTestSupport.message;
import static com.weltaro.AppTestSupport.openFromHome;
import static com.weltaro.AppTestSupport.press;
import static com.weltaro.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.allmodulelib.GlobalData;
import com.allmodulelib.model.SessionData;
import com.allmodulelib.model.StateItem;
import com.weltaro.HomePage;
import com.weltaro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** What the UPI screen does, each part started from HomePage against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpiTransferScreenTest {

    @Before
    public void noStoredLocation() {
        // Without this reset, coordinates stored by an earlier test would let the location
        // assertions pass with no new fix. The location test also calls this method midway to
        // start again from empty values.
        SessionData.setLatitude("");
        SessionData.setLongitude("");
    }

    private static DMRUPIActivity open(int button) {
        return openFromHome(button, DMRUPIActivity.class);
    }

    /**
     * Fills a complete payment with a fixed sender and payee name, and the caller chooses the UPI
     * ID, amount and PIN to test one rule at a time.
     */
    private static void fillPayment(DMRUPIActivity a, String upi, String amount, String pin) {
        a.senderMobileInput.setText("9812345678");
        a.senderNameInput.setText("Kiran Das");
        a.upiInput.setText(upi);
        a.nameInput.setText("Corner Store");
        a.amountInput.setText(amount);
        a.pinInput.setText(pin);
    }

    /** Submits and returns the local refusal shown at once. */
    private static String submitRefusal(DMRUPIActivity a) {
        // Local refusals are shown during the click itself, so the latest alert can be read right
        // away without running the looper.
        a.submitButton.performClick();
        return message(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void opensWithTitleServiceTypeAndPermissionRequest() {
        // Opening from btn_upi sets the global service type to "14", and the first permission
        // request asks for both fine location and camera.
        DMRUPIActivity a = open(R.id.btn_upi);
        assertEquals("UPI Transfer", a.getSupportActionBar().getTitle().toString());
        assertEquals("14", GlobalData.serviceType);
        assertEquals(View.VISIBLE, a.verifyText.getVisibility());
        assertTrue(java.util.Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .containsAll(java.util.Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)));
    }

    @Test
    public void verifiesUpiIdAgainstTheServer() {
        DMRUPIActivity a = open(R.id.btn_upi);
        fillPayment(a, "shop@okbank", "", "");
        // The name is emptied first, so the assertion after the verify proves that the server
        // reply filled it.
        a.nameInput.setText("");
        a.verifyText.performClick();
        awaitDialog("Verify Successful");
        assertEquals("Corner Store", a.nameInput.getText().toString());

        a.upiInput.setText("someone@okbank");
        a.verifyText.performClick();
        awaitDialog("Verify Pending");
        // A pending verification also clears the name that the earlier successful verify had
        // filled.
        assertEquals("", a.nameInput.getText().toString());

        a.upiInput.setText("shop@");
        a.verifyText.performClick();
        // "shop@" contains an @ and so passes the local check; the refusal comes from the server
        // and therefore has to be awaited.
        awaitDialog("Invalid UPI ID");

        a.upiInput.setText("shopokbank");
        a.verifyText.performClick();
        // Without an @ the ID is refused locally, so the message is read at once with no waiting.
        assertEquals("Please Enter Valid UPI ID", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void sendsMoneyThroughChargeAndConfirmThenClearsFormAndStoresBalance() {
        DMRUPIActivity a = open(R.id.btn_upi);
        fillPayment(a, "shop@okbank", "250", "12");
        // The PIN "12" has two digits and is refused before any request is sent.
        assertEquals("Please Enter Valid 4 Digit PIN", submitRefusal(a));

        a.pinInput.setText("1234");
        a.submitButton.performClick();
        // The server answers with a charge confirmation. For an amount of 250 it shows "Charge
        // :5.00", and the amount appears as "Amount :250.0".
        AlertDialog charge = awaitDialog("Charge :5.00");
        assertTrue(message(charge).contains("Amount :250.0"));
        // Pressing the confirmation's positive button sends the actual transfer, and its success
        // dialog follows.
        press(charge);
        press(awaitDialog("Transaction Successful"));
        assertEquals("", a.upiInput.getText().toString());
        assertEquals("", a.amountInput.getText().toString());
        // The balance returned by the server is stored in SessionData, and the form's UPI ID and
        // amount are cleared.
        assertEquals(server().balance(), SessionData.getBalance());
    }

    @Test
    public void submitChecksRunInOrderAndAmountMustBePositiveAndCovered() {
        DMRUPIActivity a = open(R.id.btn_upi);
        // Each refusal appears only after every earlier field is valid, so the fields are filled
        // one at a time in the order the screen checks them.
        assertEquals("Please Enter Sender Mobile No", submitRefusal(a));
        a.senderMobileInput.setText("9812345678");
        assertEquals("Please Enter Sender Name", submitRefusal(a));
        a.senderNameInput.setText("Kiran Das");
        assertEquals("Please Enter UPI ID", submitRefusal(a));
        a.upiInput.setText("shop.okbank");
        assertEquals("Please Enter Valid UPI ID", submitRefusal(a));
        a.upiInput.setText("shop@okbank");
        a.nameInput.setText("Al");
        // A two-letter name is refused even though it is not empty.
        assertEquals("Please Enter Name", submitRefusal(a));
        a.nameInput.setText("Corner Store");
        assertEquals(a.getString(R.string.plsenteramnt), submitRefusal(a));
        a.amountInput.setText("0.00");
        assertEquals(a.getString(R.string.plsentercrectamnt), submitRefusal(a));
        a.amountInput.setText(".");
        // "." is refused like "0.00": both the zero amount and the amount with no digits fail the
        // correct-amount check.
        assertEquals(a.getString(R.string.plsentercrectamnt), submitRefusal(a));
        a.amountInput.setText("5");
        // An empty PIN gets its own message, separate from the four-digit rule checked in the
        // other test.
        assertEquals("Please Enter PIN", submitRefusal(a));
        a.pinInput.setText("1234");
        a.amountInput.setText("99999999");
        a.submitButton.performClick();
        // This refusal is awaited rather than read at once, so it can arrive after the click
        // returns.
        awaitDialog("Insufficient Balance");
    }

    @Test
    public void serviceFifteenLooksUpBeneficiaryByUpiId() {
        DMRUPIActivity a = open(R.id.btn_upi_beneficiary);
        // The beneficiary variant hides the verify link and looks the payee up when the UPI ID is
        // typed.
        assertEquals(View.GONE, a.verifyText.getVisibility());
        a.upiInput.setText("meena@okaxis");
        // The main looper is paused under Robolectric, so its clock is advanced 1200 ms to let
        // delayed work posted by the text change run before the test waits for the reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        await(() -> a.aadhaarInput.getText().toString().equals("1234"));
        assertEquals("Pune", a.cityInput.getText().toString());
        // The lookup reply also selects the matching state in the spinner and shows the bank
        // verify checkbox.
        assertEquals("Maharashtra", ((StateItem) a.stateSpinner.getSelectedItem()).getName());
        assertEquals(View.VISIBLE, a.bankVerifyCheckBox.getVisibility());

        // These profile values are set before the failed lookup, and the assertions show that the
        // screen copies them into the form when no beneficiary is found.
        SessionData.setEmail("kiran@example.com");
        SessionData.setAddress("4 Lake View");
        SessionData.setCity("Nagpur");
        a.upiInput.setText("nobody@okaxis");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        awaitDialog("No beneficiary details found");
        assertEquals("kiran@example.com", a.emailInput.getText().toString());
        assertEquals("4 Lake View", a.addressInput.getText().toString());
        assertEquals("Nagpur", a.cityInput.getText().toString());
    }

    @Test
    public void serviceFifteenTransferChecksDetailsAndStoresThemForTheNextLookup() {
        DMRUPIActivity a = open(R.id.btn_upi_beneficiary);
        // loadStates fills the static stateList, and the spinner selection below needs that list.
        a.loadStates();
        fillPayment(a, "ravi@upi", "100", "1234");
        a.emailInput.setText("ravi@example.com");
        a.aadhaarInput.setText("12");
        // "12" is too short for the last four Aadhaar digits and is refused locally.
        assertEquals("Please Enter Last 4 Digits of Aadhaar No", submitRefusal(a));
        a.aadhaarInput.setText("4321");
        a.panInput.setText("PQRSX9876Z");
        a.addressInput.setText("7 Mill Lane");
        a.cityInput.setText("Kochi");
        assertEquals("Please Select State", submitRefusal(a));
        int kerala = 0;
        while (!DMRUPIActivity.stateList.get(kerala).getName().equals("Kerala")) kerala++;
        a.stateSpinner.setSelection(kerala);
        a.pincodeInput.setText("682001");
        a.submitButton.performClick();
        press(awaitDialog("Charge :"));
        press(awaitDialog("Transaction Successful"));

        // Typing the same UPI ID again finds the details sent with the transfer, so the server
        // stores them and a later lookup returns the PAN and the Kerala state.
        a.upiInput.setText("ravi@upi");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        await(() -> a.panInput.getText().toString().equals("PQRSX9876Z"));
        assertEquals("Kerala", ((StateItem) a.stateSpinner.getSelectedItem()).getName());
    }

    @Test
    public void toolbarMenuOpensReportWithItsOwnServiceType() {
        DMRUPIActivity a = open(R.id.btn_upi);
        // A PopupMenu supplies a real Menu to inflate into without an action bar.
        Menu menu = new PopupMenu(a, a.submitButton).getMenu();
        a.onCreateOptionsMenu(menu);
        a.onOptionsItemSelected(menu.findItem(R.id.iv_upi_report));
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(DMRUPIReportInput.class.getName(), report.getComponent().getClassName());
        // The report intent carries SPTP "32", not the screen's service type "14".
        assertEquals("32", report.getStringExtra("SPTP"));
        assertEquals("UPI Report", Robolectric.buildActivity(DMRUPIReportInput.class, report).setup().get().getTitle());

        // menuLevel is a static global, so it is restored before the assertion, and a failing
        // assertion therefore cannot leave it lowered for other tests.
        GlobalData.menuLevel = GlobalData.menuThreshold - 1;
        Menu hidden = new PopupMenu(a, a.submitButton).getMenu();
        a.onCreateOptionsMenu(hidden);
        GlobalData.menuLevel = GlobalData.menuThreshold;
        // One level below the threshold, the screen adds no menu items at all.
        assertEquals(0, hidden.size());
    }

    @Test
    public void backReturnsToHomePage() {
        DMRUPIActivity a = open(R.id.btn_upi);
        // Back starts HomePage with backpage "home" and FLAG_ACTIVITY_CLEAR_TOP, and finishes this
        // screen.
        a.onBackPressed();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(HomePage.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("backpage"));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void locationComesFromLastFixElseFromTheProviderAfterPermissionCallback() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        fix.setAccuracy(12f);
        // Every provider is given the same last fix, so whichever provider the screen asks returns
        // 18.52, 73.85 with an accuracy of 12.
        for (String p : lm.getAllProviders()) shadowOf(lm).setLastKnownLocation(p, fix);
        DMRUPIActivity first = open(R.id.btn_upi);
        assertEquals("18.52", SessionData.getLatitude());
        // The values are stored as strings of their numbers, so the float accuracy 12f becomes
        // "12.0".
        assertEquals("12.0", SessionData.getGpsAccuracy());
        // All three asked permissions granted: the callback fetches although no provider was made yet.
        first.z(1, new java.util.ArrayList<>(java.util.Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)));

        noStoredLocation();
        // With every last fix cleared, the second screen has no stored value and must wait for a
        // live update, so the latitude stays "" until a location is simulated.
        for (String p : lm.getAllProviders()) shadowOf(lm).setLastKnownLocation(p, null);
        DMRUPIActivity a = open(R.id.btn_upi);
        assertEquals("", SessionData.getLatitude());
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(9.93);
        gps.setLongitude(76.26);
        // simulateLocation hands the fix to the registered listeners, and idling the looper runs
        // any callback they posted before the stored values are checked.
        shadowOf(lm).simulateLocation(gps);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9.93", SessionData.getLatitude());
        assertEquals("76.26", SessionData.getLongitude());

        // The first fix stops the updates; the permission library's callback asks again.
        gps.setLatitude(10.5);
        a.z(5000, new java.util.ArrayList<>(java.util.Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION)));
        // The latitude was changed to 10.5, so the stored value after this second fix shows that a
        // new update was received and not the earlier 9.93.
        shadowOf(lm).simulateLocation(gps);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10.5", SessionData.getLatitude());
    }

    @Test
    public void networkErrorsCloseTheProgressDialog() throws java.io.IOException {
        DMRUPIActivity a = open(R.id.btn_upi_beneficiary);
        // Port 0 binds a free loopback port, and the socket is closed when the try block ends, so
        // the URL points at a port where nothing listens and each request fails to connect.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            // The property stays on the dead port after this test; server() sets it again on each
            // call, so the next openFromHome restores the working address.
            System.setProperty("stub.server.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        a.upiInput.setText("meena@okaxis");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        awaitDialog(a.getString(R.string.common_error));
        // After the error dialog, no progress dialog may still be showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));

        // Dismissing the first error dialog makes the next awaitDialog wait for a newly shown one
        // instead of matching this one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        a.senderMobileInput.setText("9812345678");
        a.senderNameInput.setText("Kiran Das");
        // The UPI ID meena@okaxis from the lookup is still in the field, so this verify also
        // reaches the dead port and takes the same error path.
        a.verifyText.performClick();
        awaitDialog(a.getString(R.string.common_error));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
