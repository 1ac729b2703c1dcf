/*
 * Fills the about screen once its view exists. If stored about settings mark the driver content as
 * non-default, a web view loads that page from the device's image URL base plus a relative path.
 * It shows a progress dialog until the page finishes and hides the older layout; the rest of the
 * screen is filled either way. Taps on the email text, the phone text or the terms and privacy
 * spans built by applyLinkText start a mail chooser, a phone call or TermOfUseActivity. A missing
 * call permission is requested with code 1, and onRequestPermissionsResult retries the call once
 * it is granted.
 */
package com.mivitra.taxidriver.client.feature.about;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.client.core.utils.JustifiedTextView;
import com.mivitra.yepdrive.driver.R;

import unnamed.BaseFragment;
import unnamed.DialogHelper;
import unnamed.LocalDataStore;
import unnamed.RequestResult;
import unnamed.DeviceDb;
import unnamed.AppConfig;

public class AboutFragment extends BaseFragment {

	/**
	 * Set from link_color in onViewCreated and passed as decimal text into the email support
	 * string.
	 */
	int linkColor;
  private final int mode = 1;

	@BindView(R.id.app_version) TextView mAppVersion;
	@BindView(R.id.tvIfYou) TextView tvIfYou;
	@BindView(R.id.tvEmailSupport) TextView tvEmailSupport;
	@BindView(R.id.txtTermsOfUsea) TextView txtTermsOfUse;

  @BindView(R.id.firstText) JustifiedTextView textView;
  @BindView(R.id.txtWebsite) TextView txtWebsite;
  @BindView(R.id.wvAbout) WebView wvAbout;
  @BindView(R.id.llContainPhone) LinearLayout llContainPhone;
  @BindView(R.id.rlOldFlow) RelativeLayout rlOldFlow;

