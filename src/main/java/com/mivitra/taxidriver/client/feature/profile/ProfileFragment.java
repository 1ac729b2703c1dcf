/*
 * Shows the driver's profile from LocalDataStore and DeviceDb, sends taps to the shift, password,
 * plate and navigator screens, and keeps the plate and navigation labels current through bus
 * events. Changing the avatar is a chain of callbacks: the driver picks camera or gallery, missing
 * permissions are requested and the pick is retried once they are granted, the image goes to
 * CropActivity, and the cropped bitmap is sent as base64 PNG in an "editProfile" socket request.
 * captureUri, avatarBitmap, pendingPermissions and pendingRequestCode carry state between those
 * asynchronous steps.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.client.core.control.RoundedImageView;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AvatarResponse;
import unnamed.Base64Codec;
import unnamed.BaseFragment;
import unnamed.CurrencyNumberUtils;
import unnamed.DeviceDb;
import unnamed.DialogHelper;
import unnamed.DriverStatus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import unnamed.LocalDataStore;
import unnamed.LocationUtils;
import unnamed.NavigationModeEvent;
import unnamed.RequestJsonBuilder;
import unnamed.RequestResult;
import unnamed.SocketRequest;
import unnamed.UserInfo;
import unnamed.Vehicle;
import unnamed.VehicleInfo;

public class ProfileFragment extends BaseFragment {

  @BindView(R.id.imvAvatarEditProfile)
  RoundedImageView imgAvatar;
  @BindView(R.id.tvFirstNameProfile)
  TextView tvFirstName;
  @BindView(R.id.tvLastNameProfile)
  TextView tvLastName;
  @BindView(R.id.tvPhoneProfile)
  TextView tvPhone;
  @BindView(R.id.tvNationalIC)
  TextView tvNationalID;
  @BindView(R.id.tvEmailProfile)
  TextView tvEmailProfile;
  @BindView(R.id.tvTaxiIDProfile)
  TextView tvPlateNumber;
  @BindView(R.id.tvCarNumber)
  TextView tvCarNumber;
  @BindView(R.id.tvCarType)
  TextView tvCarType;
  @BindView(R.id.tvStars)
  TextView tvStars;
  @BindView(R.id.tvLikePF)
  TextView tvLikePF;
  @BindView(R.id.tvDisLikePF)
  TextView tvDislike;
  @BindView(R.id.tvShiftProfile)
  TextView tvShift;
  @BindView(R.id.imvMedal)
  ImageView imvMedal;
  @BindView(R.id.prgAvatar)
  View prgAvatar;
  @BindView(R.id.tvInAppNavigation)
  TextView tvInAppNavigation;
  @BindView(R.id.llButtonChangePass)
  LinearLayout llButtonChangePass;
  @BindView(R.id.llThumbLike)
  LinearLayout llThumbLike;
  @BindView(R.id.btnChangePass)
  Button btnChangePass;

  /**
   * Set just before the camera starts and read back in onActivityResult, because the camera writes
   * its image to this location.
   */
  private Uri captureUri;
  /**
   * Decoded from the crop result and kept until the upload reply, when it is shown in imgAvatar.
   */
  private Bitmap avatarBitmap;
  /**
   * Rebuilt on every launchImagePicker call and compared against the grant results in
   * onRequestPermissionsResult.
   */
  private ArrayList<String> pendingPermissions;
  /**
   * Request codes 0, 1 and 2 tell camera, crop and gallery results apart in onActivityResult; 102
   * marks the permission request.
   */
  private final int requestCapture = 0x0;
  private final int requestCrop = 0x01;
  private final int requestPick = 0x02;
  private final int requestPermission = 102;

  /**
   * -1 means no pick is waiting; it holds the camera or pick code while permissions are requested
   * and is reset before the retry.
   */
  private int pendingRequestCode = -1;

  public ProfileFragment() {
  }

  @Override
  public int getLayoutResId() {
    return R.layout.profile_activity;
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    populateProfile();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

  }

  private void populateProfile() {
    setTitleRes(R.string.menuProfile);
    // Any exception thrown while reading stored data stops the remaining fields from being filled
    // and is only printed.
    try {
      FragmentActivity activity = getActivity();

      LocalDataStore mLocalDataStore = LocalDataStore.getInstance(activity);
      UserInfo userInfo = mLocalDataStore.getUserInfo();
      DriverStatus operation = mLocalDataStore.getOperation();

      tvFirstName.setText(userInfo.getFirstName());
      tvLastName.setText(userInfo.getLastName());
      tvPhone.setText(userInfo.getPhoneFormat().getFull());
      updateNavigationMode(LocalDataStore.getInstance(activity).getNavigationMode());

      String drvId = userInfo.getDriverInfo().getDrvId();
      // The national ID is only written when drvId is non-empty; otherwise the layout's default
      // text stays.
      if (!TextUtils.isEmpty(drvId)) {
        tvNationalID.setText(userInfo.getDriverInfo().getDrvId());
      }
      tvEmailProfile.setText(userInfo.getEmail());

      // Two rating modes: like and dislike counts, or a star average.
      if (!mLocalDataStore.isStarRating()) {
        llThumbLike.setVisibility(View.VISIBLE);
        tvStars.setVisibility(View.GONE);
        tvLikePF.setText(String.valueOf(operation.getLiked()));
        tvDislike.setText(String.valueOf(operation.getDisLiked()));
      } else {
        llThumbLike.setVisibility(View.GONE);
        tvStars.setVisibility(View.VISIBLE);
        // The average is stars divided by times, rounded to one decimal; for example 47 stars over
        // 10 ratings shows 4.7. A missing rating or zero stars leaves the text blank.
        if (operation.getRating() != null && operation.getRating().getStars() > 0) {
          double rating = (double) operation.getRating().getStars() / (double) operation.getRating().getTimes();
          tvStars.setText(String.valueOf(CurrencyNumberUtils.round(rating, 1)));
        } else {
          tvStars.setText("");
        }
      }

      // Medal tiers by like count: under 300 hidden, 300–799 bronze, 800–1599 silver, 1600–3199
      // gold, 3200 and up platinum; 1000 likes gives silver. This runs in both rating modes.
      if (operation.getLiked() < 300) {
        imvMedal.setVisibility(View.GONE);
      } else if (operation.getLiked() < 800) {
        imvMedal.setBackgroundResource(R.drawable.medal_bronze);
      } else if (operation.getLiked() < 1600) {
        imvMedal.setBackgroundResource(R.drawable.medal_silver);
      } else if (operation.getLiked() < 3200) {
        imvMedal.setBackgroundResource(R.drawable.medal_gold);
      } else {
        imvMedal.setBackgroundResource(R.drawable.medal_platinum);
      }

      if (!TextUtils.isEmpty(userInfo.getAvatar())) {
        prgAvatar.setVisibility(View.VISIBLE);
        // The full URL is the DeviceDb image base URL followed by the stored avatar path; the
        // spinner stays visible until the load either fails or succeeds.
        String imageUrl = DeviceDb.getInstance(activity).getImageUrl() + userInfo.getAvatar();
        Glide.with(this)
                .load(imageUrl)
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                  @Override
                  public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    prgAvatar.setVisibility(View.GONE);
                    return false;
                  }

                  @Override
                  public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    prgAvatar.setVisibility(View.GONE);
                    return false;
                  }
                })
                .into(imgAvatar);
      } else {
        prgAvatar.setVisibility(View.GONE);
      }

      tvShift.setText(mLocalDataStore.getShift().getName());
      VehicleInfo vehicle = mLocalDataStore.getVehicle();
      tvCarType.setText(vehicle.getType());
      tvPlateNumber.setText(vehicle.getPlateNumber());
      // The change-password row is only made visible here, never hidden, so otherwise the layout's
      // own visibility applies.
      if (DeviceDb.getInstance(activity).isPasswordRequire()) {
        llButtonChangePass.setVisibility(View.VISIBLE);
      }

      tvCarNumber.setText(vehicle.getVhcId());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @OnClick(R.id.tvShiftProfile)
  void onShiftClick() {
    launchActivity(ShiftActivity.class);
  }

  @OnClick(R.id.btnChangePass)
  void onChangePassClick() {
    launchActivity(ChangePasswordActivity.class);
  }

  @OnClick(R.id.tvTaxiIDProfile)
  void onPlateClick() {
    FragmentActivity activity = getActivity();

    LocalDataStore mLocalDataStore = LocalDataStore.getInstance(activity);

    // Taps do nothing when the plate is not clickable; with a non-empty booking a have_job toast
    // is shown instead. The code 2 makes PlateNumberActivity simply close after booking in.
    if (!mLocalDataStore.getPlateNumberClickable()) {
      return;
    }

    if (mLocalDataStore.getBook().isEmpty()) {
      Intent intent = PlateNumberActivity.getIntent(activity, 2);
      startActivity(intent);
    } else {
      DialogHelper.showToast(activity, R.string.have_job, false);
    }
  }

  @OnClick(R.id.tvInAppNavigation)
  void onSettingNavigatorClick() {
    launchActivity(SettingNavigatorActivity.class);
  }

  /**
   * Receives the Vehicle that PlateNumberActivity posts after a successful setVehicle and
   * refreshes the three vehicle fields.
   */
  @Subscribe
  public void onPlateNumberResult(Vehicle vehicle) {
    tvPlateNumber.setText(vehicle.getPlateNumber());
    tvCarType.setText(vehicle.getType().getName());
    tvCarNumber.setText(vehicle.getVhcId());
  }

  @Subscribe
  public void onSettingNavigator(NavigationModeEvent event) {
    updateNavigationMode(event.getMode());
  }

  private void updateNavigationMode(int mode) {
    // Mode 0 shows manual; every other value shows auto.
    if (mode == 0) {
      tvInAppNavigation.setText(getText(R.string.manual));
    } else {
      tvInAppNavigation.setText(getText(R.string.auto));
    }
  }

