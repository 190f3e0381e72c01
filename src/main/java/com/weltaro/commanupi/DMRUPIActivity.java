/*
 * Runs a screen for sending money to a UPI ID. The sender enters a mobile number, a name, the
 * payee UPI ID and an amount; the UPI ID can be typed or read from a UPI QR code with the camera,
 * and a verify request can check it before submitting. Submission goes through
 * SubmitClickListener, which asks the service for a charge. TransactionChargeCallback then shows
 * that charge for confirmation, and TransferConfirmListener calls submitTransfer here. For service
 * type "15" extra identity and address fields are required, and they are filled from a customer
 * lookup once a UPI ID has been typed. The location stored in SessionData is gathered at start and
 * sent with the verify and transfer requests.
 */
package com.weltaro.commanupi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import c.b.c.e_2;
import c.b.g.p;

import com.allmodulelib.AppController;
import com.allmodulelib.BasePage;
import com.allmodulelib.GlobalData;
import com.allmodulelib.HelperLib.HelperConstants;
import com.allmodulelib.adapter.StateAdapter;
import com.allmodulelib.model.SessionData;
import com.allmodulelib.model.StateItem;
import com.weltaro.HomePage;
import com.weltaro.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its package-private input fields, amount and chargeMessage are read and written directly by
 * SubmitClickListener, TransactionChargeCallback and TransferConfirmListener, so renaming them or
 * making them private breaks those classes.
 */
public class DMRUPIActivity extends BasePage implements c.h.a.c.a_2 {
    /**
     * Static, so the list outlives this screen and is shared by every instance. It stays empty
     * until loadStates replaces it. submitTransfer indexes it by spinner position, while
     * fetchCustomerData and restoreSelection search it by id.
     */
    public static ArrayList<StateItem> stateList = new ArrayList<StateItem>();
    SurfaceView surfaceView;
    /**
     * Text of the last QR code accepted by the detector; each accepted detection overwrites it.
     */
    String scannedData = "";
    EditText senderMobileInput, senderNameInput, upiInput, amountInput, nameInput, panInput, aadhaarInput, addressInput, cityInput, pincodeInput, emailInput;
    TextView verifyText, barcodeValueText;
    /**
     * Built by the first startBarcodeScanner call, so it is null until the user first taps the
     * scan label; onStop and onDestroy check for that.
     */
    private c.f.a.b.k.a_2 barcodeScanner = null;
    Button submitButton;
    Spinner stateSpinner;
    CheckBox bankVerifyCheckBox;
    AlertDialog.Builder dialogBuilder;
    LinearLayout scanDataLayout, scanTextLayout;
    ImageView closeImage;
    EditText pinInput;
    /**
     * Permission set of the most recent request. z compares the size of the granted list with its
     * length, and updateLastLocation may replace it with the fine-location entry alone.
     */
    String[] permissions;
    /**
     * Written by SubmitClickListener when submit is tapped and read later by
     * TransactionChargeCallback and TransferConfirmListener, so the amount shown in the
     * confirmation is the same value that submitTransfer sends.
     */
    double amount;
    /**
     * Payee address cut from the last scanned QR code.
     */
    String payeeUpi = "";
    private c.d.a.b.a_2 locationProvider;
    /**
     * STMSG text of the last successful charge reply, shown as the charge in the confirmation
     * dialog; it is reset to empty when the charge request returns a non-zero code.
     */
    String chargeMessage = "";
    /**
     * Read only once, in onCreate, before any scan can set it to false.
     */
    Boolean verifyClickable = true;

