/*
 * Loads an account's NFT names and image paths from the Realtime Database, turns the image paths
 * into download URLs through Firebase Storage, shows the images in a carousel and downloads the
 * file behind the current page. createButtons reads the record and starts LoadImageUrl, whose
 * listeners add each URL to imagesUrl and publish the running count through the listen LiveData.
 * When the count equals the number of entries, the observer starts loadImgsAsync, which orders the
 * URLs to match the image list. checkImg then fills the carousel and wires the download button to
 * download().
 */
package com.myapplication.acc_viewer.fragments;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.AccountDetails;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.util.ArrayList;

/**
 * Lists the NFTs stored under AccountDetails.keyPair's account in the Realtime Database, shows
 * their images in a carousel and downloads the one on screen.
 */
public class NFTFragment extends Fragment {
    ProgressBar progressBar;
    TextView noNFT;
    Button downloadBTN;
    CarouselView carouselView;
    public int x = -1;
    StorageReference storageReference;
    StorageReference ref;
    ImageListener imageListener;
    /**
     * Carries the number of URLs received so far, as a string; it starts with a non-numeric marker
     * that the observer skips.
     */
    MutableLiveData<String> listen = new MutableLiveData<>();
    FirebaseStorage firebaseStorage;
    String param_filename;
    String param_extension;


    ArrayList<String> NFTarraylist = new ArrayList<>();
    ArrayList<String> imagesarraylist = new ArrayList<>();
    /**
     * Filled in the order the URL requests finish, which may differ from the order of the image
     * paths.
     */
    ArrayList<String> imagesUrl = new ArrayList<>();
    /**
     * Built in IMGS_COPY order so that, when each URL contains exactly one image path, page i
     * matches NFTS_COPY[i].
     */
    ArrayList<String> urlListForCarousel = new ArrayList<>();
    /**
     * Copies kept after the working lists are cleared, used for ordering the URLs and naming
     * downloads.
     */
    String[] NFTS_COPY;
    String[] IMGS_COPY;

