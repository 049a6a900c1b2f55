// Stand-in for the Pinview widget library (com.goodiebag.pinview), which no registry here serves:
// a row of one-character fields for a PIN. Typing a character moves focus to the next field; when every
// field holds a digit the listener's onDataEntered fires.
package com.goodiebag.pinview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

public class Pinview extends LinearLayout {
    private static final int PIN_LENGTH = 4;

    /**
     * The library also offers TEXT; this stub has only NUMBER, and setInputType ignores its
     * argument and always sets number input.
     */
    public enum InputType {
        NUMBER
    }

    public interface PinViewEventListener {
        void onDataEntered(Pinview pinview, boolean fromUser);
    }

    private final EditText[] fields = new EditText[PIN_LENGTH];
    private PinViewEventListener listener;

    public Pinview(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library, which reads app:pinLength and its other layout attributes, this stub
     * passes attrs only to LinearLayout, so the PIN always has four fields.
     */
    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < PIN_LENGTH; i++) {
            EditText field = new EditText(context);
            field.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1)});
            field.setGravity(Gravity.CENTER);
            field.setEms(1);
            final int next = i + 1;
            field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0 && next < PIN_LENGTH) fields[next].requestFocus();
                    if (listener != null && getValue().matches("[0-9]{" + PIN_LENGTH + "}")) {
                        listener.onDataEntered(Pinview.this, true);
                    }
                }
            });
            fields[i] = field;
            addView(field);
        }
    }

    /** The fields' characters, in order. */
    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (EditText field : fields) value.append(field.getText());
        return value.toString();
    }

    public void setInputType(InputType inputType) {
        for (EditText field : fields) field.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
    }

    public void setPinViewEventListener(PinViewEventListener listener) {
        this.listener = listener;
    }

    /** Focuses the first empty field (or the last) and shows the keyboard for it. */
    @Override
    public boolean performClick() {
        super.performClick();
        EditText target = fields[PIN_LENGTH - 1];
        for (EditText field : fields) {
            if (field.length() == 0) {
                target = field;
                break;
            }
        }
        target.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
        return true;
    }
}