    /**
     * Sets the title and service type, asks for permissions and wires every listener. No network
     * request starts here; requests come only from user actions or the delayed lookup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmrupi_upi);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.mtransfer7) + "</font>"));
        // Every later equals("15") check is called on this value, so the starting intent must
        // carry the SPTP extra. The value "15" turns on the identity and address fields and the
        // customer lookup.
        GlobalData.serviceType = getIntent().getStringExtra("SPTP");

        // Without a stored position, location permissions are requested together with the camera;
        // when SessionData already holds both coordinates, only the camera is requested. Request
        // code 1 is used for every permission request in this class.
        if (SessionData.getLongitude().isEmpty() || SessionData.getLatitude().isEmpty()) {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA};
            if (!BasePage.hasPermissions(this, permissions)) {
                ActivityCompat.requestPermissions(this, permissions, 1);
            } else {
                // With the permissions already held, the position is read at once instead of
                // waiting for a permission result.
                updateLastLocation();
            }
        } else {
            permissions = new String[]{Manifest.permission.CAMERA};
            if (!BasePage.hasPermissions(this, permissions)) {
                ActivityCompat.requestPermissions(this, permissions, 1);
            }
        }

        dialogBuilder = new AlertDialog.Builder(this);
        surfaceView = findViewById(R.id.surfaceView);
        senderMobileInput = findViewById(R.id.sender_mobile);
        senderNameInput = findViewById(R.id.sender_name);
        upiInput = findViewById(R.id.et_upi);
        amountInput = findViewById(R.id.et_amount);
        verifyText = findViewById(R.id.tv_verify);
        nameInput = findViewById(R.id.et_name);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        barcodeValueText = findViewById(R.id.txtBarcodeValue);
        submitButton = findViewById(R.id.btnSubmit);
        scanDataLayout = findViewById(R.id.layout_scandata);
        scanTextLayout = findViewById(R.id.layout_scantext);
        closeImage = findViewById(R.id.imgclose);
        pinInput = findViewById(R.id.pPin);
        bankVerifyCheckBox = findViewById(R.id.cb_verify);
        aadhaarInput = findViewById(R.id.et_aadhaar);
        panInput = findViewById(R.id.et_pan);
        addressInput = findViewById(R.id.et_address);
        cityInput = findViewById(R.id.et_city);
        stateSpinner = findViewById(R.id.sp_state);
        pincodeInput = findViewById(R.id.et_pincode);
        emailInput = findViewById(R.id.et_email);
        // For service 15 the verify link starts hidden, and customer data is looked up from the
        // typed UPI ID instead.
        if (GlobalData.serviceType.equals("15")) {
            verifyText.setVisibility(View.GONE);
            upiInput.addTextChangedListener(new TextWatcher() {
                // The handler belongs to the UI thread that runs onCreate; pendingRunnable holds
                // the lookup that is waiting to run.
                private Handler handler = new Handler();
                private Runnable pendingRunnable;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each change cancels the waiting lookup, so a request goes out only after the
                    // text has stayed unchanged for 1.2 seconds.
                    if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String upiId = s.toString().trim();
                    // Only text of the form name@letters schedules a lookup: "shop.1@bank"
                    // matches, while "shop@bank1" and "shop@" do not. For text that does not
                    // match, the lookup cancelled in onTextChanged is not replaced.
                    if (upiId.matches("^[a-zA-Z0-9._-]+@[a-zA-Z]+$")) {
                        pendingRunnable = () -> {
                            fetchCustomerData(upiId);
                        };
                        handler.postDelayed(pendingRunnable, 1200); // 1.2s delay
                    }
                }
            });
        }
        // Tapping the scan label starts the camera and swaps the label for the scan area.
        scanTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBarcodeScanner();

                scanDataLayout.setVisibility(View.VISIBLE);
                scanTextLayout.setVisibility(View.GONE);
            }
        });
        // The close image hides the scan area, shows the label again and calls c() on the scanner.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barcodeScanner.c();
                scanDataLayout.setVisibility(View.GONE);
                scanTextLayout.setVisibility(View.VISIBLE);
            }
        });
        if (verifyClickable) verifyText.setClickable(true);
        // Any change to the UPI ID, whether typed or set from a scan, shows the verify link again;
        // this also applies to service 15, where the link started hidden.
        upiInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (verifyText.getVisibility() == View.GONE) {
                    verifyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Checks the fields in this order: mobile, name, UPI ID, then presence of "@". The first
        // failure shows its message, focuses that field and stops; otherwise verifyUpi sends the
        // request.
        verifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String upi = upiInput.getText().toString();
                String name = senderNameInput.getText().toString();
                String mobile = senderMobileInput.getText().toString();
                if (mobile.isEmpty()) {
                    BasePage.showMessage(DMRUPIActivity.this, "Please Enter Sender Mobile No", R.drawable.error);
                    senderMobileInput.requestFocus(0);
                    return;
                } else if (name.isEmpty()) {
                    BasePage.showMessage(DMRUPIActivity.this, "Please Enter Sender Name", R.drawable.error);
                    senderNameInput.requestFocus(0);
                    return;
                } else if (upi.isEmpty()) {
                    BasePage.showMessage(DMRUPIActivity.this, "Please Enter UPI ID", R.drawable.error);
                    upiInput.requestFocus(0);
                    return;
                } else if (!upi.contains("@")) {
                    BasePage.showMessage(DMRUPIActivity.this, "Please Enter Valid UPI ID", R.drawable.error);
                    upiInput.requestFocus(0);
                    return;
                }

                verifyUpi(upi, name, mobile);
            }
        });
        // The submit logic lives in SubmitClickListener, which reads this activity's fields
        // directly.
        submitButton.setOnClickListener(new SubmitClickListener(this));
    }

    /**
     * Compares the size of the granted list with the permissions field and fetches location only
     * when they are equal: 3 of 3 after the start-up request proceeds, 2 of 3 does nothing. After
     * a camera-only request, a granted camera also matches, and fetchLocation is called with that
     * one-entry array. The request code is not checked.
     */
    @Override
    public void z(int requestCode, ArrayList<String> permissionsGranted) {
        if (permissions.length == permissionsGranted.size()) {
            fetchLocation(permissions);
        }
    }

