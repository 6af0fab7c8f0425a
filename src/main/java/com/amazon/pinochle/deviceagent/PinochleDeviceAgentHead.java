/*
 * A debug activity that the application enables only on engineering builds. It shows two buttons:
 * the refresh button starts BootCompletedService, and the diagnostic button opens
 * DiagnosticActivity.
 */
package com.amazon.pinochle.deviceagent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.amazon.pinochle.deviceagent.bootstrap.BootCompletedService;
import com.amazon.pinochle.deviceagent.diagnostic.DiagnosticActivity;

public class PinochleDeviceAgentHead extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupUI depends on this layout holding views with ids refresh and diagnostic; otherwise
        // findViewById returns null and setting the listeners throws.
        setContentView(R.layout.main_layout);
        setupUI();
    }

    private void setupUI(){
        Button refreshCardsButton = (Button) findViewById(R.id.refresh);
        refreshCardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click sends a new start request; what repeated starts do is up to
                // BootCompletedService.
                startService(new Intent(PinochleDeviceAgentHead.this,BootCompletedService.class));
            }
        });

        Button diagnosticButton = (Button) findViewById(R.id.diagnostic);
        diagnosticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit Intent naming DiagnosticActivity, so it opens inside this app.
                Intent intent = new Intent(PinochleDeviceAgentHead.this,DiagnosticActivity.class);

                startActivity(intent);
            }
        });
    }
}
