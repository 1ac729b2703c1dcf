/*
 * Lets the user crop an image given by Uri and returns the cropped result. Callers start it with
 * the intent from callingIntent, and onCreate loads that Uri into the crop view and registers its
 * listeners. The Done item saves a PNG to a new cache file, and the save listener returns that Uri
 * under "data" with RESULT_OK. An error finishes the screen without setting a result.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.mivitra.yepdrive.driver.R;
import com.steelkiwi.cropiwa.CropIwaView;

import java.io.File;

import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

public class CropActivity extends AppCompatActivity {

  /**
   * Used only as the extra key shared by callingIntent and onCreate.
   */
  private static final String EXTRA_CROP_FILE="https://media.example/crop/source.jpg";

  public static Intent callingIntent(Context context, Uri cropFile) {
    Intent intent = new Intent(context, CropActivity.class);
    intent.putExtra(EXTRA_CROP_FILE, cropFile);

    return intent;
  }

  /**
   * Only builds a Uri for a name made from the current milliseconds, such as 12345.png in the
   * external cache dir; the file itself is not created here. From Android N on, a FileProvider
   * content Uri is used because file Uris passed outside the app are rejected there; earlier
   * versions use a plain file Uri.
   */
  public static Uri createNewEmptyFile(Context context) {
    Uri uri;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      File file = new File(context.getApplicationContext().getExternalCacheDir(), System.currentTimeMillis() + ".png");
      uri = FileProvider.getUriForFile(context, "com.mivitra.yepdrive.driver.provider", file);
    } else {
      File file = new File(context.getApplicationContext().getExternalCacheDir(), System.currentTimeMillis() + ".png");
      uri = Uri.fromFile(file);
    }
    return uri;
  }

  private CropIwaView cropView;


  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.crop_activity);
    
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.crop);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    Uri source = getIntent().getParcelableExtra(EXTRA_CROP_FILE);
    cropView = (CropIwaView) findViewById(R.id.crop_view);
    cropView.setImageUri(source);
    // When the crop has been saved, the listener receives the output Uri, which returnCroppedUri
    // hands back to the caller.
    cropView.setCropSaveCompleteListener(this::returnCroppedUri);
    cropView.setErrorListener(this::handleError);
  }

  private void returnCroppedUri(Uri uri) {
    Intent result = new Intent();
    result.putExtra("data", uri);
    setResult(RESULT_OK, result);
    finish();
  }


  private void handleError(Throwable e) {
    finish();
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.action_done, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.actionDone:
        try {
          Uri uri = createNewEmptyFile(this);
          CropIwaSaveConfig.Builder config =
              new CropIwaSaveConfig.Builder(uri)
                  .setCompressFormat(Bitmap.CompressFormat.PNG)
                  .setSize(70, 70)
                  .setQuality(100);
          cropView.crop(config.build());
        }
        catch (Throwable e) {
          handleError(e);
        }
        return true;

      default:
        // The home arrow enabled in onCreate falls through to the superclass here.
        return super.onOptionsItemSelected(item);
    }
  }
}