    /**
     * The report menu is inflated only when menuLevel has reached menuThreshold; true is returned
     * in both cases.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (GlobalData.menuLevel >= GlobalData.menuThreshold) {
            menuInflater.inflate(R.menu.toolbar_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The report item opens DMRUPIReportInput with service type "32" rather than this screen's
        // own type. Other items do nothing but are still reported as handled.
        if (id == R.id.iv_upi_report) {
            Intent intent = new Intent(DMRUPIActivity.this, DMRUPIReportInput.class);
            intent.putExtra("SPTP", "32");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scanner exists only after the first scan tap, hence the null check.
        if (barcodeScanner != null) {
            barcodeScanner.a();
        }
    }

    /**
     * The first call builds the detector, the camera source and the surface callback. Later calls
     * only repeat the camera permission check and hand the surface holder to the existing scanner.
     * Detections reach the processor set on the detector, which fills the UPI fields and then
     * calls c() on the scanner.
     */
    private void startBarcodeScanner() {
        if (barcodeScanner == null) {
            c.f.a.b.k.e.b_2.a_2 barcodeDetectorBuilder = new c.f.a.b.k.e.b_2.a_2(this);
            barcodeDetectorBuilder.b(0);
            c.f.a.b.k.b_2 barcodeDetector = barcodeDetectorBuilder.a();
            c.f.a.b.k.a_2.a_3 cameraSourceBuilder = new c.f.a.b.k.a_2.a_3(this, barcodeDetector);
            cameraSourceBuilder.c(1920,
                    1080);
            cameraSourceBuilder.b(true);

            barcodeScanner = cameraSourceBuilder.a();
            // The surface callback is added only on the first call. surfaceCreated gives the
            // scanner the holder when the surface is ready; the else branch below serves later
            // calls.
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @SuppressLint("MissingPermission")
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    try {
                        // Without the camera permission, the request is raised and the scanner is
                        // not given the surface. An IOException from b() is only printed.
                        if (androidx.core.content.ContextCompat.checkSelfPermission(DMRUPIActivity.this,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            String[] perms = {Manifest.permission.CAMERA};
                            if (!BasePage.hasPermissions(DMRUPIActivity.this, perms)) {
                                ActivityCompat.requestPermissions(DMRUPIActivity.this, perms, 1);
                            }
                            return;
                        }
                        barcodeScanner.b(surfaceView.getHolder());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // Losing the surface calls c() on the scanner, as the close image and onStop
                    // also do.
                    barcodeScanner.c();
                }
            });
            barcodeDetector.e(new c.f.a.b.k.b_2.b_3<c.f.a.b.k.e.a_2>() {
                @Override
                public void a() {
                    Toast.makeText(getApplicationContext(),
                            "To prevent memory leaks barcode scanner has been stopped",
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void b(c.f.a.b.k.b_2.a_2<c.f.a.b.k.e.a_2> detections) {
                    // Only the first entry of the detections is used; an empty set changes nothing
                    // on screen.
                    final SparseArray<c.f.a.b.k.e.a_2> barcodes = detections.a();
                    if (barcodes.size() != 0) {
                        // View.post runs the updates on the UI thread, where the input widgets may
                        // be changed.
                        barcodeValueText.post(new Runnable() {
                            @Override
                            public void run() {
                                scannedData = barcodes.valueAt(0).d;
                                // UPI QR payload: "pa=" holds the payee address, "pn=" the payee name
                                String[] partsPa = scannedData.split("pa=");
                                if (partsPa.length < 2) return;
                                String paSectionPa = partsPa[1].trim();

                                String[] pa = paSectionPa.split("&");
                                // The address ends at the first "&", giving "shop@bank"; when
                                // there is no "&", the whole rest is used.
                                payeeUpi = pa[0];
                                String name = "";
                                // The name is searched only in the text after "pa=", so it is
                                // found only when pn comes later. In the example it yields
                                // "Corner%20Store".
                                String[] partsPn = paSectionPa.split("&pn=");
                                if (partsPn.length > 1) {
                                    String paSectionPn = partsPn[1];
                                    String[] pn = paSectionPn.split("&");
                                    name = pn[0];
                                }

                                // Only %20 is turned into a space, giving "Corner Store"; other
                                // percent escapes are left as they are.
                                if (name.contains("%20")) {
                                    name = name.replace("%20", " ");
                                }
                                // setText fires both UPI watchers: the one that shows the verify
                                // link and, for service 15, the delayed customer lookup.
                                upiInput.setText(payeeUpi);
                                nameInput.setText(name);
                                scanDataLayout.setVisibility(View.GONE);
                                scanTextLayout.setVisibility(View.VISIBLE);
                                verifyClickable = false;
                                // The link is hidden after setText because the watcher has just
                                // made it visible; swapping these lines would leave it shown.
                                verifyText.setVisibility(View.GONE);
                                // Calls c() on the scanner after each accepted code, as the close
                                // image does.
                                barcodeScanner.c();
                            }
                        });
                    }
                }
            });
        } else {
            // Later calls skip building and, after the same permission check, pass the holder
            // straight to the existing scanner.
            try {
                if (androidx.core.content.ContextCompat.checkSelfPermission(DMRUPIActivity.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    String[] perms = {Manifest.permission.CAMERA};
                    if (!BasePage.hasPermissions(DMRUPIActivity.this, perms)) {
                        ActivityCompat.requestPermissions(DMRUPIActivity.this, perms, 1);
                    }
                    return;
                }
                barcodeScanner.b(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null until the first scan tap, so this check is needed here too.
        if (barcodeScanner != null) {
            barcodeScanner.c();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens HomePage with CLEAR_TOP and a "backpage" extra of "home", plays the slide
        // animation and then passes the event to the superclass handler.
        Intent intent = new Intent(DMRUPIActivity.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        super.onBackPressed();
    }

    /**
     * Rebuilds the static stateList through getStateList and binds it to the spinner, then shows
     * the identity, address, email and pincode fields and the bank-verify box. In this class this
     * is the only code that makes them visible, and it runs only after a customer lookup returns
     * code 0 or 2.
     */
    void loadStates() {
        stateList = getStateList(this, HelperConstants.STATE_LIST);
        StateAdapter stateAdapter = new StateAdapter(DMRUPIActivity.this, R.layout.listview_raw, stateList);
        stateAdapter.notifyDataSetChanged();
        stateSpinner.setAdapter(stateAdapter);
        aadhaarInput.setVisibility(View.VISIBLE);
        panInput.setVisibility(View.VISIBLE);
        addressInput.setVisibility(View.VISIBLE);
        cityInput.setVisibility(View.VISIBLE);
        stateSpinner.setVisibility(View.VISIBLE);
        pincodeInput.setVisibility(View.VISIBLE);
        emailInput.setVisibility(View.VISIBLE);
        bankVerifyCheckBox.setVisibility(View.VISIBLE);
    }

    /**
     * Sends a UPIVR request with the sender details, the UPI ID and the stored location; on code 0
     * it fills the payee name from RNM. User text is HTML-encoded so that characters such as < and
     * & cannot break the XML, while the session values are only trimmed.
     */
    private void verifyUpi(String upi, String name, String mobile) {
        try {
            // When offline, only the check-internet message is shown; no request is sent and no
            // progress dialog opens.
            if (!BasePage.isInternetAvailable(DMRUPIActivity.this)) {
                BasePage.showMessage(DMRUPIActivity.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                return;
            }
            String xmlRequest = "<MRREQ><REQTYPE>UPIVR</REQTYPE><MOBILENO>" + SessionData.getMobileNo().trim() + "</MOBILENO>" +
                    "<SMSPWD>" + SessionData.getSmsPassword().trim() + "</SMSPWD>" +
                    "<CUMOB>" + TextUtils.htmlEncode(mobile) + "</CUMOB>" +
                    "<CUNM>" + TextUtils.htmlEncode(name) + "</CUNM>" +
                    "<UPIID>" + TextUtils.htmlEncode(upi) + "</UPIID>" +
                    "<LT>" + SessionData.getLatitude() + "</LT>" +
                    "<LG>" + SessionData.getLongitude() + "</LG>" +
                    "<GAC>" + SessionData.getGpsAccuracy() + "</GAC>" +
                    "<TMOD>APP</TMOD>" + "<SPTP>" + GlobalData.serviceType + "</SPTP>" +
                    "</MRREQ>";
            String finalXMLRequest = BasePage.buildSoapRequest(xmlRequest, "DMRCMN_UPIVerify");
            BasePage.showProgressDialog(DMRUPIActivity.this);
            c.b.c.a_2.j requestBuilder = c.b.a_2.b("https://api.service.example/mRechargewsa/AppService.asmx");
            requestBuilder.w("application/soap+xml");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            requestBuilder.u(finalXMLRequest.getBytes());
            requestBuilder.z("DMRCMN_UPIVerify");
            requestBuilder.y(e_2.HIGH);
            requestBuilder.v().p(new p() {
                @Override
                public void b(String response) {
                    hideProgressDialog();
                    // An empty reply only closes the progress dialog, with no message.
                    if (!response.isEmpty()) {
                        try {
                            StringBuilder stringBuilder = new StringBuilder(response);
                            String startTag = "{";
                            String endTag = "}";
                            // The JSON is cut from the first "{" to the last "}", so a reply such
                            // as <wrapper>{"MRRESP":{...}}</wrapper> yields {"MRRESP":{...}}. With
                            // no "{", indexOf returns -1, substring throws, and the catch shows
                            // common_error.
                            int checkStart = stringBuilder.indexOf(startTag);
                            int checkEnd = stringBuilder.lastIndexOf(endTag);
                            String stringJSON = stringBuilder.substring(checkStart, checkEnd + 1);
                            JSONObject jsonObject = new JSONObject(stringJSON);
                            JSONObject jsonResponse = jsonObject.getJSONObject("MRRESP");
                            int statuscode = jsonResponse.getInt("STCODE");
                            hideProgressDialog();
                            Log.d("Jordan", jsonResponse.toString());
                            if (statuscode == 0) {
                                String stmsg = jsonResponse.getString("STMSG");
                                String nameString = "";
                                String limit = "";
                                // RNM and LIMIT are optional. Without RNM the name field is set
                                // empty and the check is reported as pending rather than
                                // successful.
                                if (jsonResponse.has("RNM")) {
                                    nameString = jsonResponse.getString("RNM");
                                }
                                if (jsonResponse.has("LIMIT")) {
                                    limit = jsonResponse.getString("LIMIT");
                                }
                                nameInput.setText(nameString);
                                if (jsonResponse.has("RNM")) {
                                    showMessage(DMRUPIActivity.this, "Verify Successful \n" + jsonResponse.getString("STMSG"), R.drawable.success);
                                } else {
                                    showMessage(DMRUPIActivity.this, "Verify Pending \n" + jsonResponse.getString("STMSG"), R.drawable.success);
                                }
                            } else {
                                // Any non-zero STCODE shows STMSG as an error.
                                showMessage(DMRUPIActivity.this, jsonResponse.getString("STMSG"), R.drawable.error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showMessage(DMRUPIActivity.this, getResources().getString(R.string.common_error), R.drawable.error);
                        }
                    }
                }

                @Override
                public void a(c.b.e.a_2 error) {
                    // Request errors close the progress dialog and show common_error.
                    hideProgressDialog();
                    showMessage(DMRUPIActivity.this, getResources().getString(R.string.common_error), R.drawable.error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a position through the c.d.a.b.a_2 provider and stores latitude, longitude and
     * accuracy as strings in SessionData. Nothing is returned; the result reaches later requests
     * only through SessionData.
     */
    private void fetchLocation(String[] permissions) {
        // permissionRequired is true when every given permission is held. When it is false, the
        // builder chain runs with the message below and the method returns without touching the
        // location provider.
        boolean permissionRequired = BasePage.hasPermissions(this, permissions);

        if (!permissionRequired) {
            c.h.a.b.b_2.e_2 permissionBuilder = c.h.a.b.b_2.a().d(this).b(5000).e(this).f(c.h.a.a.a_2.LOCATION);
            permissionBuilder.c("Permissions are required for app to work properly");
            permissionBuilder.a().e();

            return;
        }

        // The provider is created once and kept in the field; updateLastLocation may replace it.
        if (locationProvider == null) {
            locationProvider = new c.d.a.b.a_2(this);
        }
        if (locationProvider.i()) {
            locationProvider.g(1);
            locationProvider.h(new c.d.a.b.b_2() {
                @Override
                public void a(Location location) {
                    // Values are stored as text, so 12.5 becomes "12.5", the form the XML requests
                    // concatenate.
                    SessionData.setLatitude(String.valueOf(location.getLatitude()));
                    SessionData.setLongitude(String.valueOf(location.getLongitude()));
                    SessionData.setGpsAccuracy(String.valueOf(location.getAccuracy()));

                    locationProvider.k();
                }

                // Errors are ignored, so SessionData keeps the coordinates it already had, which
                // may be empty.
                @Override
                public void b(String error) {

                }
            });
        }
    }

    /**
     * Tries the platform's last known position and falls back to fetchLocation when there is none.
     * Both fine and coarse location permissions must be held; otherwise it returns without doing
     * anything.
     */
    @SuppressLint("MissingPermission")
    private void updateLastLocation() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setCostAllowed(false);

        // Coarse accuracy with no cost allowed. The false flag lets getBestProvider return a
        // provider that is currently disabled.
        String provider = mLocationManager.getBestProvider(criteria, false);
        Location location = mLocationManager.getLastKnownLocation(provider);
        if (location != null) {
            SessionData.setLatitude("" + location.getLatitude());
            SessionData.setLongitude("" + location.getLongitude());
            SessionData.setGpsAccuracy("" + location.getAccuracy());
        } else {
            locationProvider = new c.d.a.b.a_2(this);
            // The permissions field is replaced by the fine-location entry alone, so later z calls
            // compare against one permission.
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            fetchLocation(permissions);
        }
    }

    /**
     * Sends the UPITR transfer after the user has confirmed the charge. It is called only from
     * TransferConfirmListener, which passes the amount as String.valueOf of the shared double, so
     * 150 arrives as "150.0".
     */
    final void submitTransfer(String amount, String upiId, String mobileNo, String senderName, String customerName) {
        String dmrRequest;
        // Service 15 adds the bank-verify flag (1 when the box is checked, 0 otherwise) and the
        // identity and address fields; the state is sent by name.
        if (GlobalData.serviceType.equals("15")) {
            String aadhar = aadhaarInput.getText().toString().trim();
            String pan = panInput.getText().toString().trim();
            String address = addressInput.getText().toString().trim();
            String city = cityInput.getText().toString().trim();
            String email = emailInput.getText().toString().trim();
            String pincode = pincodeInput.getText().toString().trim();
            // stateList must already hold the spinner's items, because the position indexes it
            // directly: position 3 sends the name of stateList entry 3.
            int position = stateSpinner.getSelectedItemPosition();
            StateItem stateModel = stateList.get(position);

            dmrRequest = "<MRREQ><REQTYPE>UPITR</REQTYPE><MOBILENO>" + SessionData.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + SessionData.getSmsPassword().trim() + "</SMSPWD><CUMOB>" + TextUtils.htmlEncode(mobileNo) + "</CUMOB><CUNM>" + TextUtils.htmlEncode(senderName) + "</CUNM>" + "<UPIID>" + TextUtils.htmlEncode(upiId) + "</UPIID>" + "<BNM>" + TextUtils.htmlEncode(customerName) + "</BNM>" + "<AMT>" + TextUtils.htmlEncode(amount) + "</AMT>" + "<LT>" + SessionData.getLatitude() + "</LT><LG>" + SessionData.getLongitude() + "</LG><GAC>" + SessionData.getGpsAccuracy() + "</GAC><TMOD>APP</TMOD><SPTP>" + GlobalData.serviceType + "</SPTP>" + "<BAV>" + (bankVerifyCheckBox.isChecked() ? 1 : 0) + "</BAV>" + "<BADNO>" + TextUtils.htmlEncode(aadhar) + "</BADNO>" + "<BPNNO>" + TextUtils.htmlEncode(pan) + "</BPNNO>" + "<BADD>" + TextUtils.htmlEncode(address) + "</BADD>" + "<BCT>" + TextUtils.htmlEncode(city) + "</BCT>" + "<BSTT>" + TextUtils.htmlEncode(stateModel.getName()) + "</BSTT>" + "<BPCD>" + TextUtils.htmlEncode(pincode) + "</BPCD>" + "<BEML>" + TextUtils.htmlEncode(email) + "</BEML>" + "</MRREQ>";
        } else {
            dmrRequest = "<MRREQ><REQTYPE>UPITR</REQTYPE><MOBILENO>" + SessionData.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + SessionData.getSmsPassword().trim() + "</SMSPWD><CUMOB>" + TextUtils.htmlEncode(mobileNo) + "</CUMOB><CUNM>" + TextUtils.htmlEncode(senderName) + "</CUNM>" + "<UPIID>" + TextUtils.htmlEncode(upiId) + "</UPIID>" + "<BNM>" + TextUtils.htmlEncode(customerName) + "</BNM>" + "<AMT>" + TextUtils.htmlEncode(amount) + "</AMT>" + "<LT>" + SessionData.getLatitude() + "</LT><LG>" + SessionData.getLongitude() + "</LG><GAC>" + SessionData.getGpsAccuracy() + "</GAC><TMOD>APP</TMOD><SPTP>" + GlobalData.serviceType + "</SPTP>" + "</MRREQ>";
        }

        String finalDMRRequest = BasePage.buildSoapRequest(dmrRequest, "DMRCMN_UPITransaction");
        BasePage.showProgressDialog(DMRUPIActivity.this);
        c.b.c.a_2.j requestBuilder = c.b.a_2.b("https://api.service.example/mRechargewsa/AppService.asmx");
        requestBuilder.w("application/soap+xml");
        requestBuilder.u(finalDMRRequest.getBytes());
        requestBuilder.z("DMRCMN_UPITransaction");
        requestBuilder.y(e_2.HIGH);
        requestBuilder.v().p(new p() {
            @Override
            public void b(String response) {
                hideProgressDialog();
                if (!response.isEmpty()) {
                    try {
                        StringBuilder stringBuilder = new StringBuilder(response);
                        String startTag = "{";
                        String endTag = "}";
                        // Uses the same brace slicing as verifyUpi; a reply without braces ends in
                        // the catch and shows error_occured.
                        int checkStart = stringBuilder.indexOf(startTag);
                        int checkEnd = stringBuilder.lastIndexOf(endTag);
                        String stringJSON = stringBuilder.substring(checkStart, checkEnd + 1);
                        JSONObject jsonObject = new JSONObject(stringJSON);

                        JSONObject jsonResponse = jsonObject.getJSONObject("MRRESP");
                        int statuscode = jsonResponse.getInt("STCODE");
                        String stmsg = jsonResponse.getString("STMSG");
                        // On code 0 the success dialog is built on the shared dialogBuilder, and
                        // its OK button clears the form.
                        if (statuscode == 0) {
                            dialogBuilder.setTitle(R.string.app_name);
                            dialogBuilder.setIcon(R.drawable.success);
                            dialogBuilder.setMessage(stmsg);
                            dialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    AlertDialog ad = (AlertDialog) dialog;
                                    // The OK button is made unclickable before dismissing, so a
                                    // quick second tap does not repeat the reset.
                                    ad.getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);

                                    dialog.dismiss();
                                    senderMobileInput.setText("");
                                    senderNameInput.setText("");
                                    upiInput.setText("");
                                    nameInput.setText("");
                                    amountInput.setText("");
                                    // Service 15 also clears the identity fields and the
                                    // bank-verify box; the state spinner keeps its selection.
                                    if (GlobalData.serviceType.equals("15")) {
                                        aadhaarInput.setText("");
                                        panInput.setText("");
                                        addressInput.setText("");
                                        cityInput.setText("");
                                        emailInput.setText("");
                                        pincodeInput.setText("");
                                        bankVerifyCheckBox.setChecked(false);
                                    }
                                    try {
                                        // BALANCE is optional; when present, it replaces the
                                        // stored balance.
                                        if (jsonResponse.has("BALANCE")) {
                                            SessionData.setBalance(jsonResponse.getString("BALANCE"));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Not cancelable, so the dialog closes only through OK.
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.show();
                        } else {
                            showMessage(DMRUPIActivity.this, stmsg, R.drawable.error);
                            hideProgressDialog();
                        }
                        hideProgressDialog();
                    } catch (Exception e) {
                        hideProgressDialog();
                        e.printStackTrace();
                        showMessage(DMRUPIActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                }
            }

            @Override
            public void a(c.b.e.a_2 error) {
                // When b() of the error is non-zero, b(), a() and c() are logged together;
                // otherwise only c() is logged.
                if (error.b() != 0) {
                    Log.d(AppController.TAG, error.b() + "-" + error.a() + "-" + error.c());
                } else {
                    Log.d(AppController.TAG, error.c());
                }
                hideProgressDialog();
                showMessage(DMRUPIActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
            }
        });
    }

    /**
     * Looks up stored customer details for a UPI ID with a DMRUCD request. It runs only from the
     * service 15 watcher, 1.2 seconds after typing stops. Unlike verifyUpi, the session values are
     * sent untrimmed and no location is included.
     */
    void fetchCustomerData(String upi) {
        try {
            if (!BasePage.isInternetAvailable(this)) {
                BasePage.showMessage(this, getResources().getString(R.string.checkinternet), R.drawable.error);
                return;
            }
            String xmlRequest = "<MRREQ><REQTYPE>DMRUCD</REQTYPE><MOBILENO>" + SessionData.getMobileNo() + "</MOBILENO>" +
                    "<SMSPWD>" + SessionData.getSmsPassword() + "</SMSPWD>" +
                    "<UPIID>" + TextUtils.htmlEncode(upi) + "</UPIID>" + "<SPTP>" + GlobalData.serviceType + "</SPTP>" +
                    "</MRREQ>";

            String finalXMLRequest = BasePage.buildSoapRequest(xmlRequest, "DMRCMN_UPICustomerData");
            BasePage.showProgressDialog(this);

            c.b.c.a_2.j requestBuilder = c.b.a_2.b("https://api.service.example/mRechargewsa/AppService.asmx");
            requestBuilder.w("application/soap+xml");
            requestBuilder.u(finalXMLRequest.getBytes());
            requestBuilder.z("DMRCMN_UPICustomerData");
            requestBuilder.y(e_2.HIGH);
            requestBuilder.v().p(new p() {
                @Override
                public void b(String response) {
                    hideProgressDialog();
                    if (!response.isEmpty()) {
                        try {
                            StringBuilder stringBuilder = new StringBuilder(response);
                            String startTag = "{";
                            String endTag = "}";
                            int checkStart = stringBuilder.indexOf(startTag);
                            int checkEnd = stringBuilder.lastIndexOf(endTag);
                            String stringJSON = stringBuilder.substring(checkStart, checkEnd + 1);
                            JSONObject jsonObject = new JSONObject(stringJSON);
                            JSONObject jsonResponse = jsonObject.getJSONObject("MRRESP");
                            int statuscode = jsonResponse.getInt("STCODE");
                            // Code 0 shows the extra fields and fills them from the STMSG object.
                            // A missing key among BAN, BPN, BAD, BCT, BPC and BEM throws into the
                            // outer catch, which shows common_error and keeps the fields filled so
                            // far.
                            if (statuscode == 0) {
                                loadStates();
                                JSONObject json_data = jsonResponse.getJSONObject("STMSG");

                                aadhaarInput.setText(json_data.getString("BAN"));
                                panInput.setText(json_data.getString("BPN"));
                                addressInput.setText(json_data.getString("BAD"));
                                cityInput.setText(json_data.getString("BCT"));
                                pincodeInput.setText(json_data.getString("BPC"));
                                emailInput.setText(json_data.getString("BEM"));
                                boolean stateFound = false;
                                // The state is matched by comparing each id with BST, and the
                                // first match is selected. Errors here, such as a missing BST, are
                                // swallowed so the text fields stay filled.
                                try {
                                    for (int i = 0; i < stateList.size(); i++) {
                                        if (stateList.get(i).getId() == json_data.getInt("BST")) {
                                            stateSpinner.setSelection(i);
                                            stateFound = true;
                                        }
                                        if (stateFound) break;
                                    }
                                } catch (Exception e) {
                                }

                            } else if (statuscode == 2) {
                                // Code 2 also shows the fields, but restoreSelection fills state,
                                // address, city, email and pincode from SessionData; STMSG is then
                                // shown.
                                loadStates();
                                restoreSelection();
                                showMessage(DMRUPIActivity.this, jsonResponse.getString("STMSG"), R.drawable.error);
                            } else {

                                // Other codes show STMSG only and leave the extra fields as they
                                // were.
                                showMessage(DMRUPIActivity.this, jsonResponse.getString("STMSG"), R.drawable.error);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            showMessage(DMRUPIActivity.this, getResources().getString(R.string.common_error), R.drawable.error);

                        }
                    }
                }

                @Override
                public void a(c.b.e.a_2 error) {
                    Log.e(AppController.TAG, "onError: " + error.a());
                    hideProgressDialog();
                    showMessage(DMRUPIActivity.this, getResources().getString(R.string.common_error), R.drawable.error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the first state whose id equals the session state id and copies address, city, email
     * and pincode from SessionData; the PAN and Aadhaar fields are left unchanged. When no id
     * matches, the spinner keeps its current selection.
     */
    void restoreSelection() {
        boolean stateFound = false;
        for (int i = 0; i < stateList.size(); i++) {
            if (stateList.get(i).getId() == SessionData.getStateId()) {
                stateSpinner.setSelection(i);
                stateFound = true;
            }
            if (stateFound) break;
        }
        addressInput.setText("" + SessionData.getAddress());
        cityInput.setText("" + SessionData.getCity());
        emailInput.setText("" + SessionData.getEmail());
        pincodeInput.setText("" + SessionData.getPincode());
    }

}