//====================================
//
//			ACTION
//
//====================================

  @OnClick({R.id.tvEditAvatar, R.id.editAvatar})
  void onEditAvatarClick() {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }

    LocalDataStore mLocalDataStore = LocalDataStore.getInstance(activity);
    // The source dialog is only offered when avatar editing is allowed; its items come from the
    // edit_avatar array.
    if (mLocalDataStore.getAvatarEditable()){
      AlertDialog.Builder builder = DialogHelper.getBuilder(activity);

      builder.setItems(R.array.edit_avatar, this::onAvatarSourceChosen)
              .setPositiveButton(R.string.cancel, ProfileFragment::cancelDialog);
      builder.create().show();
    }
  }

  private void onAvatarSourceChosen(DialogInterface dialog, int which) {
    // Item 0 opens the camera; any other item opens the gallery picker.
    launchImagePicker(which == 0 ? requestCapture : requestPick);
  }

  private static void cancelDialog(DialogInterface dialog, int id) {
    dialog.cancel();
  }

  private void launchImagePicker(int code) {
    // The list is reset on each call so that permissions from an earlier attempt do not carry
    // over.
    pendingPermissions = new ArrayList<>();

    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }

    // Camera and storage permissions are both checked whichever source was chosen.
    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      pendingPermissions.add(Manifest.permission.CAMERA);
    }

    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // When anything is missing, the permissions are requested and the chosen code is saved; the
    // flow resumes in onRequestPermissionsResult.
    if (!pendingPermissions.isEmpty()) {
      String[] array = pendingPermissions.toArray(new String[pendingPermissions.size()]);
      requestPermissions(array, requestPermission);
      pendingRequestCode = code;
      return;
    }

    Intent imagePickerIntent = new Intent();

    switch (code) {
      case requestCapture:
        try {
          captureUri = CropActivity.createNewEmptyFile(activity);
        } catch (Throwable ex) {
          ex.printStackTrace();
          captureUri = null;
          return;
        }
        imagePickerIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image to captureUri, so onActivityResult
        // reads that Uri rather than the returned intent.
        imagePickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        break;

      case requestPick:
        imagePickerIntent.setType("image/*");
        imagePickerIntent.setAction(Intent.ACTION_PICK);
        // The pick intent is wrapped in a chooser titled "Select Picture".
        imagePickerIntent = Intent.createChooser(imagePickerIntent, "Select Picture");
        break;

      default:
        break;
    }

    // The code passed here comes back as requestCode in onActivityResult.
    startActivityForResult(imagePickerIntent, code);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if (requestCode == requestPermission) {
      // The picker is relaunched only when LocationUtils.isPermissionGranted accepts the results
      // against the pending list; the saved code is cleared before the retry.
      if (LocationUtils.isPermissionGranted(permissions, grantResults, pendingPermissions.toArray(new String[pendingPermissions.size()]))) {
        int code = pendingRequestCode;
        pendingRequestCode = -1;
        launchImagePicker(code);
      }
    } else {
      // Other request codes go to the superclass.
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Cancelled or failed results are ignored for every request code.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case requestCapture:
          if (captureUri != null) {
            // The image comes from the saved captureUri, because the camera wrote it there.
            cropCapturedImage(captureUri);
          }
          break;
        case requestPick:
          //Get the uri of the picked avatar
          if (data != null && data.getData() != null) {
            // Both branches send the picked image's Uri to the crop screen.
            if (data.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {
              cropCapturedImage(Uri.parse(data.getData().toString()));
            } else {
              cropCapturedImage(data.getData());
            }
          }
          break;
        case requestCrop:
          if (data != null && data.hasExtra("data")) {
            // The crop screen returns a Uri in the "data" extra, which is decoded through the
            // content resolver into avatarBitmap.
            Uri thePic = data.getParcelableExtra("data");

            try {
              FragmentActivity activity = getActivity();
              avatarBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), thePic);
            } catch (IOException e) {
              e.printStackTrace();
              avatarBitmap = null;
            }
            if (avatarBitmap != null) {
              ByteArrayOutputStream stream = new ByteArrayOutputStream();
              // PNG is lossless, so the quality value of 100 has no effect on the output.
              avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

              String base64Image = Base64Codec.encodeBytes(stream.toByteArray());

              //Upload the avatar
              DialogHelper.showProgress(getActivity());

              JSONObject parameter = RequestJsonBuilder.getJSONUpdatePassengerInfo(base64Image);

              // The base64 image travels in the RequestJsonBuilder.getJSONUpdatePassengerInfo
              // parameter; its reply is handled under "editProfile".
              sendRequest(new SocketRequest(parameter, "editProfile", this));
            }
          }
          break;
      }
    }
  }

  @Override
  public void onSocketResponse(String flag, RequestResult result) {
    if (!result.isSuccess()) {
      return;
    }

    switch (flag) {
      case "editProfile":
        // The upload progress dialog is closed before the reply is checked.
        DialogHelper.closeMessage();
        handleAvatarUpdate(result.getModel());
        break;

      default:
        break;
    }
  }

  private void handleAvatarUpdate(Object responseData) {
    AvatarResponse response = AvatarResponse.get(responseData);
    // Only return code 200 counts as success; anything else shows a toast and keeps the old
    // avatar.
    if (response.getReturnCode() != 200) {
      DialogHelper.showToast(getActivity(), R.string.update_profile_fail, false);
    } else {
      // The local bitmap is shown right away, and the server's avatar path is stored for later
      // loads.
      imgAvatar.setImageBitmap(avatarBitmap);
      String avatar = response.getAvatar();
      FragmentActivity activity = getActivity();
      LocalDataStore.getInstance(activity).updateAvatar(avatar);
    }
  }

  public void cropCapturedImage(Uri imageUri) {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }

    try {
      // The crop result comes back under requestCrop; any exception while starting the crop screen
      // is only printed.
      Intent cropIntent = CropActivity.callingIntent(activity, imageUri);
      startActivityForResult(cropIntent, requestCrop);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
