package com.mivitra.taxidriver.client.feature.receipt;

/**
 * Shows the driver's closed (paid) receipts: the receipt screen as it is. Nothing in the app opens
 * it; it is in ActivityModule's injects.
 */
public class ClosedReceiptActivity extends ReceiptActivity {
}
