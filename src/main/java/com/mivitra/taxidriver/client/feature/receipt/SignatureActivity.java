/*
 * Lets a driver draw a signature for a booking and send it over the socket. onCreate adds a
 * SignatureView into llSignature and, if a cached image named after the booking id exists, shows
 * it. Save renders the view to PNG, caches those bytes under the same name and sends them
 * Base64-encoded on the addSignature channel. A 200 returnCode then closes the screen. The cache
 * file is what ties a later reopening to the last saved drawing.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.yepdrive.driver.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Base64Codec;
import unnamed.BaseDriverActivity;
import unnamed.DialogHelper;
import unnamed.RequestJsonBuilder;
import unnamed.RequestResult;
import unnamed.SignatureView;
import unnamed.SocketRequest;

public class SignatureActivity extends BaseDriverActivity {
    @Inject ActionBar actionBar;
    @BindView(R.id.llSignature) LinearLayout llSignature;
    public SignatureView viewSignature;
    /**
     * Booking id from the intent extra bookID; it is also the cache file name, so the intent must
     * carry it.
     */
    private String bookId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setDisplayHomeAsUpEnabled(false);
        viewSignature = new SignatureView(SignatureActivity.this);
        llSignature.addView(viewSignature, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        bookId = getIntent().getStringExtra("bookID");

        // A missing cache file makes FileInputStream throw FileNotFoundException, an IOException,
        // so a first visit just logs it and starts with a blank view.
        try {
            byte[] bytes = readBytesFromFile(bookId);
            if (bytes != null) {
                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                viewSignature.setBitmap(bmp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.signature_activity;
    }

    @OnClick(R.id.btnCancel)
    void onCancelClick() {
        finish();
    }

    @OnClick(R.id.btnClear)
    void onClearClick() {
        viewSignature.clear();
    }

    @OnClick(R.id.btnSave)
    void onSaveClick() {
        // getSignature also writes the cache file as a side effect before the request is built.
        JSONObject params = RequestJsonBuilder.getJSONAddSignature(getSignature(), bookId);
        callSocket(new SocketRequest(params, "addSignature", SignatureActivity.this));
        // The progress dialog is closed by closeMessage in onSocketResponse once a successful
        // result arrives.
        DialogHelper.showProgress(this);
    }

    @Override
    public void onSocketResponse(String channel, RequestResult result) {
        // Only a successful result reaches closeMessage and the channel switch.
        if(!result.isSuccess()) {
            return;
        }
        DialogHelper.closeMessage();
        switch (channel) {
            case "addSignature":
                JSONObject response = (JSONObject) result.getModel();
                try {
                    int returnCode = response.getInt("returnCode");
                    if (200 == returnCode) {
                        // A 200 reuses the cancel handler, which just finishes the activity.
                        onCancelClick();
                    } else {
                        DialogHelper.showToast(this, R.string.error_connection, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            break;
        }
    }

    public String getSignature() {
        Canvas canvas;
        // The view must already be laid out, because Bitmap.createBitmap rejects a zero width or
        // height. At 4 bytes per pixel, a 1000 by 500 view needs 2,000,000 bytes before
        // compression.
        Bitmap bmp = Bitmap.createBitmap(viewSignature.getWidth(), viewSignature.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bmp);
        viewSignature.layout(viewSignature.getLeft(), viewSignature.getTop(), viewSignature.getRight(), viewSignature.getBottom());
        viewSignature.draw(canvas);

        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, blob);
        byte[] bitmapData = blob.toByteArray();

        saveToCache(bitmapData);

        return Base64Codec.encodeBytes(bitmapData);
    }

    private void saveToCache(byte[] bytes) {
        // Overwrites any earlier file for this booking, so onCreate later shows the latest
        // drawing.
        File file = new File(getCacheDir(), bookId);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public byte[] readBytesFromFile(String nameFile) throws IOException {
        File file = new File(getCacheDir(), nameFile);
        InputStream is = new FileInputStream(file);
        long length = file.length();
        // The byte array is indexed by int, so a length past Integer.MAX_VALUE cannot be held.
        if (length > Integer.MAX_VALUE) {
            // File is too large
            throw new IOException("Could not completely read file " + file.getName() +
                    " as it is too long (" + length + " bytes, max supported " + Integer.MAX_VALUE + ")");
        }

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int) length];
        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        // read may return fewer bytes than asked. For example, if a 5000-byte file gives 4096
        // first, the next call asks for the remaining 904. A return of -1 at end of file ends the
        // loop early, and an empty file skips the loop and yields an empty array.
        while (offset < bytes.length
                && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }
        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }
        // Close the input stream and return bytes
        is.close();
        return bytes;
    }

}
