/*
 * Checks the settings list and gives other settings tests a way to reach their screens. tapRow
 * lays the RecyclerView out at a fixed size so the row's view holder exists, clicks that row and
 * returns the Intent the click started. openRow then starts that Intent's activity with its
 * extras, as a tap would. The test checks that each of the seven rows starts its own screen with a
 * title, a description and a decodable image.
 */
package com.myapplication.acc_viewer.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The settings list. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /** Taps the row at this position of a fresh AccountSettings and returns the intent it started. */
    static Intent tapRow(AccountSettings settings, int position) {
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        // Scrolling, then an explicit measure and layout at 480x800 pixels, binds a view holder
        // for the position. Without it, findViewHolderForAdapterPosition can return null and the
        // click throws.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // getNextStartedActivity takes the intent off the queue, so each tap's intent is read
        // once.
        return shadowOf(settings).getNextStartedActivity();
    }

    /** The screen of the row at this position, opened the way a tap on it opens it. */
    static Activity openRow(int position) {
        Intent next = tapRow(TestSupport.start(AccountSettings.class), position);
        try {
            // Resolves the started component by its class name and starts it with the same Intent,
            // so the screen gets iTitle, iDesc and iImage.
            return TestSupport.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            // A class that can't be found fails the test instead of passing a checked exception to
            // callers.
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachOfTheSevenRowsOpensItsScreenWithTitleDescriptionAndImage() {
        AccountSettings settings = TestSupport.start(AccountSettings.class);
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        assertEquals(7, list.getAdapter().getItemCount());
        String[] titles = {"Stellar Account", "Transactions", "PIN code", "Manage Contacts", "App Version",
                "Get in touch", "Donate"};
        Class<?>[] screens = {SettingsStellarAccount.class, SettingsTransactions.class, SettingsPinCode.class,
                SettingsStellarContacts.class, VersionCheck.class, Contact.class, Donate.class};
        for (int i = 0; i < titles.length; i++) {
            Intent opened = tapRow(settings, i);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(titles[i], opened.getStringExtra("iTitle"));
            assertNotNull(opened.getStringExtra("iDesc"));
            byte[] image = opened.getByteArrayExtra("iImage");
            // The image arrives as a byte array. A null from decodeByteArray fails with the row's
            // title as the message.
            assertNotNull(titles[i], BitmapFactory.decodeByteArray(image, 0, image.length));
        }
        // Row 2 is tapped again to compare one description word for word.
        assertEquals("Change your PIN code", tapRow(settings, 2).getStringExtra("iDesc"));
    }
}