    public NFTFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_n_f_t, container, false);
        progressBar = v.findViewById(R.id.progressBarNFT);
        noNFT = v.findViewById(R.id.noNFTavailabletv);
        downloadBTN = v.findViewById(R.id.downloadBTN);
        downloadBTN.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        carouselView = v.findViewById(R.id.carouselView);
        carouselView.setVisibility(View.GONE);
        // Set before observing so that the observer's first call, which delivers this current
        // value, hits the empty branch instead of Integer.valueOf failing on text.
        listen.setValue("Changed value");
        listen.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Once the count reaches the number of entries, every URL has arrived. If any URL
                // request fails, the count never gets there and the carousel stays hidden.
                if (listen.getValue().equals("Changed value")) {
                } else if (Integer.valueOf(listen.getValue()) == NFTarraylist.size()) {
                    imagesarraylist.clear();
                    NFTarraylist.clear();
                    carouselView.setVisibility(View.VISIBLE);
                    startLoadImg();
                }
            }
        });

        createButtons();
        return v;
    }

    /**
     * Reads Users/<account ID>, whose item and image children hold '|'-separated file names and
     * storage paths at matching positions.
     */
    public void createButtons() {
        //get the arraylist from server
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Users");
        // A failed read only hides the progress bar.
        reference.child(AccountDetails.keyPair.getAccountId()).get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DataSnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult().exists()) {
                        DataSnapshot snapshot = task.getResult();
                        // String.valueOf turns a missing child into the text null, which the check
                        // below treats as no NFTs.
                        String items = String.valueOf(snapshot.child("item").getValue());
                        String images = String.valueOf(snapshot.child("image").getValue());
                        //transfer in array
                        String[] NFTS = getNFTS(items);
                        String[] IMGS = getNFTS(images);

                        NFTS_COPY = NFTS;
                        IMGS_COPY = IMGS;

                        if (IMGS[0].equals("null")) {
                            progressBar.setVisibility(View.GONE);
                            noNFT.setVisibility(View.VISIBLE);
                        } else {
                            // Loops over the names, so the image list must have at least as many
                            // entries or IMGS[i] throws ArrayIndexOutOfBoundsException.
                            for (int i = 0; i < NFTS.length; i++) {
                                NFTarraylist.add(NFTS[i]);
                                imagesarraylist.add(IMGS[i]);
                            }
                            //get image urls from firebase
                            startLoadImageUrl();
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }


                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Looks up the file at the storage root under the name the click handler split and hands its
     * URL to downloadFiles; on failure it only resets the button text.
     */
    public void download() {

        // getting the file from firebase
        storageReference = FirebaseStorage.getInstance().getReference();
        ref = storageReference.child(param_filename + param_extension);
        ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {


                // getting the download uri and converting into string
                String download_file_url = uri.toString();
                //downloading the file
                // The button's context stays valid after the user has left the screen.
                downloadFiles(downloadBTN.getContext(), param_filename, param_extension, Environment.DIRECTORY_DOWNLOADS, download_file_url);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                downloadBTN.setText("Download");
            }
        });
    }


    /**
     * Runs on the main thread after the URLs are ordered. It gives the carousel one page per URL,
     * loads each page's image with Glide when shown, and reveals the download button.
     */
    private void checkImg() {
        imageListener = new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                System.out.println("Nr FISIERE:" + urlListForCarousel.size());
                if (urlListForCarousel.size() > 0) {

                    Glide.with(getActivity())
                            .load(urlListForCarousel.get(position))
                            .into(imageView);
                }
            }
        };
        carouselView.getCurrentItem();
        carouselView.setImageListener(imageListener);
        // The list stays filled while the carousel shows it: each page is filled when it is shown.
        carouselView.setPageCount(urlListForCarousel.size());
        progressBar.setVisibility(View.GONE);
        downloadBTN.setVisibility(View.VISIBLE);

        // download
        downloadBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downloadBTN.setText("Downloading...");
                //spliting the file name at its last dot to get extension
                String name = NFTS_COPY[carouselView.getCurrentItem()];
                // Splitting at the last dot keeps dots inside the name: art.v2.png gives art.v2
                // and .png, while a name without a dot keeps its whole text and gets an empty
                // extension.
                int dot = name.lastIndexOf('.');

                param_filename = dot < 0 ? name : name.substring(0, dot);
                param_extension = dot < 0 ? "" : name.substring(dot);

                download();
            }

        });
    }

    /**
     * The bar is escaped because split takes a regular expression, where a bare | would split
     * between every character. For example, a|b gives {a, b} and null gives {null}; trailing empty
     * parts are dropped.
     */
    public String[] getNFTS(String dirtyString) {
        return dirtyString.split("\\|");
    }

    /**
     * Queues the URL with the system DownloadManager into the app's external files directory under
     * destinationDirectory, with a notification that stays after completion.
     */
    public void downloadImages(Context context, String fileName, String fileExtension, String destinationDirectory, String url) {

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, destinationDirectory, fileName + fileExtension);
        downloadManager.enqueue(request);
    }


    /**
     * Queues the download the same way as downloadImages, then resets the button text; enqueue
     * only schedules the transfer, so the reset happens before the file arrives.
     */
    public void downloadFiles(Context context, String fileName, String fileExtension, String destinationDirectory, String url) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setDestinationInExternalFilesDir(context, destinationDirectory, fileName + fileExtension);
        downloadManager.enqueue(request);
        downloadBTN.setText("Download");

    }


    public void createCarousel() {

    }

    /**
     * doInBackground only issues one getDownloadUrl request per entry and returns at once. The
     * results arrive later through the listeners, which Firebase calls on the main thread, so
     * listen.setValue is allowed there.
     */
    private class LoadImageUrl extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {

            // access the image from firebase
            for (int i = 0; i < NFTarraylist.size(); i++) {
                storageReference = FirebaseStorage.getInstance().getReference();
                ref = storageReference.child(imagesarraylist.get(i));

                ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // getting image uri and converting into string
                        String imageUrl = uri.toString();
                        imagesUrl.add(imageUrl);

                        // Publishing the count lets the observer know when the last URL is in;
                        // with three entries it fires at 1, 2 and 3 and acts only on 3.
                        listen.setValue(String.valueOf(imagesUrl.size()));
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // A failed lookup only hides the progress bar; the count for this entry
                        // never arrives.
                        progressBar.setVisibility(View.GONE);
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    public void startLoadImageUrl() {
        LoadImageUrl task = new LoadImageUrl();
        task.execute();
    }

    private void startLoadImg() {
        loadImgsAsync task = new loadImgsAsync();
        task.execute();
    }

    private class loadImgsAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            checkImg();
        }

        @Override
        protected String doInBackground(String... strings) {

            // A new round of URLs replaces the carousel's list.
            urlListForCarousel.clear();
            // A single URL needs no ordering. Otherwise each image path, taken in IMGS_COPY order,
            // picks the URLs that contain it: paths a.png and b.png with URLs received as b then a
            // give the list a, b. A URL containing two paths is added once for each.
            if (imagesUrl.size() == 1) {
                urlListForCarousel.add(imagesUrl.get(0));
            } else {
                for (int i = 0; i < imagesUrl.size(); i++) {
                    for (int o = 0; o < imagesUrl.size(); o++) {
                        if (imagesUrl.get(o).contains(IMGS_COPY[i])) {
                            urlListForCarousel.add(imagesUrl.get(o));
                        }
                    }

                }
            }

            // Emptied so that the next round of lookups counts from zero.
            imagesUrl.clear();

            return null;
        }
    }


}
