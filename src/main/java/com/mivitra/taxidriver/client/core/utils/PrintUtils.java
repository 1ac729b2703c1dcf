package com.mivitra.taxidriver.client.core.utils;

/**
 * Listed in ActivityModule's injects (Dagger key members/...core.utils.PrintUtils). No code uses
 * it: receipts are printed by unnamed.ReceiptPrinter.
 */
public class PrintUtils {
}
