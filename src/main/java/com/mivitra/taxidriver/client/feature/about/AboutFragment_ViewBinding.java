/*
 * Connects AboutFragment's annotated fields and click handlers to views in the inflated layout.
 * The constructor looks up each id in source, checks its type and assigns it to the fragment
 * field. It also attaches debounced click listeners to the email and phone support views. unbind
 * reverses this, nulling the fields and detaching both listeners. A view that is missing or of the
 * wrong type makes the constructor throw, and unbind works only once.
 */
package com.mivitra.taxidriver.client.feature.about;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.client.core.utils.JustifiedTextView;
import com.mivitra.yepdrive.driver.R;

public class AboutFragment_ViewBinding implements Unbinder {
	private AboutFragment target;
	/**
	 * Holds the email support view so that unbind can detach its listener.
	 */
	private View view2131296928;
	/**
	 * Holds the phone support view so that unbind can detach its listener.
	 */
	private View view2131297005;

	@UiThread
	public AboutFragment_ViewBinding(final AboutFragment target, View source) {
		this.target = target;

		View view;
		// Throws with the quoted field description if the id is absent from source or the view is
		// not of the given class.
		target.mAppVersion = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'mAppVersion'", TextView.class);
		target.tvIfYou = Utils.findRequiredViewAsType(source, R.id.tvIfYou, "field 'tvIfYou'", TextView.class);
		// The email view is both a field and a click target, so it is found once, then cast for
		// the field.
		view = Utils.findRequiredView(source, R.id.tvEmailSupport, "field 'tvEmailSupport' and method 'onEmailSupportClick'");
		target.tvEmailSupport = Utils.castView(view, R.id.tvEmailSupport, "field 'tvEmailSupport'", TextView.class);
		view2131296928 = view;
		// The debouncing listener ignores further clicks until the main thread has handled the
		// first one, so a double tap opens one chooser.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onEmailSupportClick();
			}
		});
		target.txtTermsOfUse = Utils.findRequiredViewAsType(source, R.id.txtTermsOfUsea, "field 'txtTermsOfUse'", TextView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.firstText, "field 'textView'", JustifiedTextView.class);

    target.txtWebsite = Utils.findRequiredViewAsType(source, R.id.txtWebsite, "field 'txtWebsite'", TextView.class);
    target.wvAbout = Utils.findRequiredViewAsType(source, R.id.wvAbout, "field 'wvAbout'", WebView.class);
    target.rlOldFlow = Utils.findRequiredViewAsType(source, R.id.rlOldFlow, "field 'rlOldFlow'", RelativeLayout.class);
    target.llContainPhone = Utils.findRequiredViewAsType(source, R.id.llContainPhone, "field 'llContainPhone'", LinearLayout.class);
    // The phone support view is only a click target, so no fragment field is assigned for it.
    view = Utils.findRequiredView(source, R.id.tvPhoneSupport, "method 'onPhoneSupportClick'");
    view2131297005 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPhoneSupportClick();
      }
    });
	}

	@Override
	@CallSuper
  public void unbind() {
		AboutFragment target = this.target;
		// target is cleared first, so a second unbind throws instead of touching released views.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mAppVersion = null;
		target.tvIfYou = null;
		target.tvEmailSupport = null;
		target.txtTermsOfUse = null;
    target.textView = null;
    target.txtWebsite = null;
    target.wvAbout = null;
    target.rlOldFlow = null;
    target.llContainPhone= null;

		view2131296928.setOnClickListener(null);
		view2131296928 = null;
    view2131297005.setOnClickListener(null);
    view2131297005 = null;
	}
}
