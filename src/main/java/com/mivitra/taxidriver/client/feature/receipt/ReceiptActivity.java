/*
 * Hosts the receipt list: onCreate places a new ReceiptFragment into receipt_frame and sets the
 * screen title, while socket events are ignored.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.os.Bundle;

import com.mivitra.yepdrive.driver.R;

import unnamed.BaseDriverActivity;
import unnamed.RequestResult;

public class ReceiptActivity extends BaseDriverActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace runs on every onCreate, including recreation, so each creation commits a fresh
        // fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.receipt_frame, new ReceiptFragment())
                .commit();
        setTitle(R.string.menuReceipts);
    }

    @Override
    public void onSocketResponse(String event, RequestResult requestResult) {}

    @Override
    public int getLayoutResId() {
        return R.layout.receipt_activity;
    }
}
