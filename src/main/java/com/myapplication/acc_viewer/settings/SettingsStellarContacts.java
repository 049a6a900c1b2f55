/*
 * Shows a contacts screen where each contact is one stored text line, either name|id or
 * name|id|description, held in ContactList and in a private app file named by contactsNFT.
 * onCreate fills the header from intent extras, loads the file into ContactList, and calls
 * CreateAdditionalFields to build a create button and one expandable row per contact. The add
 * dialog, the edit dialog and the remove icon change ContactList and then set the LiveData listen,
 * whose observer clears the views and rebuilds them. Each of these changes then rewrites the whole
 * file through ArrayToList and WriteFile. Row icons pass the chosen contact to the dialogs and to
 * SendToContactNew through the public static Contact fields.
 */
package com.myapplication.acc_viewer.settings;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.send.SendToContactNew;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import static com.myapplication.acc_viewer.authentification.Welcome.contactsNFT;

public class SettingsStellarContacts extends AppCompatActivity {

    ImageView back, imageView, ImgImportContacts;
    LinearLayout linearLayoutContact, topLayout, linearLayout;
    Dialog myDialog;
    EditText account_id, name, description_optional;
    ScrollView scrollView;
    /**
     * Each element is one raw stored line. The list is sorted case-insensitively before each
     * build, so a row's index i in CreateAdditionalFields matches its position here until the next
     * change.
     */
    ArrayList<String> ContactList = new ArrayList<>();
    ArrayList<String> ContactsImported = new ArrayList<>();
    TextView title, description, nameRequired, editNameRequired;
    Button create_new_contact;
    /**
     * Change signal for rebuilding the rows. Any value other than "old" makes the observer
     * rebuild, so callers may set the joined list or any other string.
     */
    MutableLiveData<String> listen = new MutableLiveData<>();
    /**
     * Public static so the selected contact carries into ShowEditPopUp and can be read from other
     * classes. They hold the values of the last row whose send, edit or remove icon was tapped.
     */
    public static String ContactAccountId, ContactName, ContactDescription;
    RelativeLayout relativeLayout;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_stellaraccount);

        title = findViewById(R.id.title1);

        description = findViewById(R.id.description1);

        imageView = findViewById(R.id.imageView1);

        back = findViewById(R.id.settings_page_back);

        relativeLayout = findViewById(R.id.relativeLayout);

        Intent intent = getIntent();

        topLayout = findViewById(R.id.topLayout);

        scrollView = findViewById(R.id.scrollviewcustom);

        myDialog = new Dialog(this);

        String ntitle = intent.getStringExtra("iTitle");
        String ndesc = intent.getStringExtra("iDesc");
        byte[] nimage = intent.getByteArrayExtra("iImage");
        // The starting intent must carry an "iImage" byte array, since its length is read before
        // decoding. The title and description extras may be absent, which leaves those text views
        // empty.
        Bitmap bitmap = BitmapFactory.decodeByteArray(nimage, 0, nimage.length);



        Typeface typeface1 = ResourcesCompat.getFont(getApplicationContext(), R.font.quantico);

        title.setText(ntitle);
        description.setText(ndesc);
        title.setTypeface(typeface1);
        description.setTypeface(typeface1);
        imageView.setImageBitmap(bitmap);

        // The file is read only when it already exists in the app's files directory. On first
        // launch ContactList stays empty and only the create button is built. A read failure is
        // printed, and the screen shows whatever lines were loaded before it.
        if(fileExist(contactsNFT) == true)
        {
            try {
                ReadFile(contactsNFT);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        CreateAdditionalFields();


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back starts AccountSettings as a new activity with a fade, instead of
                // finishing this one.
                Intent i = new Intent(SettingsStellarContacts.this, AccountSettings.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Rebuild the contact list whenever it changes
        listen.setValue("old");
        // The value "old" is set before observing, so the first delivery, which LiveData makes
        // once the activity starts, passes the guard. This keeps the observer from building a
        // second copy of the views that the direct call above already built.
        listen.observe(SettingsStellarContacts.this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if(!Objects.equals(listen.getValue(), "old")) {
                    // Clears the old rows and create button before rebuilding. Otherwise each
                    // change would stack a second copy of them.
                    scrollView.removeAllViews();
                    relativeLayout.removeView(create_new_contact);
                    Collections.sort(ContactList, String.CASE_INSENSITIVE_ORDER);
                    CreateAdditionalFields();
                }
            }
        });
    }


    /**
     * Builds the create button under the header and, when ContactList is non-empty, one row per
     * entry inside a new LinearLayout that becomes the scroll view's child. It adds to
     * relativeLayout and scrollView without clearing them, so any repeat call relies on the
     * observer removing the old button and rows first.
     */
    public void CreateAdditionalFields()
    {
        // Sorting here as well as in the observer means the first build, which follows file order,
        // is alphabetical too. Case is ignored, so "alice" comes before "Bob".
        Collections.sort(ContactList, String.CASE_INSENSITIVE_ORDER);
        create_new_contact = new Button(this);
        // The fixed id lets the scroll view be positioned BELOW this button. The observer removes
        // the old button by reference before a new one with the same id is added.
        create_new_contact.setId(R.id.settings_contacts_newContactButton);
        create_new_contact.setText("Create a new Contact");
        create_new_contact.setTextColor(Color.WHITE);
        create_new_contact.setTextSize(20);
        Typeface typeface1 = ResourcesCompat.getFont(getApplicationContext(), R.font.quantico);
        create_new_contact.setTypeface(typeface1);
        create_new_contact.setAllCaps(false);
        create_new_contact.setBackgroundResource(R.drawable.selected_qr_button);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.BELOW, R.id.description1);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // setMargins takes pixels, not dp, so the gap above the button changes with screen
        // density.
        params1.setMargins(5, 125, 5, 0);
        create_new_contact.setLayoutParams(params1);
        relativeLayout.addView(create_new_contact);

        if(ContactList.size() > 0)
        {
            RelativeLayout.LayoutParams params111 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params111.addRule(RelativeLayout.BELOW, R.id.settings_contacts_newContactButton);
            params111.setMargins(0, 100, 0, 0);
            // The scroll view is placed below the button only when there is at least one contact.
            // With an empty list it keeps its layout from the XML and gets no child.
            scrollView.setLayoutParams(params111);

            linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params0.addRule(RelativeLayout.BELOW, R.id.description1);
            params0.addRule(RelativeLayout.RIGHT_OF);
            linearLayout.setLayoutParams(params0);

            // Each pass builds a row with a name button, a hidden id line, a hidden description
            // line and a hidden row of send, edit and remove icons. The click listeners capture
            // these per-row views, so each row toggles and acts on its own contact.
            for(int i = 0; i < ContactList.size(); i++)
            {
                linearLayoutContact = new LinearLayout(this);
                linearLayoutContact.setOrientation(LinearLayout.VERTICAL);
                linearLayoutContact.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams paramsLinearLayoutContact = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsLinearLayoutContact.addRule(RelativeLayout.BELOW, R.id.description1);
                paramsLinearLayoutContact.addRule(RelativeLayout.END_OF);
                linearLayoutContact.setBackgroundResource(R.drawable.contactbackground);
                LayoutTransition layoutTransition = new LayoutTransition();
                // The LayoutTransition animates the row's height when the name button shows or
                // hides the children below it.
                linearLayoutContact.setLayoutTransition(layoutTransition);
                linearLayoutContact.setLayoutParams(paramsLinearLayoutContact);

                Button name_button = new Button(this);
                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params3.addRule(RelativeLayout.BELOW, R.id.settings_contacts_newContactButton);
                params3.setMargins(5,0,5,0);
                name_button.setLayoutParams(params3);
                name_button.setTypeface(typeface1);

                name_button.setBackgroundResource(R.drawable.contactbuttonname);
                // Every entry needs at least two fields, or contact[1] throws. The forms refuse a
                // name containing "|", which would shift the fields.
                String[] contact = TrimContact(ContactList.get(i));
                System.out.println("name=" + contact[0]);
                System.out.println("id=" + contact[1]);
                String name = contact[0];
                String id = contact[1];
                String description = "";
                // A description containing "|" stays whole, since TrimContact splits at most
                // three parts.
                if(contact.length == 3)
                {
                    description = contact[2];
                }
                name_button.setText(name);
                name_button.setTextColor(Color.BLACK);
                name_button.setTextSize(20);
                name_button.setAllCaps(false);

                name_button.setTypeface(typeface1, Typeface.BOLD);

                linearLayoutContact.addView(name_button);

                TextView the_id = new TextView(this);
                the_id.setText(id);
                the_id.setTextSize(17);
                the_id.setTextColor(Color.BLACK);
                the_id.setVisibility(View.GONE);
                the_id.setGravity(4);
                the_id.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                if(the_id.getParent() != null)
                {
                    ((ViewGroup)the_id.getParent()).removeView(the_id);
                }

                if(linearLayoutContact.getParent() != null)
                {
                    ((ViewGroup)linearLayoutContact.getParent()).removeView(linearLayoutContact);
                }

                TextView descriptiontv = new TextView(this);
                descriptiontv.setText(description);
                descriptiontv.setTextSize(17);
                descriptiontv.setTextColor(Color.BLACK);
                descriptiontv.setVisibility(View.GONE);
                descriptiontv.setGravity(4);
                descriptiontv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                descriptiontv.setTypeface(null, Typeface.ITALIC);

                linearLayoutContact.addView(the_id);
                linearLayoutContact.addView(descriptiontv);

                LinearLayout layoutForButtons = new LinearLayout(this);
                layoutForButtons.setOrientation(LinearLayout.HORIZONTAL);
                layoutForButtons.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams paramsButtonLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                paramsButtonLayout.addRule(RelativeLayout.BELOW, R.id.descriptionTv);
                layoutForButtons.setLayoutParams(paramsButtonLayout);

                ImageView SendToContact = new ImageView(this);
                SendToContact.setImageResource(R.drawable.ic_baseline_send_black);
                // The account id travels in the send icon's tag. The edit and remove listeners of
                // the same row read it from there and look the name up with SearchName.
                SendToContact.setTag(id);

                ImageView EditContact = new ImageView(this);
                EditContact.setImageResource(R.drawable.ic_baseline_edit_24);

                ImageView RemoveContact = new ImageView(this);
                RemoveContact.setImageResource(R.drawable.ic_baseline_person_remove_24);

                SendToContact.setVisibility(View.GONE);
                EditContact.setVisibility(View.GONE);
                RemoveContact.setVisibility(View.GONE);


                // The remove icon stores its row index i and the edit icon stores the description,
                // so those listeners need not parse the entry. The index stays valid because every
                // change to ContactList rebuilds all rows with fresh tags.
                RemoveContact.setTag(i);
                EditContact.setTag(description);
                if(SendToContact.getParent() != null)
                {
                    ((ViewGroup)SendToContact.getParent()).removeView(SendToContact);
                }
                if(EditContact.getParent() != null)
                {
                    ((ViewGroup)EditContact.getParent()).removeView(EditContact);
                }
                if(RemoveContact.getParent() != null)
                {
                    ((ViewGroup)RemoveContact.getParent()).removeView(RemoveContact);
                }
                layoutForButtons.addView(SendToContact);
                layoutForButtons.addView(EditContact);
                layoutForButtons.addView(RemoveContact);
                if(layoutForButtons.getParent() != null)
                {
                    ((ViewGroup)layoutForButtons.getParent()).removeView(layoutForButtons);
                }
                linearLayoutContact.addView(layoutForButtons);
                if(linearLayoutContact.getParent() != null)
                {
                    ((ViewGroup)linearLayoutContact.getParent()).removeView(linearLayoutContact);
                }
                linearLayout.addView(linearLayoutContact);

                // Callbacks
                name_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println(name_button.getText().toString());

                        // The id line's visibility serves as the row's open or closed state. When
                        // it is hidden, the row opens with the selected background and white text;
                        // otherwise everything below the name is hidden again.
                        if(the_id.getVisibility() == (View.GONE))
                        {
                            name_button.setBackgroundResource(R.drawable.selected_qr_button);
                            name_button.setTextColor(Color.WHITE);
                            the_id.setVisibility(View.VISIBLE);
                            SendToContact.setVisibility(View.VISIBLE);
                            EditContact.setVisibility(View.VISIBLE);
                            RemoveContact.setVisibility(View.VISIBLE);

                            // An empty description, from a two-field entry or one ending in "|",
                            // stays hidden even when the row is open, so no blank line appears.
                            if(descriptiontv.getText().toString().equals(""))
                            {
                                descriptiontv.setVisibility(View.GONE);
                            }
                            else
                            {
                                descriptiontv.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            name_button.setBackgroundResource(R.drawable.contactbuttonname);
                            name_button.setTextColor(Color.BLACK);
                            the_id.setVisibility(View.GONE);
                            descriptiontv.setVisibility(View.GONE);
                            SendToContact.setVisibility(View.GONE);
                            EditContact.setVisibility(View.GONE);
                            RemoveContact.setVisibility(View.GONE);

                        }

                    }
                });
                SendToContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The flag and the static ContactAccountId and ContactName are set before
                        // SendToContactNew starts, so that activity can read which contact was
                        // chosen.
                        SendToContactNew.cameFromContacts = true;
                        ContactAccountId = SendToContact.getTag().toString();

                        ContactName = SearchName(ContactAccountId);

                        Intent j = new Intent(SettingsStellarContacts.this, SendToContactNew.class);
                        startActivity(j);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });

                EditContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These static fields fill the edit dialog. ContactAccountId is also what
                        // the dialog's edit button uses to find the entry's index when it is
                        // pressed.
                        ContactAccountId = SendToContact.getTag().toString();
                        ContactName = SearchName(ContactAccountId);
                        // The description comes from the edit icon's tag, because SearchName
                        // returns only the name. For a two-field entry it is the empty string.
                        ContactDescription = EditContact.getTag().toString();
                        ShowEditPopUp(v);
                    }
                });

                RemoveContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ContactAccountId = SendToContact.getTag().toString();

                        // The name is looked up before the entry is removed. After removal
                        // SearchName would return "Name not found", and the toast would show that
                        // text.
                        ContactName = SearchName(ContactAccountId);
                        // The tag was stored as an Integer and is read back through its string.
                        // For example, with the sorted entries "amy|…" and "bob|…", tapping bob's
                        // remove icon removes index 1.
                        ContactList.remove(Integer.parseInt(RemoveContact.getTag().toString()));

                        // While the activity is active, setValue runs the observer at once on the
                        // main thread, so the rows are rebuilt from the shortened list before the
                        // file is written. The view's own toString is used only as a value that
                        // differs from "old".
                        listen.setValue(RemoveContact.toString());
                        //Write List to .txt file
                        String content = ArrayToList(ContactList);
                        // The whole list is rewritten to the file. If writing fails, the contact
                        // stays removed in memory and on screen, and the file still holds it for
                        // the next onCreate.
                        try {
                            WriteFile(contactsNFT, content);
                            Toast.makeText(SettingsStellarContacts.this, ContactName + " deleted successfully !", Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            Toast.makeText(SettingsStellarContacts.this, "Contact could not be deleted successfully !", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });

            }


            if(linearLayout.getParent() != null) {
                ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
            }
            scrollView.addView(linearLayout);



        }
        create_new_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopup(v);
            }
        });

    }


    /**
     * Dialog for a new contact. The checks run in order and stop at the first failure: name not
     * empty, name without "|", name unused, id not empty, id exactly 56 characters, id unused.
     */
    public void ShowPopup(View v)
    {
        // myDialog is shared with ShowEditPopUp, and setContentView swaps its layout. The fields
        // name, account_id and description_optional are reassigned to this layout's views, so they
        // refer to the dialog opened last.
        myDialog.setContentView(R.layout.popupnewcontactnft);
        nameRequired = myDialog.findViewById(R.id.create_namerequired);
        name = myDialog.findViewById(R.id.newcontact_name);
        account_id = myDialog.findViewById(R.id.newcontact_account_id);
        description_optional = myDialog.findViewById(R.id.newcontact_description);
        TextView txtclose = myDialog.findViewById(R.id.txtclose);
        txtclose.setText("X");
        Button create = myDialog.findViewById(R.id.newcontact_create);
        // The close control hides the keyboard first, using the tapped view's window token, then
        // dismisses without saving.
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                myDialog.dismiss();
            }
        });


        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (TextUtils.isEmpty(name.getText())) {
                    name.setError("Name is required !");
                    nameRequired.setTextColor(Color.RED);

                } else if (name.getText().toString().contains("|")) {
                    // "|" separates the fields of the stored entry.
                    name.setError("The name cannot contain | ! ");
                } else {
                    // The name check is an exact, case-sensitive comparison with the first field
                    // of every entry. So "Bob" and "bob" may both be added, even though the sort
                    // places them side by side.
                    boolean name_unique = true;
                    String name_inserted = name.getText().toString();
                    for (int i = 0; i < ContactList.size(); i++) {
                        String[] details = TrimContact(ContactList.get(i));
                        if (details[0].equals(name_inserted)) {
                            name_unique = false;
                        }
                    }
                    if (name_unique == false) {
                        name.setError("The name already exists ! ");
                    } else {

                        if (TextUtils.isEmpty(account_id.getText())) {
                            account_id.setError("Account id is required !");

                        } else {
                            // Only the length is checked here, not which characters the id
                            // contains.
                            if (!(account_id.getText().toString().length() == 56)) {
                                account_id.setError("Account id must be exactly 56 characters long ! ");

                            } else {

                                boolean unique = true;
                                String ID = account_id.getText().toString();
                                for (int i = 0; i < ContactList.size(); i++) {
                                    String[] check = TrimContact(ContactList.get(i));
                                    if (check[1].equals(ID)) {
                                        unique = false;
                                    }
                                }
                                if (unique == false) {
                                    nameRequired.setTextColor(Color.RED);
                                    nameRequired.setText("The ID already exist in your contacts list ! ");
                                    account_id.setError("The ID already exist in your contacts list ! ");
                                } else {
                                    // The description and its separator are added only when that
                                    // field is non-empty. For example, name "Bob", id X and no
                                    // description give "Bob|X"; with description "work" they give
                                    // "Bob|X|work".
                                    String contact = "";
                                    if(TextUtils.isEmpty(description_optional.getText()))
                                    {
                                        contact += name.getText().toString() + "|" +account_id.getText().toString();
                                    }
                                    else
                                    {
                                         contact += name.getText().toString() + "|" +account_id.getText().toString() + "|" + description_optional.getText().toString();
                                    }
                                    // The new entry is appended unsorted. The rebuild triggered
                                    // next sorts ContactList before laying out the rows.
                                    ContactList.add(contact);
                                    //Hot Add Contact to List
                                    String content = ArrayToList(ContactList);
                                    // The joined text serves both as the rebuild signal and as the
                                    // file content, so the screen updates before the write is
                                    // attempted.
                                    listen.setValue(content);

                                    //Write List to .txt file
                                    try {
                                        WriteFile(contactsNFT, content);
                                        Toast.makeText(SettingsStellarContacts.this, name.getText().toString() + " successfully added to your contacts ! ", Toast.LENGTH_SHORT).show();
                                        // The dialog closes only after a successful write. On
                                        // failure it stays open, while the new entry remains in
                                        // ContactList and on screen.
                                        myDialog.dismiss();
                                    } catch (IOException e) {

                                        e.printStackTrace();
                                        Toast.makeText(SettingsStellarContacts.this, "Contact could not be created successfully !", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                        }
                    }

                }

            }
        });
        // The transparent window background lets the popup layout's own drawable shapes show
        // without the default dialog frame.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();

    }

    /**
     * Edit dialog, opened from a row's edit icon after ContactAccountId, ContactName and
     * ContactDescription are set. It runs the same checks as ShowPopup but lets the name and id
     * keep their opening values. On success it replaces the entry by removing it at its old index
     * and appending the new text.
     */
    public void ShowEditPopUp(View v)
    {
        myDialog.setContentView(R.layout.popupeditcontact);
        name = myDialog.findViewById(R.id.editcontact_name);
        account_id = myDialog.findViewById(R.id.editcontact_account_id);
        description_optional = myDialog.findViewById(R.id.editcontact_description);
        editNameRequired = myDialog.findViewById(R.id.edit_nameRequired);
        TextView txtclose = myDialog.findViewById(R.id.edit_txtclose);
        txtclose.setText("X");
        Button edit = myDialog.findViewById(R.id.editcontact_create);
        name.setText(ContactName);
        account_id.setText(ContactAccountId);
        description_optional.setText(ContactDescription);
        // Remember the original values so they may be kept unchanged
        String previous_id = account_id.getText().toString();
        String previous_name = name.getText().toString();
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                myDialog.dismiss();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The index is found at the moment of the press from the static ContactAccountId,
                // that is, the id the dialog opened with rather than the id typed in. So the old
                // entry is the one replaced.
                int index = SearchIndex(ContactAccountId);
                if (TextUtils.isEmpty(name.getText())) {
                    name.setError("Name is required !");

                } else if (name.getText().toString().contains("|")) {
                    // "|" separates the fields of the stored entry.
                    name.setError("The name cannot contain | ! ");
                } else {
                    boolean name_unique = true;
                    String name_inserted = name.getText().toString();
                    // Check for name collisions
                    for (int i = 0; i < ContactList.size(); i++) {
                        String[] details = TrimContact(ContactList.get(i));
                        if (details[0].equals(name_inserted)) {
                            name_unique = false;
                        }
                    }
                    // A taken name is accepted when it equals the name the dialog opened with,
                    // since that match is the entry being edited. For example, changing only the
                    // description passes even though the name collides with itself.
                    if (name_unique == false && !previous_name.equals(name.getText().toString())) {
                        name.setError("Contact name already exists !");
                    } else {

                        if (TextUtils.isEmpty(account_id.getText())) {
                            account_id.setError("Account id is required ! ");

                        } else {
                            if (!(account_id.getText().toString().length() == 56)) {
                                account_id.setError("Account id must be exactly 56 characters long ! ");

                            } else {

                                boolean unique = true;
                                String ID = account_id.getText().toString();
                                for (int i = 0; i < ContactList.size(); i++) {
                                    String[] check = TrimContact(ContactList.get(i));
                                    if (check[1].equals(ID)) {
                                        unique = false;
                                    }
                                }
                                // The same rule holds for the id. Keeping the original id matches
                                // the edited entry itself and does not count as a duplicate, while
                                // changing it to another contact's id is refused.
                                if (unique == false && !previous_id.equals(account_id.getText().toString())) {
                                    editNameRequired.setTextColor(Color.RED);
                                    editNameRequired.setText("The ID already exist in your contacts list ! ");
                                    account_id.setError("The ID already exist in your contacts list ! ");
                                } else {
                                    String contact = "";
                                    if(TextUtils.isEmpty(description_optional.getText()))
                                    {
                                        contact += name.getText().toString() + "|" +account_id.getText().toString();

                                    }
                                    else
                                    {
                                        contact += name.getText().toString() + "|" +account_id.getText().toString() + "|" + description_optional.getText().toString();

                                    }
                                    // The old entry is removed before the new one is added, so the
                                    // list never holds both together. The entry moves to the end,
                                    // and the rebuild sorts it back into place.
                                    ContactList.remove(index);
                                    ContactList.add(contact);
                                    //Hot Add Contact to List
                                    String content = ArrayToList(ContactList);
                                    listen.setValue(content);

                                    //Write List to .txt file
                                    try {
                                        WriteFile(contactsNFT, content);
                                        Toast.makeText(SettingsStellarContacts.this, "Contact edited successfully !", Toast.LENGTH_SHORT).show();
                                        myDialog.dismiss();
                                    } catch (IOException e) {

                                        e.printStackTrace();
                                        Toast.makeText(SettingsStellarContacts.this, "The contact could not be edited successfully ", Toast.LENGTH_SHORT).show();
                                    }


                                }
                            }
                        }
                    }
                }
            }
        });
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();

    }

    /**
     * getFileStreamPath resolves the name inside the app's private files directory. That is the
     * same place where openFileOutput writes and where ReadFile reads through getFilesDir.
     */
    public boolean fileExist(String fname){
        File file = getBaseContext().getFileStreamPath(fname);
        return file.exists();
    }

    /**
     * MODE_PRIVATE replaces the file's contents on each call, so callers pass the complete joined
     * list, not just the changed entry. The text is encoded with the platform default charset.
     */
    public void WriteFile(String filename, String text) throws  IOException {

        FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
        fos.write(text.getBytes());
        fos.close();
    }


    /**
     * Appends every line of the file to ContactList without clearing it, which is why onCreate
     * calls it once on a fresh, empty list. Each line becomes one entry, just as ArrayToList wrote
     * it.
     */
    public void ReadFile(String filename) throws IOException {
        File filepath = new File(getFilesDir(), filename);
        BufferedReader br = new BufferedReader((new FileReader(filepath)));

        String line = br.readLine();
        while( line != null){

            ContactList.add(line);
            System.out.println(line);
            line = br.readLine();

        }
        br.close();
    }

    /**
     * Joins entries with a newline after each one, including the last. For example, ["a|x", "b|y"]
     * gives "a|x\nb|y\n", which ReadFile reads back as exactly two lines; an empty list gives "",
     * an empty file.
     */
    public String ArrayToList(ArrayList<String> Contacts)
    {
        String result = "";
        for(int i = 0; i < Contacts.size(); i++)
        {
            result += Contacts.get(i) + "\n";
        }
        return result;
    }

    /**
     * "|" is escaped because split takes a regex, where a bare "|" would match the empty string.
     * "n|i|d" gives ["n", "i", "d"], and "n|i|d|e" gives ["n", "i", "d|e"]: a description keeps
     * its "|". "n|i|" gives ["n", "i", ""], an empty description.
     */
    public String[] TrimContact(String contact)
    {
        return contact.split("\\|", 3);
    }

    /**
     * Returns the first field of the first entry whose second field equals id, or the text "Name
     * not found" when none does. Callers use it to recover a row's name from the id held in a tag.
     */
    public String SearchName(String id)
    {
        for(int i = 0; i < ContactList.size(); i++)
        {
            String UnfilteredString = ContactList.get(i);
            String[] filteredString = TrimContact(UnfilteredString);
            if(filteredString[1].equals(id))
            {
                return filteredString[0];
            }
        }
        return "Name not found";
    }

    /**
     * Scans in list order and returns the position of the first entry whose second field equals
     * id. When none matches it returns 100.
     */
    public int SearchIndex(String id)
    {
        for(int i = 0; i < ContactList.size(); i++)
        {
            String UnfilteredString = ContactList.get(i);
            String[] filteredString = TrimContact(UnfilteredString);
            if(filteredString[1].equals(id))
            {
                return i;
            }
        }
        return 100;
    }

}
