/*
 * Shows a bottom sheet with one in-app product's title, price and description and a button that
 * starts its purchase. newInstance puts the product id in the fragment arguments and hands over
 * the PaymentManager directly. On first creation the text comes from
 * PaymentManager.getProductDetails, and on recreation from the values saved in
 * onSaveInstanceState. The sheet opens fully expanded, and a close button dismisses it.
 */
package tellalio.me.flashstoragegames.src;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import tellalio.me.flashstoragegames.R;

public class PaymentBottomSheet extends BottomSheetDialogFragment {

    private static final String ARG_PRODUCT_ID = "product_id";
    private static final String KEY_PRODUCT_NAME = "product_name";
    private static final String KEY_PRODUCT_PRICE = "product_price";
    private static final String KEY_PRODUCT_DESC = "product_desc";

    /**
     * Set only by newInstance and not kept in the arguments, so a fragment the system rebuilds has
     * it null and the lookup and purchase steps below are skipped.
     */
    private PaymentManager paymentManager;
    private String productId;
    private String productName;
    private String productPrice;
    private String productDesc;

    public static PaymentBottomSheet newInstance(String productId, PaymentManager paymentManager) {
        PaymentBottomSheet fragment = new PaymentBottomSheet();
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT_ID, productId);
        fragment.setArguments(args);
        fragment.paymentManager = paymentManager;
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getArguments() != null) {
            // The Material dialog's container is found by the library's design_bottom_sheet id so
            // its behavior can be driven.
            View bottomSheet = getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);

            // Start collapsed with no peek height, then expand once the sheet is laid out
            behavior.setPeekHeight(0);
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // Posting defers the expand until the sheet has been laid out, so it slides up from
            // zero height instead of being set before its size is known.
            bottomSheet.post(() -> behavior.setState(BottomSheetBehavior.STATE_EXPANDED));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which happens after onCreate, so the
        // theme is set here.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_bottom_sheet, container, false);

        Button closeButton = view.findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(v -> dismiss());

        if (getArguments() != null) {
            productId = getArguments().getString(ARG_PRODUCT_ID);
            TextView productNameTextView = view.findViewById(R.id.product_name);
            TextView productPriceTextView = view.findViewById(R.id.product_price);
            TextView productDescTextView = view.findViewById(R.id.product_desc);
            Button purchaseButton = view.findViewById(R.id.purchase_button);

            // Restoring from the bundle skips a new lookup; the fields hold whatever the last
            // lookup set before saving, null if it had not finished.
            if (savedInstanceState != null) {
                // Ripristina i dettagli del prodotto dal savedInstanceState
                productName = savedInstanceState.getString(KEY_PRODUCT_NAME);
                productPrice = savedInstanceState.getString(KEY_PRODUCT_PRICE);
                productDesc = savedInstanceState.getString(KEY_PRODUCT_DESC);

                productNameTextView.setText(productName);
                productPriceTextView.setText("Price: " + productPrice);
                productDescTextView.setText(productDesc);
            } else {
                // Chiamata per ottenere i dettagli del prodotto dinamicamente usando PaymentManager
                if (paymentManager != null) {
                    // getProductDetails retries up to five more times, 2 s apart, before passing
                    // null, which shows the fallback text; a found product priced "$0.99" shows
                    // "Price: $0.99".
                    paymentManager.getProductDetails(productId, skuDetails -> {
                        if (skuDetails != null) {
                            productName = skuDetails.getTitle();
                            productPrice = skuDetails.getPrice();
                            productDesc = skuDetails.getDescription();

                            productNameTextView.setText(productName);
                            productPriceTextView.setText("Price: " + productPrice);
                            productDescTextView.setText(productDesc);
                        } else {
                            productNameTextView.setText("Product information is not available.");
                            productPriceTextView.setText("");
                            productDescTextView.setText("");
                        }
                    });
                }
            }

            purchaseButton.setOnClickListener(v -> {
                // Avviare il flusso di acquisto
                if (paymentManager != null) {
                    // Uses the id from the arguments; purchaseProduct looks up the details again
                    // before launching the billing flow.
                    paymentManager.purchaseProduct(productId);
                }
            });
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Salva i dettagli del prodotto nel savedInstanceState
        outState.putString(KEY_PRODUCT_NAME, productName);
        outState.putString(KEY_PRODUCT_PRICE, productPrice);
        outState.putString(KEY_PRODUCT_DESC, productDesc);
    }
}
