/*
 * Shows the "message" string extra it was started with. Pressing the button returns RESULT_OK with
 * a fixed "message" extra to the caller.
 */
package cn.dorvebex.search.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.base.BaseActivity;

public class SecondNativeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_second_native);

        // getStringExtra returns null when the extra is absent, and setText(null) shows empty
        // text.
        String mStr = getIntent().getStringExtra("message");
        TextView notesText = findViewById(R.id.textView2);
        notesText.setText(mStr);

        // Second
        Button gotoSecond = findViewById(R.id.button001);

        gotoSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("message", "嗨，本文案来自第二个原生页面，将在Flutter页面看到我");
                // The reply reaches the caller only if this screen was started for a result.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
