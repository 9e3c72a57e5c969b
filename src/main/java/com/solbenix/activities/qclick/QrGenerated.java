/*
 * Collects an amount, card number and expiry date, validates them, and renders a QR code that
 * carries the card number and amount for a payment request. Saved cards are filled in through
 * GetEntities, and expiry dates are picked from a calendar dialog rather than typed. When generate
 * is pressed and every check passes, the fields are put into a JSON object, passed through
 * Encryption.compressToString, wrapped under a data key, and encoded by QRGEncoder into a bitmap
 * sized to three quarters of the screen's shorter side. Until then the image view shows a sample
 * picture.
 */
package com.solbenix.activities.qclick;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import androidmads.library.qrgenearator.QRGEncoder;

import com.google.android.material.textfield.TextInputLayout;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.helpers.Encryption;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import com.google.zxing.WriterException;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public class QrGenerated extends Fragment implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {

    //button and image view for the bitmap image.
    public Button generateQrBtn;
    public ImageView qrCodeIV;
    public EditText dataEdt;
    public TextInputLayout amountLayout;
    public EditText amount;
    public EditText txtToPan;
    public TextInputLayout card_expDate_layout;
    public TextInputLayout paymentMethod_layout;
    public EditText txtCardNumber;
    public EditText txtExpDate;
    public TextInputLayout transferAmount_Layout;

    public RadioButton radioPanPayment;
    public RadioButton radioMobilePayment;
    public String walletNo;
    /**
     * PAN and expDate are overwritten from the input fields on each press of the generate button.
     */
    public String PAN;
    public String expDate;
    public String identifier;

    public QRGEncoder qrgEncoder;
    public Bitmap bitmap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_qr_generator, container, false);

        amountLayout = (TextInputLayout) view.findViewById(R.id.amount);
        amount = (EditText) view.findViewById(R.id.txt_amount);
        TextInputLayout transfer_Layout = (TextInputLayout) view.findViewById(R.id.toPan_layout);
        ImageView img = (ImageView) view.findViewById(R.id.arrowdown);

        ImageView img_payment = (ImageView) view.findViewById(R.id.payment_arrowdown);
        img_payment.setVisibility(View.VISIBLE);
        paymentMethod_layout = (TextInputLayout) view.findViewById(R.id.paymentMethod_layout);
        paymentMethod_layout.setVisibility(View.VISIBLE);
        txtCardNumber = (EditText) view.findViewById(R.id.payment_method);
        card_expDate_layout = (TextInputLayout) view.findViewById(R.id.card_expDate_layout);
        txtExpDate = (EditText) view.findViewById(R.id.edit_card_expDate);

        // Fills the card and expiry fields from stored cards; the expiry row is shown only if this
        // left a card number in place.
        GetEntities.getPANs(this.getContext(), txtCardNumber, txtExpDate);

        if(!txtCardNumber.getText().toString().isEmpty()){
            card_expDate_layout.setVisibility(View.VISIBLE);
        }
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard away, so a date can only come from the calendar opened
        // by a click or by focus.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelperFunctions.showCalender(QrGenerated.this.getContext(), txtExpDate);
            }
        });

        // Focus also opens the calendar, so reaching the field without a click still shows the
        // picker.
        txtExpDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                HelperFunctions.showCalender(QrGenerated.this.getContext(), txtExpDate);
            }
        }

    });

    txtCardNumber.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The expiry row shows once 16 or more characters are present, so a 15-digit entry
            // hides it; every edit clears the date so it cannot stay paired with a previous card.
            if (charSequence.length() >= 16) {
                card_expDate_layout.setVisibility(View.VISIBLE);
            }else {
                card_expDate_layout.setVisibility(View.GONE);
            }
            txtExpDate.setText("");
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    });

        amountLayout.setHint(getResources().getString(R.string.amount));
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        amount.setGravity(Gravity.START);
        img_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the user pick another saved card, which refills both the card and expiry
                // fields.
                GetEntities.loadCards(getActivity(), txtCardNumber, txtExpDate);
            }
        });

        qrCodeIV = (ImageView) view.findViewById(R.id.idIVQrcode);
        // Placeholder image until a code is generated.
        qrCodeIV.setImageResource(R.drawable.qr_sample);
        generateQrBtn = (Button) view.findViewById(R.id.idBtnGenerateQR);

        generateQrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amt = amount.getText().toString();
                PAN = txtCardNumber.getText().toString();
                expDate = txtExpDate.getText().toString();
                // The checks short-circuit in order: amount first, then card number, then a
                // non-empty expiry date.
                if (Validation.checkAmountTransfer(getContext(), amt)

                        && Validation.checkCard(getContext(), PAN)
                        && Validation.checkNotEmpty(getContext(), expDate, R.string.Card_Add_date_Validation)) {

                    WindowManager manager = (WindowManager) getActivity().getSystemService(Activity.WINDOW_SERVICE);
                    Display display = manager.getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);
                    int width = point.x;
                    int height = point.y;
                    // The code is square and sized on the shorter screen side: for a 1080 by 2340
                    // pixel display, dimen becomes 1080 * 3 / 4 = 810.
                    int dimen = width < height ? width : height;
                    dimen = dimen * 3 / 4;
                    try {
                        JSONObject object = new JSONObject();

                        HelperFunctions.getServiceFees(getContext(), "Transfer Group", Double.parseDouble(amt));
                        // Only the flag, card number and amount go into the payload; the expiry
                        // date is checked above but not encoded.
                        object.put("flag", "1");
                        object.put("merchantCardNumber", PAN);
                        object.put("transactionAmount", amt);

                        // The JSON text is turned into bytes and back with the platform default
                        // charset before compression.
                        byte[] rawData = object.toString().getBytes();
                        String text = new String(rawData);
                        String encrypted = Encryption.compressToString(text);
                        Timber.d("encrypted string be like:: %s", encrypted);

                        JSONObject objectE = new JSONObject();
                        // The compressed string goes under a data key, and this wrapper's text is
                        // what the QR code holds.
                        objectE.put("data", encrypted);

                        Timber.d("Encrypted jsssooonn:: %s", objectE.toString());

                        // The null second argument and "TEXT_TYPE" are passed to QRGEncoder as given;
                        // dimen sets the bitmap size.
                        qrgEncoder = new QRGEncoder(objectE.toString(), null,
                                "TEXT_TYPE", dimen);

                        // getting our qrcode in the form of bitmap.
                        bitmap = qrgEncoder.encodeAsBitmap();
                        // the bitmap is set inside our image view using .setimagebitmap method.
                        qrCodeIV.setImageBitmap(bitmap);

                    } catch (WriterException | JSONException e) {
                        // On an encoding or JSON failure the error is logged and the image view
                        // keeps its previous picture.
                        Log.e("Tag", e.toString());
                    }
                } else {
                    Toast.makeText(getContext(), "Enter some text to generate QR Code", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {

    }


    @Override
    public void onReceiveBroadcast(Intent data) {
    }
}
