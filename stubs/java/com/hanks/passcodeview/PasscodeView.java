// Stand-in for the PasscodeView widget library (com.hanks.passcodeview), which no registry here serves:
// a digit keypad. A row of dots shows how many digits are typed; at the set length the typed code is
// compared with the local passcode, cleared, and the listener gets onSuccess(code) or onFail().
package com.hanks.passcodeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PasscodeView extends LinearLayout {

    public interface PasscodeViewListener {
        void onFail();

        void onSuccess(String number);
    }

    private final TextView dots;
    private final StringBuilder typed = new StringBuilder();
    private int passcodeLength = 4;
    private String localPasscode;
    private PasscodeViewListener listener;

    public PasscodeView(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library, which reads app:passcodeLength and its other layout attributes, this
     * stub passes attrs only to LinearLayout, so the length stays 4 until setPasscodeLength is
     * called.
     */
    public PasscodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        dots = new TextView(context);
        dots.setGravity(Gravity.CENTER);
        dots.setTextSize(24);
        addView(dots);
        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"0", "Delete"}};
        for (String[] keys : rows) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER);
            for (String key : keys) {
                Button button = new Button(context);
                button.setText(key);
                button.setAllCaps(false);
                button.setOnClickListener(v -> press(key));
                row.addView(button);
            }
            addView(row);
        }
        showDots();
    }

    public void setPasscodeLength(int length) {
        passcodeLength = length;
        showDots();
    }

    public void setLocalPasscode(String passcode) {
        localPasscode = passcode;
    }

    public void setListener(PasscodeViewListener listener) {
        this.listener = listener;
    }

    private void press(String key) {
        if (key.equals("Delete")) {
            if (typed.length() > 0) typed.setLength(typed.length() - 1);
        } else if (typed.length() < passcodeLength) {
            typed.append(key);
        }
        showDots();
        if (typed.length() == passcodeLength) {
            String code = typed.toString();
            typed.setLength(0);
            showDots();
            if (listener == null) return;
            if (code.equals(localPasscode)) listener.onSuccess(code);
            else listener.onFail();
        }
    }

    private void showDots() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < passcodeLength; i++) text.append(i < typed.length() ? '\u25CF' : '\u25CB');
        dots.setText(text);
    }
}
