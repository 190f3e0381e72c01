package com.weltaro.commanupi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * UPI report screen, opened from the UPI screen's toolbar menu with SPTP "32". It shows its title.
 */
public class DMRUPIReportInput extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("UPI Report");
    }
}
