/*
 * Tests the NFT tab. nftTab unlocks the TRY_SEED account, writes pipe-separated item and image
 * names under Users/<account id> in Firebase, selects the third tab and waits for its progress bar
 * to go. With two entries, the carousel must show each stored image as pages change, and the
 * download button must queue a DownloadManager request for the current page. With no entries, a
 * no-NFT text shows and the download button is gone.
 */
package com.myapplication.acc_viewer.fragments;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;
import com.synnapps.carouselview.CarouselView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.stellar.sdk.KeyPair;

import stubs.server.StubServers;

import static com.myapplication.acc_viewer.TestSupport.TRY_SEED;
import static com.myapplication.acc_viewer.TestSupport.context;
import static com.myapplication.acc_viewer.TestSupport.unlockTryAccount;
import static com.myapplication.acc_viewer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The NFT tab of the wallet home. */
@RunWith(RobolectricTestRunner.class)
public class NFTFragmentTest {
    /**
     * Database path prefix for the account derived from TRY_SEED, computed once when the class
     * loads.
     */
    private static final String USER = "Users/" + KeyPair.fromSecretSeed(TRY_SEED).getAccountId();

    @Before
    public void servers() {
        StubServers.start();
        StubServers.reset();
    }

    /** Unlocks the try account with these NFT entries in the database (null for none) and opens the NFT tab. */
    private static AccountDetails nftTab(String items, String images) throws Exception {
        AccountDetails home = unlockTryAccount();
        // Written after unlocking. The main looper is then idled so that the writes' callbacks run
        // before the tab is selected.
        FirebaseDatabase.getInstance().getReference(USER + "/item").setValue(items);
        FirebaseDatabase.getInstance().getReference(USER + "/image").setValue(images);
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) home.findViewById(R.id.tabMode)).getTabAt(2).select();
        View progress = home.findViewById(R.id.progressBarNFT);
        // The null check covers a layout not yet inflated. The page counts as loaded once the bar
        // is GONE.
        waitFor("the NFT page", () -> progress != null && progress.getVisibility() == View.GONE);
        return home;
    }

    /** Waits until the carousel's image is the stored file's (their top-left pixels match). */
    private static void waitForImage(CarouselView carousel, String file) {
        // Only pixel (0,0) is compared, so the stored files must differ at that pixel for the
        // check to tell them apart.
        int expected = BitmapFactory.decodeFile("stubs/storage/" + file).getPixel(0, 0);
        // The carousel's first child is read as the page's image view. The test waits for its
        // bitmap because images load in the background.
        ImageView image = (ImageView) carousel.getChildAt(0);
        waitFor(file + " on page " + carousel.getCurrentItem(), () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == expected);
    }

    @Test
    public void showsEachStoredNftAndDownloadsTheOneOnScreen() throws Exception {
        AccountDetails home = nftTab("nft1.png|nft2.png", "nft1.png|nft2.png");
        CarouselView carousel = home.findViewById(R.id.carouselView);
        assertEquals(View.VISIBLE, carousel.getVisibility());
        waitForImage(carousel, "nft1.png");
        // Moving from page 0 to 1 and back checks that revisited pages show their image again.
        // Page 1 is then left current for the download.
        carousel.setCurrentItem(1);
        waitForImage(carousel, "nft2.png");
        carousel.setCurrentItem(0);
        waitForImage(carousel, "nft1.png");
        carousel.setCurrentItem(1);

        Button download = home.findViewById(R.id.downloadBTN);
        download.performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request is expected. Its URL is the storage base plus nft2.png, the image of
        // the page on screen.
        waitFor("the download", () -> downloads.getRequestCount() == 1);
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("https://firebasestorage.googleapis.com/nft2.png", shadowOf(request).getUri().toString());
        assertEquals("Download", download.getText().toString());
    }

    @Test
    public void showsNoNftTextWhenTheAccountHasNone() throws Exception {
        // Null values remove both entries, which is the case of an account with no NFTs.
        AccountDetails home = nftTab(null, null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.noNFTavailabletv).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.downloadBTN).getVisibility());
    }
}
