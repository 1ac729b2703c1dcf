/*
 * Shows a full name and a title taken from the launching intent, and lets the driver edit the
 * displayed name through a confirm dialog. getIntent writes the extras that onCreate reads back,
 * and an edit only changes the on-screen TextView.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.mivitra.yepdrive.driver.R;

import unnamed.BaseDriverActivity;
import unnamed.DialogHelper;
import unnamed.RequestResult;
import unnamed.StringCaseUtils;

public class MeetGreatActivity extends BaseDriverActivity {

    @BindView(R.id.tvFullName)
    TextView tvFullName;

    /**
     * The extra keys "fullName" and "status" must match the ones onCreate reads. The status is
     * capitalized for the title.
     */
    public static Intent getIntent(Context context,String txt,String status){
        Intent intent = new Intent(context,MeetGreatActivity.class);
        intent.putExtra("fullName", txt);
        intent.putExtra("status", status);
        return intent;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.meet_great_activity;
    }

    /**
     * Socket responses are ignored on this screen.
     */
    @Override
    public void onSocketResponse(String event, RequestResult result) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvFullName.setText(getIntent().getStringExtra("fullName"));
        setTitle(StringCaseUtils.capitalize(getIntent().getStringExtra("status")));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.actionEdit:
                showEditNameDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Prefills the editor with the current name and puts the cursor at its end. The name changes
     * only if the dialog is confirmed.
     */
    private void showEditNameDialog() {
        final EditText txt = new EditText(this);
        txt.setText(tvFullName.getText());
        txt.setSelection(txt.length());
        DialogHelper.showMessageConfirm(this, txt, () -> updateFullName(txt));
    }
    private void updateFullName(EditText txt) {
        String fullName = txt.getText().toString();
        // An empty entry keeps the previous name; for example, clearing the field and confirming
        // leaves the old text shown.
        if (!TextUtils.isEmpty(fullName)) {
            tvFullName.setText(fullName);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back always just closes this screen, without the superclass handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
