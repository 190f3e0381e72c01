/*
 * Starts the transfer screens with a service type in the SPTP extra: the UPI screen with 14 or 15,
 * and the money-transfer screen with 1, or with 2 for the flow that asks an OTP at transfer. The
 * started screen reads the extra in its own onCreate.
 */
package com.weltaro;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solritra.dmrcmnmoneytransfer.DMRCMNBMTSend;
import com.weltaro.commanupi.DMRUPIActivity;

/**
 * Launcher screen. Each button opens a transfer screen with the service type ("SPTP") it reads.
 */
public class HomePage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);
        findViewById(R.id.btn_upi).setOnClickListener(v -> open(DMRUPIActivity.class, "14"));
        findViewById(R.id.btn_upi_beneficiary).setOnClickListener(v -> open(DMRUPIActivity.class, "15"));
        findViewById(R.id.btn_money_transfer).setOnClickListener(v -> open(DMRCMNBMTSend.class, "1"));
        findViewById(R.id.btn_money_transfer_otp).setOnClickListener(v -> open(DMRCMNBMTSend.class, "2"));
    }

    /**
     * Each click builds a new intent, so the extra always matches the button that was pressed.
     */
    private void open(Class<?> screen, String serviceType) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("SPTP", serviceType);
        startActivity(intent);
    }
}
