// Stand-in for the code-scanner library (com.budiyev.android.codescanner), which no registry here serves:
// the view the camera preview would be shown in; here a plain FrameLayout.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {
    public CodeScannerView(Context context) {
        super(context);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
