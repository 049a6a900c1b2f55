/*
 * Fills the shared settings header from the launching Intent's extras. It then builds, in code, a
 * column of labels, text views and icon buttons under description1 that shows the account id and
 * the masked secret seed from AccountDetails.keyPair. CreateAdditionalFields must run before
 * onCreate attaches listeners, because it creates showPass, copyID and copySeed. The eye icon
 * toggles the seed between masked and plain text through IsPasswordVisible. The two copy icons put
 * the id or the seed on the system clipboard and recolor so the last-used icon is highlighted.
 */
package com.myapplication.acc_viewer.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;

/**
 * Shows AccountDetails.keyPair's account id and secret seed, with a copy button for each and a
 * show/hide toggle for the seed.
 */
public class SettingsStellarAccount extends AppCompatActivity {

    TextView title, description, AccId, secretseed;
    ImageView imageView, back, showPass, copyID, copySeed;
    RelativeLayout relativeLayout;
    /**
     * Starts false to match the PasswordTransformationMethod applied in CreateAdditionalFields;
     * the eye icon is black while false and blue while true.
     */
    boolean IsPasswordVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_stellaraccount);

        title = findViewById(R.id.title1);
        description = findViewById(R.id.description1);
        imageView = findViewById(R.id.imageView1);
        relativeLayout = findViewById(R.id.relativeLayout);
        back = findViewById(R.id.settings_page_back);

        Intent intent = getIntent();
        String ntitle = intent.getStringExtra("iTitle");
        String ndesc = intent.getStringExtra("iDesc");
        byte[] nimage = intent.getByteArrayExtra("iImage");
        // A missing "iImage" extra leaves nimage null, so nimage.length throws; undecodable bytes
        // give a null Bitmap.
        Bitmap bitmap = BitmapFactory.decodeByteArray(nimage, 0, nimage.length);
        Typeface typeface1 = ResourcesCompat.getFont(this.getApplicationContext(), R.font.quantico);

        title.setText(ntitle);
        description.setText(ndesc);
        imageView.setImageBitmap(bitmap);

        title.setTypeface(typeface1);
        description.setTypeface(typeface1);

        // Creates showPass, copyID, copySeed, AccId and secretseed; the listeners below would hit
        // null fields if this ran later.
        CreateAdditionalFields();

        showPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state. From hidden, it clears the transformation so the seed
                // shows as plain text; from visible, it applies a new PasswordTransformationMethod
                // to mask it again.
                if(IsPasswordVisible == true)
                {
                    secretseed.setTransformationMethod( new PasswordTransformationMethod());
                    IsPasswordVisible = false;
                    showPass.setImageResource(R.drawable.black_eye);
                } else {
                    secretseed.setTransformationMethod(null);
                    IsPasswordVisible = true;
                    showPass.setImageResource(R.drawable.blue_eye);
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new AccountSettings without finishing this activity, with a fade in
                // place of the default animation.
                SettingsStellarAccount.this.startActivity(new Intent(SettingsStellarAccount.this, AccountSettings.class));
                SettingsStellarAccount.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        copyID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This icon turns blue and the seed icon black, so only the field copied last is
                // highlighted.
                copySeed.setImageResource(R.drawable.copy_black);
                copyID.setImageResource(R.drawable.copy_blue);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                // The account id text serves as both the clip's label and its content.
                ClipData clip = ClipData.newPlainText(AccId.getText().toString(), AccId.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), "Account id copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        copySeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mirror of the id icon's recoloring: the seed icon turns blue and the id icon
                // black.
                copySeed.setImageResource(R.drawable.copy_blue);
                copyID.setImageResource(R.drawable.copy_black);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                // A transformation only changes what is drawn, so getText yields the real seed,
                // and copying works the same whether the seed is masked or shown.
                ClipData clip = ClipData.newPlainText(secretseed.getText().toString(), secretseed.getText().toString());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getApplicationContext(), "Seed copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Creates seven views and places them in relativeLayout as one centered column, each BELOW the
     * ID of the one before: labelAccId below description1, then copyID, AccId, labelsecretseed,
     * copySeed, secretseed and showPass. RelativeLayout resolves these rules by ID when it lays
     * out, so the addView order at the end need not match the visual order.
     */
    public void CreateAdditionalFields()
    {
        final TextView labelAccId = new TextView(this);
        labelAccId.setText("Account id");
        labelAccId.setTextSize(22);
        labelAccId.setId(R.id.labelAccId);
        labelAccId.setTypeface(null, Typeface.BOLD);
        labelAccId.setTextColor(Color.BLACK);
        // This font is reused for labelsecretseed below.
        Typeface typeface1 = ResourcesCompat.getFont(this.getApplicationContext(), R.font.quantico);
        labelAccId.setTypeface(typeface1);

        RelativeLayout.LayoutParams labelAccId_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelAccId_params.addRule(RelativeLayout.BELOW,R.id.description1);
        labelAccId_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        labelAccId.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        labelAccId_params.setMargins(5, 200, 5, 0);
        labelAccId.setLayoutParams(labelAccId_params);

        copyID = new ImageView(this);
        RelativeLayout.LayoutParams copyID_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        copyID.setImageResource(R.drawable.copy_black);
        copyID.setMaxHeight(100);
        copyID.setMaxWidth(100);
        copyID.setMinimumHeight(100);
        copyID.setMinimumWidth(100);
        // The next view's BELOW rule references this ID, so each setId must stay in step with the
        // rule that names it.
        copyID.setId(R.id.accountsettings_copyID);
        copyID_params.addRule(RelativeLayout.BELOW, R.id.labelAccId);
        copyID_params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        copyID.setLayoutParams(copyID_params);

        AccId = new TextView(this);
        RelativeLayout.LayoutParams AccId_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // AccountDetails.keyPair must be set before this screen opens.
        AccId.setText(AccountDetails.keyPair.getAccountId());
        AccId.setTextSize(20);
        AccId.setId(R.id.accId);
        AccId_params.addRule(RelativeLayout.BELOW, R.id.accountsettings_copyID);
        AccId_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        AccId.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Side margins of 150 px keep the id text inside a narrower centered column, where it
        // wraps.
        AccId_params.setMargins(150, 0, 150, 0);

        AccId.setLayoutParams(AccId_params);

        final TextView labelsecretseed = new TextView(this);
        labelsecretseed.setText("Secret seed: ");
        labelsecretseed.setTextSize(22);
        labelsecretseed.setTypeface(null, Typeface.BOLD);
        labelsecretseed.setTextColor(Color.BLACK);
        labelsecretseed.setTypeface(typeface1);

        labelsecretseed.setId(R.id.accountsettings_labelSeed);

        RelativeLayout.LayoutParams labelsecretseed_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelsecretseed_params.addRule(RelativeLayout.BELOW, R.id.accId);
        labelsecretseed_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        labelsecretseed.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        labelsecretseed_params.setMargins(5, 100, 5, 0);

        labelsecretseed.setLayoutParams(labelsecretseed_params);

        copySeed = new ImageView(this);
        RelativeLayout.LayoutParams copySeed_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        copySeed.setImageResource(R.drawable.copy_black);
        copySeed.setMaxHeight(100);
        copySeed.setMaxWidth(100);
        copySeed.setMinimumHeight(100);
        copySeed.setMinimumWidth(100);
        copySeed_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        copySeed.setId(R.id.accountsettings_copySeed);
        copySeed_params.addRule(RelativeLayout.BELOW, R.id.accountsettings_labelSeed);

        copySeed.setLayoutParams(copySeed_params);

        showPass = new ImageView(this);
        RelativeLayout.LayoutParams showPass_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        showPass.setImageResource(R.drawable.black_eye);
        showPass.setMaxHeight(100);
        showPass.setMaxWidth(100);
        showPass.setMinimumHeight(100);
        showPass.setMinimumWidth(100);
        showPass_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        showPass.setId(R.id.accountsettings_showSeed);
        // Anchors showPass below accountsettings_seed, the ID that secretseed receives further
        // down. The rule only stores the ID and is resolved when the layout is measured, so
        // secretseed can be created later.
        showPass_params.addRule(RelativeLayout.BELOW, R.id.accountsettings_seed);

        showPass.setLayoutParams(showPass_params);

        secretseed = new TextView(this);
        RelativeLayout.LayoutParams secretseed_p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The seed is converted into a String for display; like the id, this needs
        // AccountDetails.keyPair to be set before the screen opens.
        secretseed.setText(new String(AccountDetails.keyPair.getSecretSeed()));
        secretseed.setTextSize(20);
        secretseed.setId(R.id.accountsettings_seed);
        secretseed_p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        secretseed.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        secretseed_p.addRule(RelativeLayout.BELOW, R.id.accountsettings_copySeed);
        secretseed_p.setMargins(150, 0, 150, 0);

        secretseed.setLayoutParams(secretseed_p);
        // Masks the seed from the start, matching IsPasswordVisible's initial false.
        secretseed.setTransformationMethod(new PasswordTransformationMethod());

        relativeLayout.addView(labelAccId);
        relativeLayout.addView(AccId);
        relativeLayout.addView(labelsecretseed);
        relativeLayout.addView(secretseed);

        // addView throws IllegalStateException for a view that already has a parent, so showPass
        // is detached from any parent first.
        if(showPass.getParent()!=null)
            ((ViewGroup)showPass.getParent()).removeView(showPass);
        relativeLayout.addView(showPass);
        // The icons are added last; their position still comes from their BELOW rules, not from
        // this order.
        relativeLayout.addView(copyID);
        relativeLayout.addView(copySeed);

    }
}
