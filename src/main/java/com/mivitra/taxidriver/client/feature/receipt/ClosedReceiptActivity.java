package com.mivitra.taxidriver.client.feature.receipt;

import android.os.Bundle;

import com.mivitra.yepdrive.driver.R;

import unnamed.BaseDriverActivity;
import unnamed.RequestResult;

/**
 * Shows the driver's closed (paid) receipts: hosts ReceiptFragment in receipt_frame, like
 * ReceiptActivity, and ignores socket events. Nothing in the app opens it; it is in
 * ActivityModule's injects.
 */
public class ClosedReceiptActivity extends BaseDriverActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
