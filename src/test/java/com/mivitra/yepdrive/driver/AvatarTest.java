package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.mivitra.taxidriver.client.feature.profile.CropActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 51: the driver picks an image from the gallery, crops it, and it is sent with editProfile; the
 * profile then loads the new avatar from the server's image address.
 */
public class AvatarTest extends DrawerHostTest {

    @Test
    public void pickedAndCroppedImageBecomesTheAvatar() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(host.app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));

        View profile = open(0).getView();
        assertNull(((ImageView) profile.findViewById(R.id.imvAvatarEditProfile)).getDrawable());
        profile.findViewById(R.id.rvImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        assertTrue(host.runUntil(() -> host.frontActivity() instanceof CropActivity, 10000));
        host.run(1000);
        shadowOf(host.frontActivity()).clickMenuItem(R.id.actionDone);
        assertTrue(host.runUntil(() -> server.getStore().getDriver("drv-1").avatar != null, 10000));
        assertNotNull(javax.imageio.ImageIO.read(new ByteArrayInputStream(server.getStore().getFile(server.getStore().getDriver("drv-1").avatar))));

        open(1);
        ImageView shown = open(0).getView().findViewById(R.id.imvAvatarEditProfile);
        assertTrue(host.runUntil(() -> shown.getDrawable() != null, 10000));
    }
}
