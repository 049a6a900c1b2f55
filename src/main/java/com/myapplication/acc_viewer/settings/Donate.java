/*
 * Builds a donation screen. It fills a shared header (title, description, image) from the
 * launching Intent's extras, then adds four amount buttons in code below the description and wires
 * each one to open SendWithAddress. All four buttons share one Intent that carries a fixed account
 * id under "ID", and each click sets its own "amount" string on that Intent before starting it.
 * onCreate must call CreateAdditionalFields before attaching listeners, because the button fields
 * stay null until that method creates them. The back arrow starts AccountSettings with a fade
 * transition.
 */
package com.myapplication.acc_viewer.settings;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.send.SendWithAddress;

public class Donate extends AppCompatActivity {

    /**
     * Created in code by CreateAdditionalFields rather than inflated, so these are null until it
     * runs; each button's label names the amount it sends.
     */
    Button lumen1, lumen5, lumen10, lumen20;
    TextView title, description;
    ImageView imageView, back;
    Dialog myDialog;
    RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donate);

        title = findViewById(R.id.title1);
        description = findViewById(R.id.description1);
        imageView = findViewById(R.id.imageView1);
        back = findViewById(R.id.settings_page_back);
        relativeLayout = findViewById(R.id.relativeLayout);
        myDialog = new Dialog(this);

        // The launcher must supply "iTitle", "iDesc" and "iImage". A missing "iImage" leaves
        // nimage null, so nimage.length throws; bytes that don't decode give a null Bitmap and an
        // empty ImageView.
        Intent intent = getIntent();
        String ntitle = intent.getStringExtra("iTitle");
        String ndesc = intent.getStringExtra("iDesc");
        byte[] nimage = intent.getByteArrayExtra("iImage");
        Bitmap bitmap = BitmapFactory.decodeByteArray(nimage, 0, nimage.length);
        // This font is for the header only; CreateAdditionalFields loads the same font again for
        // the buttons.
        Typeface typeface1 = ResourcesCompat.getFont(this.getApplicationContext(), R.font.quantico);

        title.setText(ntitle);
        description.setText(ndesc);
        imageView.setImageBitmap(bitmap);

        title.setTypeface(typeface1);
        description.setTypeface(typeface1);

        // Must run before the listener setup below, since it assigns lumen1 to lumen20 and adds
        // them under description1 in relativeLayout.
        CreateAdditionalFields();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new AccountSettings instead of finishing this activity, so Donate stays
                // on the back stack below it.
                Donate.this.startActivity(new Intent(Donate.this, AccountSettings.class));
                // Called right after startActivity so the fade replaces the default animation for
                // that transition.
                Donate.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // One Intent is reused by all four buttons. putExtra replaces the "amount" key, so the
        // Intent carries the amount of the button tapped last; e.g. tapping "5 XLM", coming back
        // and tapping "20 XLM" sends "20".
        final Intent intent1 = new Intent(getApplicationContext(), SendWithAddress.class);
        // The recipient account id is the same for every amount.
        intent1.putExtra("ID", "GEXAMPLEDONATIONACCOUNTXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");

        lumen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount travels as a String, not a number; e.g. "1" for the "1 XLM" button.
                intent1.putExtra("amount", "1");
                Donate.this.startActivity(intent1);
                Donate.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        lumen5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent1.putExtra("amount", "5");
                Donate.this.startActivity(intent1);
                Donate.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        lumen10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent1.putExtra("amount", "10");
                Donate.this.startActivity(intent1);
                Donate.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        lumen20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent1.putExtra("amount", "20");
                Donate.this.startActivity(intent1);
                Donate.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    /**
     * Creates the four amount buttons, styles them alike and stacks them in relativeLayout as a
     * centered column, with lumen1 below description1 and each later button below the one before.
     * IDs are set before the layout rules so that each BELOW rule can name the previous button's
     * ID.
     */
    private void CreateAdditionalFields() {

        lumen1 = new Button(this);
        lumen5 = new Button(this);
        lumen10 = new Button(this);
        lumen20 = new Button(this);

        lumen1.setBackgroundResource(R.drawable.selected_qr_button);
        lumen5.setBackgroundResource(R.drawable.selected_qr_button);
        lumen10.setBackgroundResource(R.drawable.selected_qr_button);
        lumen20.setBackgroundResource(R.drawable.selected_qr_button);

        lumen1.setText("1 XLM");
        lumen5.setText("5 XLM");
        lumen10.setText("10 XLM");
        lumen20.setText("20 XLM");

        // setTextSize with a plain float is in scaled pixels, so 18 follows the user's font-size
        // setting.
        lumen1.setTextSize(18);
        lumen5.setTextSize(18);
        lumen10.setTextSize(18);
        lumen20.setTextSize(18);

        Typeface typeface1 = ResourcesCompat.getFont(this.getApplicationContext(), R.font.quantico);

        lumen1.setTypeface(typeface1);
        lumen5.setTypeface(typeface1);
        lumen10.setTypeface(typeface1);
        lumen20.setTypeface(typeface1);

        lumen1.setTextColor(Color.WHITE);
        lumen5.setTextColor(Color.WHITE);
        lumen10.setTextColor(Color.WHITE);
        lumen20.setTextColor(Color.WHITE);

        // The BELOW rules at the bottom reference these IDs, so changing one means changing the
        // rule that points at it.
        lumen1.setId(R.id.accountsettings_oneLumen);
        lumen5.setId(R.id.accountsettings_fiveLumen);
        lumen10.setId(R.id.accountsettings_tenLumen);
        lumen20.setId(R.id.accountsettings_twentyLumen);
        // Takes the quantico typeface just set and asks for its bold style, keeping the font while
        // adding weight.
        lumen1.setTypeface(lumen1.getTypeface(), Typeface.BOLD);
        lumen5.setTypeface(lumen5.getTypeface(), Typeface.BOLD);
        lumen10.setTypeface(lumen10.getTypeface(), Typeface.BOLD);
        lumen20.setTypeface(lumen20.getTypeface(), Typeface.BOLD);

        lumen1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        lumen5.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        lumen10.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        lumen20.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        RelativeLayout.LayoutParams lumen1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams lumen5Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams lumen10Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams lumen20Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Anchors the column to the description TextView of the inflated layout. setMargins takes
        // raw pixels, so the 200 px top gap changes physical size with screen density.
        lumen1Params.addRule(RelativeLayout.BELOW ,R.id.description1);
        lumen1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lumen1Params.setMargins(5, 200, 5, 0);

        lumen1.setLayoutParams(lumen1Params);
        relativeLayout.addView(lumen1);

        // A 90 px top margin spaces each button from the one above; the same gap repeats for the
        // 10 and 20 buttons.
        lumen5Params.addRule(RelativeLayout.BELOW, R.id.accountsettings_oneLumen);
        lumen5Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lumen5Params.setMargins(5,90, 5, 0);

        lumen5.setLayoutParams(lumen5Params);
        relativeLayout.addView(lumen5);

        lumen10Params.addRule(RelativeLayout.BELOW, R.id.accountsettings_fiveLumen);
        lumen10Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lumen10Params.setMargins(5,90,5,0);

        lumen10.setLayoutParams(lumen10Params);
        relativeLayout.addView(lumen10);

        lumen20Params.addRule(RelativeLayout.BELOW, R.id.accountsettings_tenLumen);
        lumen20Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lumen20Params.setMargins(5, 90, 5, 0);

        lumen20.setLayoutParams(lumen20Params);
        relativeLayout.addView(lumen20);
    }
}
