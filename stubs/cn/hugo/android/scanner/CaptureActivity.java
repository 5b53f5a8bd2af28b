// Stand-in for the camera QR scanner: "scans" the text in its start Intent's "webLoginCode" extra and returns it with result 1; with none it cancels.
package cn.hugo.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    private static final String EXTRA_TEXT = "webLoginCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(1, new Intent().putExtra(EXTRA_TEXT, text));
        }
        finish();
    }
}
