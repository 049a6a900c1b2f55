/*
 * Shows a settings entry passed in by Intent (title, description and image bytes) and adds a small
 * email form built in code beneath it. onCreate reads the extras and must call
 * CreateAdditionalFields before it sets the Send listener, because that method creates the button
 * and the input fields. Send opens a mailto link with the typed address and passes the subject and
 * message as extras. The back arrow starts AccountSettings.
 */
package com.myapplication.acc_viewer.settings;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.myapplication.acc_viewer.R;

public class Contact extends AppCompatActivity {

    ImageView back;
    TextView title,description,emailTV,subjectTV,messageTV;
    ImageView imageView;
    /**
     * Container from the layout that receives every view created in CreateAdditionalFields.
     */
    RelativeLayout relativeLayout;
    EditText email;
    TextView subject;
    MultiAutoCompleteTextView  message;
    Button send_email;
    Dialog myDialog;


    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);

        title = findViewById(R.id.title1);
        description = findViewById(R.id.description1);
        imageView = findViewById(R.id.imageView1);
        back = findViewById(R.id.settings_page_back);




        relativeLayout = findViewById(R.id.relativeLayout);
        myDialog = new Dialog(this);


        Intent intent = getIntent();
        String ntitle = intent.getStringExtra("iTitle");
        String ndesc = intent.getStringExtra("iDesc");
        // Requires the iImage extra. Without it nimage is null and reading its length throws. The
        // bytes are decoded into the Bitmap that is shown.
        byte[] nimage = intent.getByteArrayExtra("iImage");
        Bitmap bitmap = BitmapFactory.decodeByteArray(nimage,0, nimage.length);
        // The quantico font is loaded here for the title and description. CreateAdditionalFields
        // loads it again for its own views.
        Typeface typeface1 = ResourcesCompat.getFont(getApplicationContext(),R.font.quantico);
        title.setText(ntitle);
        description.setText(ndesc);
        imageView.setImageBitmap(bitmap);
        title.setTypeface(typeface1);
        description.setTypeface(typeface1);




        // Must run before the listener below, since send_email is null until this call creates it.
        CreateAdditionalFields();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new AccountSettings screen rather than finishing this one.
                startActivity(new Intent(Contact.this, AccountSettings.class));
                Contact.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });

        send_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed address becomes a mailto URI. Subject and body go as extras for the
                // mail app to use. If no app handles mailto, a toast says so.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"+email.getText().toString()));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject.getText().toString());
                intent.putExtra(Intent.EXTRA_TEXT, message.getText().toString());
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Contact.this, "No email app found !", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    /**
     * Creates three labels, an email field, a subject field, a message field and the Send button,
     * gives them the same font and black text, and places them in relativeLayout using
     * RelativeLayout rules. Later views are anchored to earlier ones by id, and all of them share
     * the same parent, so their rules can resolve against one another.
     */
    private void CreateAdditionalFields()
    {
        emailTV = new TextView(this);
        subjectTV = new TextView(this);
        subject = new EditText(this);
        messageTV = new TextView(this);
        email = new EditText(this);
        message = new MultiAutoCompleteTextView(this);
        Typeface typeface1 = ResourcesCompat.getFont(getApplicationContext(),R.font.quantico);
        emailTV.setTypeface(typeface1);
        email.setTypeface(typeface1);
        message.setTypeface(typeface1);
        messageTV.setTypeface(typeface1);
        subject.setTypeface(typeface1);
        subjectTV.setTypeface(typeface1);
        emailTV.setText("Your email address: ");
        subjectTV.setText("Subject: ");
        messageTV.setText("Message: ");
        emailTV.setTextSize(18);
        messageTV.setTextSize(18);
        subjectTV.setTextSize(18);
        emailTV.setTextColor(Color.BLACK);
        subjectTV.setTextColor(Color.BLACK);
        email.setTextColor(Color.BLACK);
        subject.setTextColor(Color.BLACK);
        message.setTextColor(Color.BLACK);
        messageTV.setTextColor(Color.BLACK);
        // Blue tint for the backgrounds of the three editable fields.
        ColorStateList colorStateList = ColorStateList.valueOf(Color.BLUE);
        ViewCompat.setBackgroundTintList(email, colorStateList);
        ViewCompat.setBackgroundTintList(message, colorStateList);
        ViewCompat.setBackgroundTintList(subject, colorStateList);
        // Ids come from resources so the rules below can anchor views to one another.
        emailTV.setId(R.id.emailTV);
        email.setId(R.id.email);
        subject.setId(R.id.subject);
        subjectTV.setId(R.id.subjectTV);
        message.setId(R.id.message);
        messageTV.setId(R.id.messageTV);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The email label sits under the description text, with pixel margins of 50 left, 200 top
        // and 5 right.
        params.addRule(RelativeLayout.BELOW, R.id.description1);
        params.addRule(RelativeLayout.START_OF);
        params.setMargins(50,200,5,0);
        emailTV.setLayoutParams(params);
        relativeLayout.addView(emailTV);



        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The email field shares the label's text baseline and fills the width to its right,
        // ending 30 px from the right edge.
        params1.addRule(RelativeLayout.ALIGN_BASELINE, R.id.emailTV);
        params1.addRule(RelativeLayout.RIGHT_OF, R.id.emailTV);
        params1.setMargins(0, 0, 30, 0);
        email.setLayoutParams(params1);
        relativeLayout.addView(email);



        RelativeLayout.LayoutParams params03 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The subject field goes under the email field and aligns to its left edge, so the fields
        // form one column. Its label is then placed to its left on the same baseline.
        params03.addRule(RelativeLayout.BELOW,R.id.email);
        params03.addRule(RelativeLayout.ALIGN_LEFT,R.id.email);
        params03.setMargins(0, 50, 30, 0);
        subject.setLayoutParams(params03);
        relativeLayout.addView(subject);

        RelativeLayout.LayoutParams params02 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params02.addRule(RelativeLayout.ALIGN_BASELINE,R.id.subject);
        params02.addRule(RelativeLayout.LEFT_OF,R.id.subject );
        params02.setMargins(0,0,0,0);
        subjectTV.setLayoutParams(params02);
        relativeLayout.addView(subjectTV);


        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The message field is placed below the subject label, not the subject field, and aligned
        // to the subject field's left edge.
        params3.addRule(RelativeLayout.BELOW,R.id.subjectTV);
        params3.addRule(RelativeLayout.ALIGN_LEFT,R.id.subject);
        params3.setMargins(0, 50, 30, 0);
        message.setLayoutParams(params3);
        relativeLayout.addView(message);


        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The message label sits on the message field's baseline, just to its left.
        params2.addRule(RelativeLayout.ALIGN_BASELINE,R.id.message);
        params2.addRule(RelativeLayout.LEFT_OF,R.id.message);
        params2.setMargins(0,0,0,0);
        messageTV.setLayoutParams(params2);
        relativeLayout.addView(messageTV);


        // The Send button is created last and centred under the message field with a 250 px top
        // margin. onCreate sets its click listener.
        send_email = new Button(this);
        send_email.setTypeface(typeface1);
        send_email.setTextColor(Color.WHITE);
        send_email.setTextSize(18);
        send_email.setText("Send");
        send_email.setBackgroundResource(R.drawable.selected_qr_button);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params4.addRule(RelativeLayout.BELOW, R.id.message);
        params4.setMargins(0,250,0,0);
        send_email.setLayoutParams(params4);
        relativeLayout.addView(send_email);
    }


}