	/**
	 * Derived from email_support_santa in onViewCreated; when empty, tvIfYou is hidden, and it is
	 * the sole recipient in the email chooser.
	 */
	String supportEmail;

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setTitleRes(R.string.about);
    FragmentActivity activity = getActivity();
    LocalDataStore localDataStore = LocalDataStore.getInstance(activity);
    AppConfig.AboutInfo aboutInfo = localDataStore.getAboutSetting();
    // The web view path needs both a stored AboutInfo and non-default driver content; otherwise
    // the layout's own visibility stays in place.
    if (aboutInfo != null && !aboutInfo.getDrvApp().isDefaultContent()) {
      wvAbout.setVisibility(View.VISIBLE);
      rlOldFlow.setVisibility(View.GONE);
      wvAbout.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
          DialogHelper.closeMessage();
        }
      });
      // Shown before loadUrl so that onPageFinished has a dialog to close.
      DialogHelper.showProgress(getActivity());
      final WebSettings webSettings = wvAbout.getSettings();
      webSettings.setJavaScriptEnabled(true);
      String urlLoad = DeviceDb.getInstance(activity).getImageUrl() + aboutInfo.getDrvApp().getUrl();
      wvAbout.loadUrl(urlLoad);
    }
		// Keeps the raw template minus its first 21 and last 15 characters; a template shorter
		// than 36 characters makes substring throw StringIndexOutOfBoundsException.
		supportEmail = getString(R.string.email_support_santa).substring(21, getString(R.string.email_support_santa).length() - 15);
		String mVersion = getString(R.string.app_version) +
			" " + "4.6.2801" + " (R" + "11015" + ")";
		mAppVersion.setText(mVersion);
		linkColor = getColor(R.color.link_color);
		// String.valueOf gives the signed decimal form of the colour int, for example -16776961
		// for opaque blue, which is formatted into the template before the HTML is parsed.
		tvEmailSupport.setText(Html.fromHtml(getString(R.string.email_support_santa, String.valueOf(linkColor ))));

    textView.setText(getString(R.string.app_textRule));
      if(!"yepdrivedriver".equalsIgnoreCase("taxigroupdriver") || !"yepdrivedriver".equalsIgnoreCase("taxigroupdrivermobile")){
        txtWebsite.setMovementMethod(LinkMovementMethod.getInstance());
      }
    if(TextUtils.isEmpty(supportEmail)){
      tvIfYou.setVisibility(View.GONE);
    }
    // applyLinkText sets its own LinkMovementMethod, so the terms and privacy spans respond to
    // taps.
    applyLinkText(txtTermsOfUse);
    // This only ever makes the phone row visible; when phone_support is empty, the row keeps the
    // visibility set in the layout.
    if(!TextUtils.isEmpty(getString(R.string.phone_support))){
      llContainPhone.setVisibility(View.VISIBLE);
    }
  }


	@OnClick(R.id.tvPhoneSupport)
  public void onPhoneSupportClick() {
    // Also re-entered from onRequestPermissionsResult once CALL_PHONE is granted.
    String phone = getString(R.string.phone_support);
    if (TextUtils.isEmpty(phone)) return;
    // The URI keeps the space after "tel:"; ACTION_CALL places the call directly instead of
    // opening the dialer.
    String uri = "tel: " + phone ;
    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
    if (ActivityCompat.checkSelfPermission(getActivity(),
        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
      // The fragment's own requestPermissions is used, so the result returns to this fragment with
      // request code 1.
      requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
      return;
    }
    startActivity(intent);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Only code 1 with a granted first result retries the call; every other result goes to the
    // superclass.
    if (requestCode == 1 && permissions.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      onPhoneSupportClick();
    }else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Builds rule1 + terms + and + privacy + rule2, with the terms and privacy parts clickable and
   * the "and" part coloured. With rule1 of 10 characters, terms of 5 and "and" of 3, the terms
   * span covers 10 to 15, the colour span 15 to 18, and privacy starts at 18.
   */
  private void applyLinkText(TextView tv) {
    int trans = Color.WHITE;
    if("yepdrivedriver".equalsIgnoreCase("yugodriver")){
      trans = Color.BLACK;
    }
    SpannableStringBuilder s = new SpannableStringBuilder(getString(R.string.app_textRule1));
    //set Terms & Conditions
    s.append(getString(R.string.term_under));
    s.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View view) {
        openTermsLink();
      }
    }, s.length() - getString(R.string.term_under).length(), s.length(), 0);

    //set text and
    s.append(getString(R.string.and_text));
    // The start is the combined length of rule1 and terms, which is where the just-appended "and"
    // text begins.
    s.setSpan(new ForegroundColorSpan(trans), getString(R.string.term_under).length() + getString(R.string.app_textRule1).length(), s.length(), 0);

    //set Privacy
    s.append(getString(R.string.privacy));
    s.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View view) {
        openPrivacyLink();
      }
    }, s.length() - getString(R.string.privacy).length(), s.length(), 0);

    //set text
    s.append(getString(R.string.app_textRule2));
    // LinkMovementMethod dispatches touches to the ClickableSpans; without it the links would not
    // react.
    tv.setMovementMethod(LinkMovementMethod.getInstance());
    tv.setText(s, TextView.BufferType.SPANNABLE);
  }

  protected void openTermsLink() {
		// An empty link_term resource makes the terms link do nothing.
		if(!TextUtils.isEmpty(getString(R.string.link_term))) {
			Intent intent = new Intent(getActivity(), TermOfUseActivity.class);
			// fromAction 1 makes TermOfUseActivity load the terms; 2 selects the privacy page.
			intent.putExtra("fromAction", 1);
			startActivity(intent);
		}
	}

	protected void openPrivacyLink() {
		if(!TextUtils.isEmpty(getString(R.string.link_privacy))) {
			Intent intent = new Intent(getActivity(), TermOfUseActivity.class);
			intent.putExtra("fromAction", 2);
			startActivity(intent);
		}
	}

	@OnClick(R.id.tvEmailSupport)
	protected void onEmailSupportClick() {
		Intent email = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL takes an array of recipients; the subject and body start empty, and the
		// message/rfc822 type offers email apps in the chooser.
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
		email.putExtra(Intent.EXTRA_SUBJECT, "");
		email.putExtra(Intent.EXTRA_TEXT, "");
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, "Choose an Email client :"));
	}

	@Override public int getLayoutResId() {
		return R.layout.about_activity;
	}

	/**
	 * Socket responses have no effect on this screen.
	 */
	@Override public void onSocketResponse(String method, RequestResult result) {

  }
}
