/*
 * Shows the account id of AccountDetails.keyPair as a receive address, both as text and as a QR
 * code bitmap sized to the screen. It also offers two actions: copying that text to the clipboard,
 * and opening AccountDetails again. All setup happens in onCreate, which reads
 * AccountDetails.keyPair directly, so it must already be set when this activity starts.
 */
package com.myapplication.acc_viewer.main_content;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.WriterException;
import com.myapplication.acc_viewer.R;

public class Receive extends AppCompatActivity {

    ImageView qrCODE;
    Bitmap bitmap;
    TextView youraddress;
    ImageView backtowallet,copy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receive2test);

        qrCODE = findViewById(R.id.qrcodeimageview);
        // The account id of AccountDetails.keyPair is both shown as text and encoded in the QR code.
        String inputValue = AccountDetails.keyPair.getAccountId();
        youraddress = findViewById(R.id.receiver_address);
        youraddress.setText(AccountDetails.keyPair.getAccountId());
        backtowallet = findViewById(R.id.receive_backtowallet);
        copy=findViewById(R.id.copy);
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallestDimension;

        // The QR side is the shorter screen side times 3/4, so it fits in either orientation; for
        // example, a 1080x1920 display gives 1080, then 810 pixels.
        if (width < height) {
            smallestDimension = width;
        } else {
            smallestDimension = height;
        }

        smallestDimension = smallestDimension * 3 / 4;
        QRGEncoder qrgEncoder = new QRGEncoder(inputValue, null, "TEXT_TYPE", smallestDimension);
        // If encoding fails, the error is only logged and the image view is left without a bitmap.
        try {
            bitmap = qrgEncoder.encodeAsBitmap();
            qrCODE.setImageBitmap(bitmap);
        } catch (WriterException e) {
            Log.v("GenerateQRCode", e.toString());
        }


        // Opens AccountDetails as a new activity, with a fade-in and fade-out transition.
        backtowallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_receive_back_wallet= new Intent(Receive.this,AccountDetails.class);
                startActivity(intent_receive_back_wallet);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clip uses the shown address as both its label and its text, so what is
                // copied is whatever receiver_address currently displays.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(youraddress.getText().toString(),youraddress.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(),"Copied", Toast.LENGTH_LONG).show();
            }
        });
    }



}
