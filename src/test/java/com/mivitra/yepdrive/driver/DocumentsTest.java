/*
 * Opens the documents item from the drawer and waits for two listed documents. It opens the first
 * as an image, returns to the main screen, and opens the second as a PDF whose viewer URL the web
 * view loads.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivitra.taxidriver.client.feature.documents.DocumentDetailActivity;

import org.junit.Test;

/** The driver's documents are listed; an image opens from the image URL, a PDF in the document viewer. */
public class DocumentsTest extends DrawerHostTest {

    @Test
    public void documentsListAndOpenAsImageOrPdf() throws Exception {
        ListView list = open(10).getView().findViewById(R.id.lvDocs);
        assertTrue(host.runUntil(() -> list.getCount() == 2, 10000));

        // performItemClick with a null view still runs the list's item click listener for position
        // 0.
        list.performItemClick(null, 0, 0);
        // The progress view turning GONE marks the image load as finished, so the drawable check
        // comes after it.
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof DocumentDetailActivity
                && host.frontActivity().findViewById(R.id.prgLoad).getVisibility() == View.GONE, 10000));
        assertEquals("Driving licence", host.frontActivity().getTitle().toString());
        assertNotNull(((ImageView) host.frontActivity().findViewById(R.id.imvDocs)).getDrawable());
        host.frontActivity().finish();
        host.runUntil(() -> host.frontActivity() == main, 10000);

        list.performItemClick(null, 1, 1);
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof DocumentDetailActivity, 10000));
        WebView viewer = host.frontActivity().findViewById(R.id.wvDocs);
        // The PDF goes through the Google Docs viewer, with the file's server URL percent-encoded
        // by Uri.encode as the url parameter.
        assertEquals("https://docs.google.com/gview?embedded=true&url="
                + Uri.encode(server.getHttpUrl() + "/files/documents/insurance.pdf"), shadowOf(viewer).getLastLoadedUrl());
    }
}
