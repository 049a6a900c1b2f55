// Stand-in for the code-scanner library (com.budiyev.android.codescanner), which no registry here serves:
// called with the decoded QR code of the scanner's frame.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
