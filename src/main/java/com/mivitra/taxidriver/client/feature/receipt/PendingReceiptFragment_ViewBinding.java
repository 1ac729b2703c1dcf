/*
 * Connects the pending-receipt fragment to its layout and later disconnects it. The constructor
 * looks up each view by id in the source hierarchy, stores it on the fragment, and attaches
 * listeners that forward to fragment methods. Payment buttons and edit icons get debounced click
 * listeners. The tip, toll, tax and basic-fare fields each get an editor-action, a focus-change
 * and a text-change listener. Every view that carries a listener is also kept in a private field,
 * together with its text watcher, so that unbind can detach exactly what was attached. unbind may
 * run once after construction, and a second call throws.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class PendingReceiptFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the bindings; it is non-null from construction until unbind, and unbind
   * uses null here as its "already cleared" marker.
   */
  private PendingReceiptFragment target;

  /**
   * Each *Ref field keeps a view that was given a listener, so unbind can still reach it after it
   * has nulled the fragment's own fields; editTollRef and editSubTotalRef are the only handles to
   * their views at all.
   */
  private View customerPayViewRef;
  private View fleetCardViewRef;
  private View cashViewRef;
  private View directBillingViewRef;
  private View dmcCardViewRef;
  private View prePaidViewRef;
  private View inputViewRef;
  private View b2bViewRef;
  private View qrCodeViewRef;
  private View applePayViewRef;
  private View editTipViewRef;
  /**
   * The watcher instance is kept because removeTextChangedListener removes by identity; passing a
   * new instance in unbind would leave this one attached.
   */
  private TextWatcher editTipWatcher;
  private View tollViewRef;
  private TextWatcher tollWatcher;
  private View taxViewRef;
  private TextWatcher taxWatcher;
  private View basicFareViewRef;
  private TextWatcher basicFareWatcher;
  private View imEdiTipRef;
  private View imvEditTaxRef;
  private View editTollRef;
  private View editSubTotalRef;

  @UiThread
  public PendingReceiptFragment_ViewBinding(final PendingReceiptFragment target, View source) {
    this.target = target;

    // These first four views get no listener, so only the fragment field is set and no reference
    // is kept for unbind.
    target.rlTax = Utils.findRequiredViewAsType(source, R.id.rlTax, "field 'rlTax'", LinearLayout.class);
    target.rlBookingFee = Utils.findRequiredViewAsType(source, R.id.rlBookingFee, "field 'rlBookingFee'", LinearLayout.class);
    target.viewBF = Utils.findRequiredView(source, R.id.viewBF, "field 'viewBF'");
    target.viewTax = Utils.findRequiredView(source, R.id.viewTax, "field 'viewTax'");
    View view;
    // Pattern for each clickable view: find it once as a plain View, cast it for the typed
    // fragment field, keep the untyped reference for unbind, then attach the listener; the message
    // names both the field and the method that need the view.
    view = Utils.findRequiredView(source, R.id.btnCustomerPay, "field 'mButtonCustomerPay' and method 'onCustomerPay'");
    target.mButtonCustomerPay = Utils.castView(view, R.id.btnCustomerPay, "field 'mButtonCustomerPay'", Button.class);
    customerPayViewRef = view;
    // The library's debouncing listener shares one enabled flag across all its instances and
    // re-enables it with a post to the main thread, so two taps in the same frame, even on two
    // different payment buttons, produce a single fragment callback.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCustomerPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFleetCard, "field 'btnFleetCard' and method 'onFleetCardPay'");
    target.btnFleetCard = Utils.castView(view, R.id.btnFleetCard, "field 'btnFleetCard'", Button.class);
    fleetCardViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFleetCardPay();
      }
    });
    // The id btnCash feeds the field mButtonPayCash; field and id names differ here and for
    // several buttons below, so search by id when changing the layout.
    view = Utils.findRequiredView(source, R.id.btnCash, "field 'mButtonPayCash' and method 'onCashClick'");
    target.mButtonPayCash = Utils.castView(view, R.id.btnCash, "field 'mButtonPayCash'", Button.class);
    cashViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCashClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDirectBilling, "field 'btnDirectBilling' and method 'onDirectBillingPay'");
    target.btnDirectBilling = Utils.castView(view, R.id.btnDirectBilling, "field 'btnDirectBilling'", Button.class);
    directBillingViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDirectBillingPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDMCCard, "field 'btnDMCCard' and method 'onDMCCardPay'");
    target.btnDMCCard = Utils.castView(view, R.id.btnDMCCard, "field 'btnDMCCard'", Button.class);
    dmcCardViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDMCCardPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPrePaid, "field 'btnPrePaid' and method 'onPrePaidClick'");
    target.btnPrePaid = Utils.castView(view, R.id.btnPrePaid, "field 'btnPrePaid'", Button.class);
    prePaidViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPrePaidClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnInput, "field 'mButtonPayInput' and method 'onInputClick'");
    target.mButtonPayInput = Utils.castView(view, R.id.btnInput, "field 'mButtonPayInput'", Button.class);
    inputViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onInputClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnB2B, "field 'mButtonB2BTerminal' and method 'onB2BClick'");
    target.mButtonB2BTerminal = Utils.castView(view, R.id.btnB2B, "field 'mButtonB2BTerminal'", Button.class);
    b2bViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onB2BClick();
      }
    });
    // The id is spelled btnQRcode with a lowercase c; the lookup needs that exact resource name.
    view = Utils.findRequiredView(source, R.id.btnQRcode, "field 'mButtonQRCode' and method 'onQRCodeClick'");
    target.mButtonQRCode = Utils.castView(view, R.id.btnQRcode, "field 'mButtonQRCode'", Button.class);
    qrCodeViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onQRCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnApplePay, "field 'btnApplePay' and method 'onApplePayClick'");
    target.btnApplePay = Utils.castView(view, R.id.btnApplePay, "field 'btnApplePay'", Button.class);
    applePayViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onApplePayClick();
      }
    });
    target.tvPromotion = Utils.findRequiredViewAsType(source, R.id.tvPromotion, "field 'tvPromotion'", TextView.class);
    // Editable tip field: the same view receives three listeners, all forwarding to the fragment
    // with only the argument it uses.
    view = Utils.findRequiredView(source, R.id.editTip, "field 'editTip', method 'TipAction', method 'onTipFocusChange', and method 'onTipTextChanged'");
    target.editTip = Utils.castView(view, R.id.editTip, "field 'editTip'", EditText.class);
    editTipViewRef = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The fragment's boolean becomes the listener result; true marks the IME action as
        // handled, so the TextView skips its default handling.
        return target.TipAction(actionId);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        // Only the focus flag is passed on; the view itself is not, because each listener belongs
        // to one field.
        target.onTipFocusChange(hasFocus);
      }
    });
    // Only onTextChanged forwards; the before and after callbacks are intentionally empty. It
    // fires for every change, including setText from the fragment itself, so a fragment that
    // rewrites this text inside onTipTextChanged re-enters that method.
    editTipWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onTipTextChanged(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(editTipWatcher);
    target.rlTip = Utils.findRequiredViewAsType(source, R.id.rlTip, "field 'rlTip'", LinearLayout.class);
    // The id tvTollFee is cast to EditText for edtTollFee, so the layout view must really be an
    // EditText despite its tv prefix, or the cast throws here.
    view = Utils.findRequiredView(source, R.id.tvTollFee, "field 'edtTollFee', method 'TollAction', method 'onTollFocusChange', and method 'onTollTextChanged'");
    target.edtTollFee = Utils.castView(view, R.id.tvTollFee, "field 'edtTollFee'", EditText.class);
    tollViewRef = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.TollAction(actionId);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        target.onTollFocusChange(hasFocus);
      }
    });
    // Separate watcher per field so each can be removed individually; sharing one instance would
    // route every field's text to the same handler.
    tollWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onTollTextChanged(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(tollWatcher);
    target.rlTollFee = Utils.findRequiredViewAsType(source, R.id.rlTollFee, "field 'rlTollFee'", LinearLayout.class);
    target.rlMeetDriver = Utils.findRequiredViewAsType(source, R.id.rlMeetDriver, "field 'rlMeetDriver'", LinearLayout.class);
    target.rlAirportFee = Utils.findRequiredViewAsType(source, R.id.rlAirportFee, "field 'rlAirportFee'", LinearLayout.class);
    target.tvMeetDriverFee = Utils.findRequiredViewAsType(source, R.id.tvMeetDriverFee, "field 'tvMeetDriverFee'", TextView.class);
    target.tvAirportFee = Utils.findRequiredViewAsType(source, R.id.tvAirportFee, "field 'tvAirportFee'", TextView.class);
    target.viewBelowAF = Utils.findRequiredView(source, R.id.viewBelowAF, "field 'viewBelowAF'");
    target.viewBelowMDF = Utils.findRequiredView(source, R.id.viewBelowMDF, "field 'viewBelowMDF'");
    target.viewBelowTollF = Utils.findRequiredView(source, R.id.viewBelowTollF, "field 'viewBelowTollF'");
    target.viewTip = Utils.findRequiredView(source, R.id.viewTip, "field 'viewTip'");
    target.tvBookingFee = Utils.findRequiredViewAsType(source, R.id.tvBookingFee, "field 'tvBookingFee'", TextView.class);
    target.tvTechFee = Utils.findRequiredViewAsType(source, R.id.tvTechFee, "field 'tvTechFee'", TextView.class);
    // The tax field follows the same three-listener pattern, again with a tv-prefixed id cast to
    // EditText.
    view = Utils.findRequiredView(source, R.id.tvTax, "field 'edtTax', method 'TaxAction', method 'onTaxFocusChange', and method 'onTaxTextChanged'");
    target.edtTax = Utils.castView(view, R.id.tvTax, "field 'edtTax'", EditText.class);
    taxViewRef = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.TaxAction(actionId);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        target.onTaxFocusChange(hasFocus);
      }
    });
    taxWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onTaxTextChanged(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(taxWatcher);
    target.tvTotalReceipt = Utils.findRequiredViewAsType(source, R.id.tvTotalReceipt, "field 'tvTotalReceipt'", TextView.class);
    target.tvSubTotal = Utils.findRequiredViewAsType(source, R.id.tvSubTotal, "field 'tvSubTotal'", TextView.class);
    // The basic-fare field is the last of the four editable amounts and uses the same pattern.
    view = Utils.findRequiredView(source, R.id.editBasicFare, "field 'editBasicFare', method 'BasicFareAction', method 'onBasicFareFocusChange', and method 'onBasicFareTextChanged'");
    target.editBasicFare = Utils.castView(view, R.id.editBasicFare, "field 'editBasicFare'", EditText.class);
    basicFareViewRef = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.BasicFareAction(actionId);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        target.onBasicFareFocusChange(hasFocus);
      }
    });
    basicFareWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onBasicFareTextChanged(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(basicFareWatcher);
    target.rlTechFee = Utils.findRequiredViewAsType(source, R.id.rlTechFee, "field 'rlTechFee'", LinearLayout.class);
    target.viewBelowTF = Utils.findRequiredView(source, R.id.viewBelowTF, "field 'viewBelowTF'");
    // Stored as a plain View with no cast, so any widget type works for this edit icon.
    view = Utils.findRequiredView(source, R.id.imEdiTip, "field 'imEdiTip' and method 'onEditTipClick'");
    target.imEdiTip = view;
    imEdiTipRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEditTipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imvEditTax, "field 'imvEditTax' and method 'onEditTaxClick'");
    target.imvEditTax = view;
    imvEditTaxRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEditTaxClick();
      }
    });
    // The remaining lookups up to the detail text views bind display-only views, with no listeners
    // and no references kept.
    target.tvSubTotalMinimum = Utils.findRequiredViewAsType(source, R.id.tvSubTotalMinimum, "field 'tvSubTotalMinimum'", TextView.class);
    target.llTwoButtonAbove = Utils.findRequiredViewAsType(source, R.id.llTwoButtonAbove, "field 'llTwoButtonAbove'", LinearLayout.class);
    target.llTwoButtonBelow = Utils.findRequiredViewAsType(source, R.id.llTwoButtonBelow, "field 'llTwoButtonBelow'", LinearLayout.class);
    target.llBookDetail = Utils.findRequiredViewAsType(source, R.id.llBookDetail, "field 'llBookDetail'", LinearLayout.class);
    target.llPaymentDetail = Utils.findRequiredViewAsType(source, R.id.llPaymentDetail, "field 'llPaymentDetail'", LinearLayout.class);
    target.tvPickupDO = Utils.findRequiredViewAsType(source, R.id.tvPickupDO, "field 'tvPickupDO'", TextView.class);
    target.tvDestinationDO = Utils.findRequiredViewAsType(source, R.id.tvDestinationDO, "field 'tvDestinationDO'", TextView.class);
    target.tvNoteDO = Utils.findRequiredViewAsType(source, R.id.tvNoteDO, "field 'tvNoteDO'", TextView.class);
    target.tvDurationDO = Utils.findRequiredViewAsType(source, R.id.tvDurationDO, "field 'tvDurationDO'", TextView.class);
    // This icon has a click method but no fragment field; editTollRef is therefore the only place
    // the view is held.
    view = Utils.findRequiredView(source, R.id.imvEditToll, "method 'onEditTollClick'");
    editTollRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEditTollClick();
      }
    });
    // Same as the toll icon: method only, kept solely in editSubTotalRef so unbind can clear its
    // listener.
    view = Utils.findRequiredView(source, R.id.imEdiSubTotal, "method 'onSubTotalClick'");
    editSubTotalRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSubTotalClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copy to a local before nulling the field: the local is used for clearing below, while the
    // nulled field makes any second call hit the guard.
    PendingReceiptFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's view fields stops it from holding a destroyed view hierarchy; any
    // fragment code that touches them after unbind gets a NullPointerException.
    target.rlTax = null;
    target.rlBookingFee = null;
    target.viewBF = null;
    target.viewTax = null;
    target.mButtonCustomerPay = null;
    target.btnFleetCard = null;
    target.mButtonPayCash = null;
    target.btnDirectBilling = null;
    target.btnDMCCard = null;
    target.btnPrePaid = null;
    target.mButtonPayInput = null;
    target.mButtonB2BTerminal = null;
    target.mButtonQRCode = null;
    target.btnApplePay = null;
    target.tvPromotion = null;
    target.editTip = null;
    target.rlTip = null;
    target.edtTollFee = null;
    target.rlTollFee = null;
    target.rlMeetDriver = null;
    target.rlAirportFee = null;
    target.tvMeetDriverFee = null;
    target.tvAirportFee = null;
    target.viewBelowAF = null;
    target.viewBelowMDF = null;
    target.viewBelowTollF = null;
    target.viewTip = null;
    target.tvBookingFee = null;
    target.tvTechFee = null;
    target.edtTax = null;
    target.tvTotalReceipt = null;
    target.tvSubTotal = null;
    target.editBasicFare = null;
    target.rlTechFee = null;
    target.viewBelowTF = null;
    target.imEdiTip = null;
    target.imvEditTax = null;
    target.tvSubTotalMinimum = null;
    target.llTwoButtonAbove = null;
    target.llTwoButtonBelow = null;
    target.llBookDetail = null;
    target.llPaymentDetail = null;
    target.tvPickupDO = null;
    target.tvDestinationDO = null;
    target.tvNoteDO = null;
    target.tvDurationDO = null;

    // Each listener is an anonymous class that captures target, so a view left with its listener
    // would keep the fragment reachable; setting it to null breaks that link.
    customerPayViewRef.setOnClickListener(null);
    customerPayViewRef = null;
    fleetCardViewRef.setOnClickListener(null);
    fleetCardViewRef = null;
    cashViewRef.setOnClickListener(null);
    cashViewRef = null;
    directBillingViewRef.setOnClickListener(null);
    directBillingViewRef = null;
    dmcCardViewRef.setOnClickListener(null);
    dmcCardViewRef = null;
    prePaidViewRef.setOnClickListener(null);
    prePaidViewRef = null;
    inputViewRef.setOnClickListener(null);
    inputViewRef = null;
    b2bViewRef.setOnClickListener(null);
    b2bViewRef = null;
    qrCodeViewRef.setOnClickListener(null);
    qrCodeViewRef = null;
    applePayViewRef.setOnClickListener(null);
    applePayViewRef = null;
    ((TextView) editTipViewRef).setOnEditorActionListener(null);
    editTipViewRef.setOnFocusChangeListener(null);
    ((TextView) editTipViewRef).removeTextChangedListener(editTipWatcher);
    editTipWatcher = null;
    editTipViewRef = null;
    ((TextView) tollViewRef).setOnEditorActionListener(null);
    tollViewRef.setOnFocusChangeListener(null);
    ((TextView) tollViewRef).removeTextChangedListener(tollWatcher);
    tollWatcher = null;
    tollViewRef = null;
    ((TextView) taxViewRef).setOnEditorActionListener(null);
    taxViewRef.setOnFocusChangeListener(null);
    ((TextView) taxViewRef).removeTextChangedListener(taxWatcher);
    taxWatcher = null;
    taxViewRef = null;
    ((TextView) basicFareViewRef).setOnEditorActionListener(null);
    basicFareViewRef.setOnFocusChangeListener(null);
    ((TextView) basicFareViewRef).removeTextChangedListener(basicFareWatcher);
    basicFareWatcher = null;
    basicFareViewRef = null;
    // The edit icons come last; the toll and subtotal icons have only these references to clear.
    imEdiTipRef.setOnClickListener(null);
    imEdiTipRef = null;
    imvEditTaxRef.setOnClickListener(null);
    imvEditTaxRef = null;
    editTollRef.setOnClickListener(null);
    editTollRef = null;
    editSubTotalRef.setOnClickListener(null);
    editSubTotalRef = null;
  }
}
