/*
 * Shows the terms or privacy page in a web view, chosen by the fromAction extra that AboutFragment
 * sets. A progress dialog opens before loading and is closed by onPageFinished. Back and every
 * options item finish the activity with the same slide animation.
 */
package com.mivitra.taxidriver.client.feature.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.mivitra.yepdrive.driver.R;

import unnamed.BaseDriverActivity;
import unnamed.DialogHelper;
import unnamed.RequestResult;

public class TermOfUseActivity extends BaseDriverActivity{

	@BindView(R.id.wvTermOfUse) WebView wvTerm;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed before any loadUrl, so the finish callback that closes the progress dialog is
		// received.
		wvTerm.setWebViewClient(new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			DialogHelper.closeMessage();
		}});
		DialogHelper.showProgress(this);
		final WebSettings webSettings = wvTerm.getSettings();
		webSettings.setJavaScriptEnabled(true);
		Intent intent = getIntent();
		if(intent != null){
			// Any value other than 1, including the default 0 when the extra is absent, takes the
			// privacy branch.
			int type = intent.getIntExtra("fromAction",0);
			if(type == 1){
				String uri = "http://docs.google.com/gview?embedded=true&url=";
				if("yepdrivedriver".equalsIgnoreCase("choferdriver")){
					wvTerm.loadUrl(uri+getString(R.string.link_term));
				}else{
					wvTerm.loadUrl(getString(R.string.link_term));
				}
			}else {
				setTitle(getString(R.string.privacy));
				wvTerm.loadUrl(getString(R.string.link_privacy));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any options item, not only the up arrow, closes the screen.
		finish();
		overridePendingTransition(R.anim.from_right_to_left, 0);
		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.from_right_to_left, 0);
	}

  /**
   * Socket responses have no effect on this screen.
   */
  @Override public void onSocketResponse(String command, RequestResult result) {

  }

  @Override public int getLayoutResId() {
		return R.layout.term_of_use_activity;
	}
}
