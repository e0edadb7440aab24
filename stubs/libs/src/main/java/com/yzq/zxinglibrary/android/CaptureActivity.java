// Stand-in for the yzq zxing scanner: instead of scanning, it returns at once the text given in
// the system property "zxing.text" as the "codedContent" extra with RESULT_OK, or RESULT_CANCELED
// when the property is unset.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = System.getProperty("zxing.text");
        if (text == null) setResult(RESULT_CANCELED);
        else setResult(RESULT_OK, new Intent().putExtra("codedContent", text));
        finish();
    }
}
