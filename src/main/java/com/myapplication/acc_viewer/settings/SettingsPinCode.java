/*
 * Lets the user set a new four-digit PIN from a settings screen. onCreate fills the header from
 * Intent extras and adds a "Change PIN" button whose click opens a popup Dialog holding a Pinview.
 * The Pinview callback copies entered digits into the static pincode field. The popup's confirm
 * button checks both that field and the Pinview's current value before writing the digits to the
 * private file named by Welcome.pin_filename. pincode starts as the sentinel "gol", meaning
 * nothing has been entered; as a static field it is shared by every instance of this activity in
 * the process.
 */
package com.myapplication.acc_viewer.settings;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.goodiebag.pinview.Pinview;
import com.myapplication.acc_viewer.R;

import java.io.FileOutputStream;
import java.io.IOException;

import static com.myapplication.acc_viewer.authentification.Welcome.pin_filename;

public class SettingsPinCode extends AppCompatActivity {

    TextView title, description;
    ImageView imageView, back;
    RelativeLayout relativeLayout;
    Button changePin;
    Dialog myDialog;
    /**
     * After a successful save this is set to "" rather than back to "gol".
     */
    private static String pincode = "gol";
    Pinview pinview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the same layout as SettingsStellarAccount, which supplies title1, description1,
        // imageView1, settings_page_back and relativeLayout.
        setContentView(R.layout.settings_stellaraccount);

        title = findViewById(R.id.title1);
        description = findViewById(R.id.description1);
        imageView = findViewById(R.id.imageView1);
        back = findViewById(R.id.settings_page_back);
        relativeLayout = findViewById(R.id.relativeLayout);
        myDialog = new Dialog(this);

        Intent intent = getIntent();
        String ntitle = intent.getStringExtra("iTitle");
        String ndesc = intent.getStringExtra("iDesc");
        // A missing "iImage" extra leaves nimage null, so nimage.length throws.
        byte[] nimage = intent.getByteArrayExtra("iImage");
        Bitmap bitmap = BitmapFactory.decodeByteArray(nimage, 0, nimage.length);
        Typeface typeface1 = ResourcesCompat.getFont(this.getApplicationContext(), R.font.quantico);

        title.setText(ntitle);
        description.setText(ndesc);
        imageView.setImageBitmap(bitmap);

        title.setTypeface(typeface1);
        description.setTypeface(typeface1);

        // Creates changePin, so it must run before the listener on changePin is attached below.
        CreateAdditionalFields();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsPinCode.this.startActivity(new Intent(SettingsPinCode.this, AccountSettings.class));
                SettingsPinCode.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        changePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopup(v);
            }
        });
    }

    /**
     * Builds the "Change PIN" button in code and centers it 100 px below description1.
     * setAllCaps(false) keeps the label's mixed case even if the theme capitalises button text.
     */
    public void CreateAdditionalFields()
    {
        changePin = new Button(this);

        changePin.setBackgroundResource(R.drawable.selected_qr_button);
        changePin.setText("Change PIN");
        changePin.setAllCaps(false);
        changePin.setTextSize(18);

        Typeface typeface1 = ResourcesCompat.getFont(this.getApplicationContext(), R.font.quantico);

        changePin.setTypeface(typeface1);

        changePin.setTextColor(Color.WHITE);

        changePin.setId(R.id.accountsettings_pincode_reset);
        changePin.setTypeface(changePin.getTypeface(), Typeface.BOLD);

        changePin.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        RelativeLayout.LayoutParams buttonPinParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        buttonPinParams.addRule(RelativeLayout.BELOW,R.id.description1);
        buttonPinParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonPinParams.setMargins(5, 100, 5, 0);

        changePin.setLayoutParams(buttonPinParams);
        relativeLayout.addView(changePin);
    }

    /**
     * Each call sets the popup layout on the same Dialog again, so the views and listeners below
     * are freshly bound and the pinview field points at the new Pinview.
     */
    public void ShowPopup(View v)
    {
        myDialog.setContentView(R.layout.popupresetpin);

        pinview = myDialog.findViewById(R.id.mypinview1);
        pinview.setInputType(Pinview.InputType.NUMBER);
        pinview.performClick();

        TextView txtclose = myDialog.findViewById(R.id.txtclose);
        txtclose.setText("X");

        Button reset = myDialog.findViewById(R.id.setting_pinreset_confirm);

        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard using the close view's window token before dismissing the
                // popup.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                myDialog.dismiss();
            }
        });

        pinview.setPinViewEventListener(new Pinview.PinViewEventListener() {
            @Override
            public void onDataEntered(Pinview pinview, boolean fromUser) {
                // pincode changes only when this callback fires; the reset's 4-digit check and the
                // saved PIN read pinview.getValue(), the digits the popup shows now.
                pincode = pinview.getValue();
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                boolean ok = true;

                // The two checks run independently, so both toasts can show at once. E.g. three
                // digits typed with no data callback yet gives both messages, while a value of
                // "1234" after the callback has set pincode passes and is saved.
                if (pincode.equals("gol")) {
                    Toast.makeText(getApplicationContext(), "Set your PIN !", Toast.LENGTH_SHORT).show();
                    ok = false;
                }
                if(pinview.getValue().length() != 4)
                {
                    Toast.makeText(getApplicationContext(), "PIN has to contain 4 digits !", Toast.LENGTH_SHORT).show();
                    ok = false;
                }

                if(ok == true) {
                    Toast.makeText(getApplicationContext(), "Your new PIN is: " + pinview.getValue(), Toast.LENGTH_LONG).show();

                    // A failed write is only printed. The success toast has already been shown,
                    // and the popup still closes below.
                    try {
                        WriteFile(pin_filename, pinview.getValue());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Clearing to "" instead of "gol" means later confirms in this process no
                    // longer show "Set your PIN !".
                    pincode = "";
                    myDialog.dismiss();
                }
            }
        });

        // A transparent window background lets the popup layout's own background and shape show
        // instead of the Dialog's default frame.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();

    }

    /**
     * openFileOutput with MODE_PRIVATE writes to the app's internal files directory and replaces
     * any existing content, so the file holds only the latest PIN. text.getBytes() uses the
     * platform default charset, which gives one byte per digit; e.g. "1234" becomes 4 bytes.
     */
    public void WriteFile(String filename, String text) throws IOException {
        FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
        fos.write(text.getBytes());
        fos.close();
    }

}
