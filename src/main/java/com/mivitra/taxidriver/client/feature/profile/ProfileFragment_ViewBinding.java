/*
 * Looks up the profile screen's widgets under a root view supplied by the caller, stores them in
 * the fragment's fields and wires six clickable views to the fragment's handlers; unbind undoes
 * all of it. The constructor runs once on the UI thread, and the fragment must keep the returned
 * Unbinder, because unbind needs the same instance: it reads target and the six saved views that
 * nothing else holds. Calls must go construct, then unbind at most once, since a second unbind
 * throws. Every lookup is required, so a layout missing any listed id fails at construction rather
 * than later with a null field.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.client.core.control.RoundedImageView;
import com.mivitra.yepdrive.driver.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled as the first step of unbind; its being null is how a
   * repeated unbind is detected.
   */
  private ProfileFragment target;

  /**
   * Kept only so unbind can detach the click listeners; shift, plate, navigator and rvImage have
   * no fragment field at all, so these references are the only way back to them.
   */
  private View avatarEditView;
  private View changePassView;
  private View shiftView;
  private View plateView;
  private View navigatorView;
  private View rvImageView;

  @UiThread
  public ProfileFragment_ViewBinding(final ProfileFragment fragment, View source) {
    target = fragment;

    View view;
    // The description string appears in the exception message if the id is missing; castView then
    // checks that the same view is a RoundedImageView, so a type mismatch in the layout also fails
    // here.
    view = Utils.findRequiredView(source, R.id.imvAvatarEditProfile, "field 'imgAvatar' and method 'onEditAvatarClick'");
    fragment.imgAvatar = Utils.castView(view, R.id.imvAvatarEditProfile, "field 'imgAvatar'", RoundedImageView.class);
    avatarEditView = view;
    // The debouncing listener drops clicks arriving in quick succession, so a double tap reaches
    // onEditAvatarClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onEditAvatarClick();
      }
    });

    // Bound as a plain View with no type check, unlike its neighbours, which go through
    // findRequiredViewAsType.
    fragment.prgAvatar = Utils.findRequiredView(source, R.id.prgAvatar, "field 'prgAvatar'");
    fragment.imvMedal = Utils.findRequiredViewAsType(source, R.id.imvMedal, "field 'imvMedal'", ImageView.class);
    fragment.tvLikePF = Utils.findRequiredViewAsType(source, R.id.tvLikePF, "field 'tvLikePF'", TextView.class);
    fragment.tvDislike = Utils.findRequiredViewAsType(source, R.id.tvDisLikePF, "field 'tvDislike'", TextView.class);
    fragment.tvFirstName = Utils.findRequiredViewAsType(source, R.id.tvFirstNameProfile, "field 'tvFirstName'", TextView.class);
    fragment.tvLastName = Utils.findRequiredViewAsType(source, R.id.tvLastNameProfile, "field 'tvLastName'", TextView.class);
    fragment.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhoneProfile, "field 'tvPhone'", TextView.class);
    fragment.tvShift = Utils.findRequiredViewAsType(source, R.id.tvShiftProfile, "field 'tvShift'", TextView.class);
    fragment.tvCarType = Utils.findRequiredViewAsType(source, R.id.tvCarType, "field 'tvCarType'", TextView.class);
    fragment.tvPlateNumber = Utils.findRequiredViewAsType(source, R.id.tvTaxiIDProfile, "field 'tvPlateNumber'", TextView.class);
    fragment.tvEmailProfile = Utils.findRequiredViewAsType(source, R.id.tvEmailProfile, "field 'tvEmailProfile'", TextView.class);

    view = Utils.findRequiredView(source, R.id.btnChangePass, "field 'btnChangePass' and method 'onChangePassClick'");
    fragment.btnChangePass = Utils.castView(view, R.id.btnChangePass, "field 'btnChangePass'", Button.class);
    changePassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onChangePassClick();
      }
    });

    fragment.llButtonChangePass = Utils.findRequiredViewAsType(source, R.id.llButtonChangePass, "field 'llButtonChangePass'", LinearLayout.class);
    fragment.tvCarNumber = Utils.findRequiredViewAsType(source, R.id.tvCarNumber, "field 'tvCarNumber'", TextView.class);
    fragment.tvNationalID = Utils.findRequiredViewAsType(source, R.id.tvNationalIC, "field 'tvNationalID'", TextView.class);
    fragment.llThumbLike = Utils.findRequiredViewAsType(source, R.id.llThumbLike, "field 'llThumbLike'", LinearLayout.class);
    fragment.tvStars = Utils.findRequiredViewAsType(source, R.id.tvStars, "field 'tvStars'", TextView.class);
    fragment.tvInAppNavigation = Utils.findRequiredViewAsType(source, R.id.tvInAppNavigation, "field 'tvInAppNavigation'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llShiftProfile, "method 'onShiftClick'");
    shiftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onShiftClick();
      }
    });

    view = Utils.findRequiredView(source, R.id.tbPlateNumber, "method 'onPlateClick'");
    plateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onPlateClick();
      }
    });

    view = Utils.findRequiredView(source, R.id.llInAppNavigation, "method 'onSettingNavigatorClick'");
    navigatorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onSettingNavigatorClick();
      }
    });

    // A second view leading to onEditAvatarClick, so tapping either the avatar image or this view
    // starts the same edit flow.
    view = Utils.findRequiredView(source, R.id.rvImage, "method 'onEditAvatarClick'");
    rvImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onEditAvatarClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileFragment target = this.target;
    // Guards against a double unbind, which would otherwise dereference the saved views that the
    // first call already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgAvatar = null;
    target.prgAvatar = null;
    target.imvMedal = null;
    target.tvLikePF = null;
    target.tvDislike = null;
    target.tvFirstName = null;
    target.tvLastName = null;
    target.tvPhone = null;
    target.tvShift = null;
    target.tvCarType = null;
    target.tvPlateNumber = null;
    target.tvEmailProfile = null;
    target.btnChangePass = null;
    target.llButtonChangePass = null;
    target.tvCarNumber = null;
    target.tvNationalID = null;
    target.llThumbLike = null;
    target.tvStars = null;
    target.tvInAppNavigation = null;

    // Removing the listeners drops the anonymous classes, each of which captures the fragment, so
    // the views no longer keep the fragment reachable after unbind.
    avatarEditView.setOnClickListener(null);
    avatarEditView = null;
    changePassView.setOnClickListener(null);
    changePassView = null;
    shiftView.setOnClickListener(null);
    shiftView = null;
    plateView.setOnClickListener(null);
    plateView = null;
    navigatorView.setOnClickListener(null);
    navigatorView = null;
    rvImageView.setOnClickListener(null);
    rvImageView = null;
  }
}
