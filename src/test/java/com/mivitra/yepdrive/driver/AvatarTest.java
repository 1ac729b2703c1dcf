package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.mivitra.taxidriver.client.feature.profile.CropActivity;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The driver picks an image from the gallery, crops it, and it is sent with editProfile; the
 * profile then loads the new avatar from the server's image address.
 */
public class AvatarTest extends DrawerHostTest {

    @Test
    public void pickedAndCroppedImageBecomesTheAvatar() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A 360x240 picture, red on the left half and blue on the right.
        BufferedImage picture = new BufferedImage(360, 240, BufferedImage.TYPE_INT_RGB);
        Graphics paint = picture.getGraphics();
        paint.setColor(Color.RED);
        paint.fillRect(0, 0, 180, 240);
        paint.setColor(Color.BLUE);
        paint.fillRect(180, 0, 180, 240);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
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
        // The upload is the crop: 70x70 of the picture's middle square, red left of its centre and blue right of it.
        BufferedImage avatar = ImageIO.read(new ByteArrayInputStream(server.getStore().getFile(server.getStore().getDriver("drv-1").avatar)));
        assertEquals(70, avatar.getWidth());
        assertEquals(70, avatar.getHeight());
        assertEquals(0xff0000, avatar.getRGB(10, 35) & 0xffffff);
        assertEquals(0x0000ff, avatar.getRGB(60, 35) & 0xffffff);

        open(1);
        ImageView shown = open(0).getView().findViewById(R.id.imvAvatarEditProfile);
        assertTrue(host.runUntil(() -> shown.getDrawable() != null, 10000));
    }
}
