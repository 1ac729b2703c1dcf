/*
 * Shows a single document passed in the launching intent, either as a bitmap loaded into an image
 * view or as a page in a web view, chosen by the documentType extra. The full address is built
 * from the image base URL in DeviceDb plus the document's relative URL. A progress view stays
 * visible until the image load finishes or fails.
 */
package com.mivitra.taxidriver.client.feature.documents;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.mivitra.yepdrive.driver.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import unnamed.BaseDriverActivity;
import unnamed.DeviceDb;
import unnamed.Document;
import unnamed.RequestResult;

/**
 * Responsible for:
 * - Getting user document and render to view
 */
public class DocumentDetailActivity extends BaseDriverActivity{

    @BindView(R.id.imvDocs)
    ImageView imvDos;
    @BindView(R.id.prgLoad)
    View prgLoad;
    @BindView(R.id.wvDocs)
    WebView wvDocs;
    @BindView(R.id.rlImage)
    RelativeLayout rlImage;

    Document document;
    String documentType, documentUrl;

    @Override
    public int getLayoutResId() {
        return R.layout.document_detail_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras set by DocumentFragment.openDocument; without a document, the title is left as it
        // is and documentUrl stays null.
        document = (Document) getIntent().getSerializableExtra("document");
        documentType = getIntent().getStringExtra("documentType");
        if (document != null) {
            setTitle(document.getDocumentName());
            documentUrl = DeviceDb.getInstance(this).getImageUrl() + document.getDocumentUrl();
        }
        // Only the types image and document show content; for any other type neither branch runs
        // and nothing is made visible here.
        if (documentType.equals("image")) {
            rlImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(documentUrl)
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        // The progress view is hidden on failure as well as on success, so a
                        // failed load also stops the indicator.
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            prgLoad.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            prgLoad.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imvDos);
        }
        else if (documentType.equals("document")) {
            // Certificate errors keep the default WebViewClient handling and only log the primary
            // error code in addition.
            wvDocs.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    Log.d("ssl error", "" + error.getPrimaryError());
                }
            });
            wvDocs.getSettings().setJavaScriptEnabled(true);
            // The document address is URL-encoded and passed as a query parameter to an external
            // viewer page, which renders the file inside the web view; JavaScript is enabled for
            // that page.
            wvDocs.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(documentUrl));
            wvDocs.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sets the exit animation before the base class handles the item.
        overridePendingTransition(R.anim.from_right_to_left, 0);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSocketResponse(String method, RequestResult message) {

    }
}
