/*
 * Screen for converting points into a currency transfer. onCreateView builds the views and wires
 * their listeners, then calls getCharges. parseChargesResponse stores the server's rate, point,
 * charge, limits, coin balances and the mobile and barcode statuses in fields. calculation() and
 * the transfer button read those fields later, so nothing meaningful is computed until that
 * response arrives. Each keystroke in the points box recomputes finalAmount and chargeAmount,
 * which sendTransactionDetail posts once the button's checks pass. Barcode upload runs as a chain:
 * gallery pick, then onActivityResult, then GetBitmapFromPath filling strBarcode, then
 * sendBarcode; mobile verification runs through checkMobileNumberStatus, saveMobileNumber and
 * updateMobileNumber.
 */
package com.belvilia.redeem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belvilia.APIC;
import com.belvilia.Constant;
import com.belvilia.R;
import com.belvilia.menu.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferPointFragment extends Fragment {

    /**
     * Request code for the gallery pick. The pick is started with the fragment's own
     * startActivityForResult, so its result comes back to onActivityResult below and is matched
     * against this value.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    private TextView txtNote, txtFinalAmount, txtFinalCharge, txtChargesNote, txtValueNote;
    private EditText etId, etPoint;
    private LinearLayout layoutSelfReferral, layoutWhatsApp, layoutBarcode;
    /**
     * Written by calculation() and sent as "amount" and "charge_amount" by sendTransactionDetail.
     * The fallback branch of calculation() changes only labels, so these hold the result of the
     * last input that parsed.
     */
    float finalAmount = 0, chargeAmount = 0;
    private TextView txtPhotoName, txtSelf, txtReferral, txtNumberMessage, txtMobileMessage;
    private RadioButton rbtnSelfCoin, rbtnReferralCoin;
    /**
     * Coin balances from the charges response, with thousands commas removed. The transfer button
     * compares the requested points against one of them only when isSelfReferral is true.
     */
    private float selfCoin = 0, referralCoin = 0;
    private EditText etGmail;
    public static EditText etOTP;

    /**
     * Defaults that parseChargesResponse overwrites. Until that response arrives, calculation()
     * cannot parse rate, point or charge and takes its fallback branch.
     */
    private String name = "rupees";
    private String rate = "", point = "", charge = "", charge_type = "", currency = "";
    /**
     * Per-pool limits kept as strings and parsed with Float.valueOf at transfer time. If the
     * server enables self/referral but omits a maximum, it stays "0": a request of 10 is then
     * greater than max 0, and the button shows the "Maximum Transfer" toast.
     */
    private String minimumPointSelf = "0", maximumPointSelf = "0",
            minimumPointReferral = "0", maximumPointReferral = "0",
            mobileOTP = "";
    /**
     * Set by GetBitmapFromPath on its background thread from picturePath.
     */
    private Bitmap bitmap = null;
    /**
     * Base64 JPEG of the chosen barcode, filled by GetBitmapFromPath and posted as "barcode_photo"
     * by sendBarcode.
     */
    private String strBarcode = "";
    private String paytmNumber;
    /**
     * File path of the picked image from the MediaStore DATA column. The upload icon refuses to
     * send while this is still empty.
     */
    private String picturePath = "";
    /**
     * Set from the response's "isSelfReferral" flag ("1" means true). It turns on the extra
     * per-pool checks in the transfer handler.
     */
    private boolean isSelfReferral = false;
    /**
     * "1" means verified, compared as a string. The transfer button refuses while this is "0", and
     * updateMobileNumber resets it to "0" on any failure.
     */
    private String mobileStatus = "0";
    /**
     * "1" means the barcode is verified. Picking and uploading are then blocked with a "Barcode
     * already uploaded" dialog.
     */
    private String barcodeStatus = "0";

    public TransferPointFragment() {
        // Required empty public constructor
    }

    /**
     * method to initialize the banner ads
     */
    private void initAds(View rootView) {

        // Shown only when Constant.isAdsClickable is false. Registering a click listener makes the
        // view clickable, so it consumes taps on it even though the handler does nothing.
        ImageView imageView = rootView.findViewById(R.id.imageView);

        if (Constant.isAdsClickable)
            imageView.setVisibility(View.INVISIBLE);
        else
            imageView.setVisibility(View.VISIBLE);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // A banner is built only when ad ids exist, and only the first id is used. Any exception
        // while reading it or building the view is caught and printed, so the rest of the screen
        // still builds without an ad.
        if (Constant.bannerIds != null) {

            try {

                //initializing the banner ads
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Constant.bannerIds.getString(0));

                if (adView.getAdSize() != null || adView.getAdUnitId() != null)
                    adView.loadAd(adRequest);

                LinearLayout linearLayout = rootView.findViewById(R.id.adView);
                linearLayout.addView(adView);

                //tracking whether the banner ad has opened a full screen view
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Constant.isClickedOnFullScreen = true;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Constant.isClickedOnFullScreen = false;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_transfer_point, container, false);

        // Ads are set up first. Everything after this line is independent of whether the ad loads.
        initAds(rootView);

        layoutSelfReferral = (LinearLayout) rootView.findViewById(R.id.layoutSelfReferral);
        layoutWhatsApp = (LinearLayout) rootView.findViewById(R.id.layoutWhatsApp);
        layoutBarcode = (LinearLayout) rootView.findViewById(R.id.layoutBarcode);

        txtPhotoName = (TextView) rootView.findViewById(R.id.txtPhotoName);
        txtPhotoName.setTypeface(Constant.font, Typeface.BOLD);

        txtMobileMessage = (TextView) rootView.findViewById(R.id.txtMobileMessage);
        txtMobileMessage.setTypeface(Constant.font, Typeface.BOLD);

        txtNumberMessage = (TextView) rootView.findViewById(R.id.txtNumberMessage);
        txtNumberMessage.setTypeface(Constant.font, Typeface.NORMAL);

        // Opens the contacts insert form prefilled with the app name and the number from the
        // charges response. The form is started through the activity, so request code 100 goes to
        // the activity's result handler, not to this fragment's.
        txtNumberMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, getResources().getString(R.string.app_name));
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, paytmNumber);

                final int PICK_CONTACT = 100;
                getActivity().startActivityForResult(intent, PICK_CONTACT);
            }
        });

        final TextView lblPhotoName = (TextView) rootView.findViewById(R.id.lblPhotoName);
        lblPhotoName.setTypeface(Constant.font, Typeface.BOLD);
        lblPhotoName.setPaintFlags(lblPhotoName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // TransferPointActivity.name is static and must already be set when this view is created.
        // It also labels the ID field hint and the error toast, and is sent as "name" in both
        // requests.
        lblPhotoName.setText("Select " + TransferPointActivity.name + " Barcode");

        // Opens the gallery unless the barcode is already verified. The chosen image comes back
        // through onActivityResult under RESULT_LOAD_IMAGE.
        lblPhotoName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // if the barcode is already verified.
                if (barcodeStatus.equals("1")) {
                    Constant.showErrorDialog(getActivity(), "Success", "Barcode already uploaded");
                } else {

                    // select the image from the gallery.
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, RESULT_LOAD_IMAGE);
                }
            }
        });

        txtSelf = (TextView) rootView.findViewById(R.id.txtSelf);
        txtSelf.setTypeface(Constant.font, Typeface.NORMAL);

        txtReferral = (TextView) rootView.findViewById(R.id.txtReferral);
        txtReferral.setTypeface(Constant.font, Typeface.BOLD);

        rbtnSelfCoin = (RadioButton) rootView.findViewById(R.id.rbtnSelfCoin);
        rbtnSelfCoin.setTypeface(Constant.font, Typeface.NORMAL);
        // Only the styling reacts here: the checked option and its description turn bold and the
        // unchecked ones go back to normal. Which pool is used is read from isChecked() at send
        // time.
        rbtnSelfCoin.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    txtSelf.setTypeface(Constant.font, Typeface.BOLD);
                    rbtnSelfCoin.setTypeface(Constant.font, Typeface.BOLD);
                } else {
                    txtSelf.setTypeface(Constant.font, Typeface.NORMAL);
                    rbtnSelfCoin.setTypeface(Constant.font, Typeface.NORMAL);
                }
            }
        });

        rbtnReferralCoin = (RadioButton) rootView.findViewById(R.id.rbtnReferralCoin);
        // Bold is applied by hand because setChecked below runs before the listener is attached,
        // so the listener does not fire for this initial state.
        rbtnReferralCoin.setTypeface(Constant.font, Typeface.BOLD);
        // Referral is the default pool. sendTransactionDetail sends "referral" whenever the self
        // option is not checked.
        rbtnReferralCoin.setChecked(true);
        rbtnReferralCoin.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    txtReferral.setTypeface(Constant.font, Typeface.BOLD);
                    rbtnReferralCoin.setTypeface(Constant.font, Typeface.BOLD);
                } else {
                    txtReferral.setTypeface(Constant.font, Typeface.NORMAL);
                    rbtnReferralCoin.setTypeface(Constant.font, Typeface.NORMAL);
                }
            }
        });

        ImageView imageViewUpload = (ImageView) rootView.findViewById(R.id.imageViewUpload);
        // A square icon one sixth of Constant.screenWidth on each side; a 1080 px wide screen
        // gives 180 px.
        imageViewUpload.getLayoutParams().width = Constant.screenWidth / 6;
        imageViewUpload.getLayoutParams().height = Constant.screenWidth / 6;

        // Upload needs a picked image. It sends whatever strBarcode holds, which GetBitmapFromPath
        // fills after the pick, and the only check here is that picturePath is non-empty.
        imageViewUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (barcodeStatus.equals("1")) {
                    Constant.showErrorDialog(getActivity(), "Success", "Barcode already uploaded");
                } else if (!picturePath.equals("")) {
                    // The barcode goes to the same profile-update endpoint that updateMobileNumber
                    // uses. Only the form fields differ.
                    sendBarcode(APIC.API_UPDATE_PROFILE);
                } else {
                    Constant.showErrorDialog(getActivity(), "Error",
                            "Please select the barcode first");
                }
            }
        });

        txtValueNote = (TextView) rootView.findViewById(R.id.txtValueNote);
        txtValueNote.setTypeface(Constant.font, Typeface.NORMAL);
        // Initial rate text from the activity's static values. parseChargesResponse replaces it
        // with this fragment's own fields once the charges arrive.
        txtValueNote.setText(TransferPointActivity.rate + " " + TransferPointActivity.currency +
                " = " + TransferPointActivity.point + " " + Constant.incomeType);

        txtNote = (TextView) rootView.findViewById(R.id.txtNote);
        txtNote.setTypeface(Constant.font, Typeface.NORMAL);
        txtNote.setText(TransferPointActivity.point + " " + Constant.incomeType +
                " = " + TransferPointActivity.rate + " " + TransferPointActivity.currency);

        txtChargesNote = (TextView) rootView.findViewById(R.id.txtChargesNote);
        txtChargesNote.setTypeface(Constant.font, Typeface.NORMAL);

        // Any charge_type containing "percentage" is shown as a percent. Every other value is
        // shown as a flat amount in the currency. calculation() and parseChargesResponse apply the
        // same rule.
        if (TransferPointActivity.charge_type.contains("percentage")) {
            txtChargesNote.setText("Transaction Charges are " + TransferPointActivity.charge + "%");
        } else {
            txtChargesNote.setText("Transaction Charges are " + TransferPointActivity.charge +
                    " " + TransferPointActivity.currency);
        }

        txtFinalAmount = (TextView) rootView.findViewById(R.id.txtFinalAmount);
        txtFinalAmount.setTypeface(Constant.font, Typeface.NORMAL);
        // This local string shadows the float field finalAmount and only sets the label. The field
        // keeps its own value.
        String finalAmount = "Final amount are <font color='#0b6b2b'>0 " + TransferPointActivity.currency + "</font>";
        txtFinalAmount.setText(Constant.fromHtml(finalAmount));

        txtFinalCharge = (TextView) rootView.findViewById(R.id.txtFinalCharge);
        txtFinalCharge.setTypeface(Constant.font, Typeface.NORMAL);
        String finalCharges = "Final charges are <font color='#ce090c'>0 " + TransferPointActivity.currency + "</font>";
        txtFinalCharge.setText(Constant.fromHtml(finalCharges));

        etGmail = (EditText) rootView.findViewById(R.id.etGmail);
        etGmail.getLayoutParams().height = Constant.textBoxSize;
        etGmail.setTypeface(Constant.font, Typeface.NORMAL);

        etId = (EditText) rootView.findViewById(R.id.etId);
        etId.getLayoutParams().height = Constant.textBoxSize;
        etId.setTypeface(Constant.font, Typeface.NORMAL);
        // Prefilled from Constant.mobileNo. checkMobileNumberStatus later locks the field and
        // replaces the text if the number is verified.
        etId.setText(Constant.mobileNo);
        etId.setHint("Enter the " + TransferPointActivity.name + " ID");

        etPoint = (EditText) rootView.findViewById(R.id.etPoint);
        etPoint.getLayoutParams().height = Constant.textBoxSize;
        etPoint.setTypeface(Constant.font, Typeface.NORMAL);
        etPoint.setHint("Enter the " + Constant.incomeType);

        // The amounts are recomputed on every text change, so the labels and the values to be sent
        // follow the input as it is typed.
        etPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculation();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button btnTransfer = (Button) rootView.findViewById(R.id.btnTransfer);
        btnTransfer.setTypeface(Constant.font, Typeface.NORMAL);

        // Checks run in order: ID present, points present, mobile verified, wallet and activity
        // limits, then the self/referral pool limits. The first failure shows a toast and returns,
        // and a request is sent only after all of them pass.
        btnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (etId.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Please Enter the " + TransferPointActivity.name + " ID",
                            Toast.LENGTH_SHORT).show();
                } else if (etPoint.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Please Enter the " + Constant.incomeType,
                            Toast.LENGTH_SHORT).show();
                } else if (mobileStatus.equals("0")) {

                    Toast.makeText(getActivity(), "You need to verify your Mobile Number.",
                            Toast.LENGTH_SHORT).show();
                } else {

                    try {
                        // check for balance.
                        float point = Float.parseFloat(Constant.balance.replace(",", ""));
                        float reqPoint = Float.parseFloat(etPoint.getText().toString());

                        // Example with balance 1250, max_point 1000 and min_point 100: 1100 passes
                        // the balance check but fails the maximum, 50 fails the minimum, and 500
                        // goes on to the next checks.
                        if (reqPoint > point) {
                            Toast.makeText(getActivity(), "You Don't Have a enough credit in your wallet.",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else if (reqPoint > TransferPointActivity.max_point) {
                            Toast.makeText(getActivity(), "Maximum Transfer " + Constant.incomeType + " is: "
                                    + TransferPointActivity.max_point, Toast.LENGTH_SHORT).show();
                            return;
                        } else if (reqPoint < TransferPointActivity.min_point) {
                            Toast.makeText(getActivity(), "Minimum Transfer " + Constant.incomeType + " is: "
                                    + TransferPointActivity.min_point, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), "Please Enter a Valid " +
                                Constant.incomeType, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Pool checks apply only when the server enabled self/referral. Each pool has
                    // its own balance, minimum and maximum. If neither radio is checked, no pool
                    // check runs.
                    if (isSelfReferral) {

                        try {
                            if (rbtnSelfCoin.isChecked()) {
                                float reqPoint = Float.valueOf(etPoint.getText().toString());
                                float min = Float.valueOf(minimumPointSelf);
                                float max = Float.valueOf(maximumPointSelf);

                                if (reqPoint > selfCoin) {
                                    Toast.makeText(getActivity(),
                                            "you have insufficient Self " + Constant.incomeType,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (reqPoint < min) {
                                    Toast.makeText(getActivity(),
                                            "Minimum Transfer " + Constant.incomeType + " is: " + min,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (reqPoint > max) {
                                    Toast.makeText(getActivity(),
                                            "Maximum Transfer " + Constant.incomeType + " is: " + max,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else if (rbtnReferralCoin.isChecked()) {
                                float reqPoint = Float.valueOf(etPoint.getText().toString());
                                float min = Float.valueOf(minimumPointReferral);
                                float max = Float.valueOf(maximumPointReferral);

                                if (reqPoint > referralCoin) {
                                    Toast.makeText(getActivity(),
                                            "you have insufficient Referral " + Constant.incomeType,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (reqPoint < min) {
                                    Toast.makeText(getActivity(),
                                            "Minimum Transfer " + Constant.incomeType + " is: " + min,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (reqPoint > max) {
                                    Toast.makeText(getActivity(),
                                            "Maximum Transfer " + Constant.incomeType + " is: " + max,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();

                            Toast.makeText(getActivity(), "Please Enter Valid Amount.",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Both endpoints are posted through sendTransactionDetail with the same
                    // fields. Only the path differs, chosen by the activity's isInternational
                    // flag.
                    if (TransferPointActivity.isInternational) {
                        sendTransactionDetail(APIC.API_TRANSFER_REQUEST);
                    } else {
                        sendTransactionDetail(APIC.API_DOMESTIC_TRANSFER_REQUEST);
                    }
                }
            }
        });

        // keep the keyboard hidden until an input is focused.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // getting all the charges.
        getCharges(APIC.API_CHARGES);

        return rootView;
    }

    /**
     * calculate the cost of the point.
     */
    private void calculation() {

        try {
            float value = (Float.parseFloat(etPoint.getText().toString()) * Float.parseFloat(rate))
                    / Float.parseFloat(this.point);
            float chargeAmt = Float.parseFloat(charge);
            float point = Float.parseFloat(etPoint.getText().toString());

            if (charge_type.contains("percentage")) {
                chargeAmount = (value * chargeAmt) / 100;
            } else {
                chargeAmount = chargeAmt;
            }

            finalAmount = value - chargeAmount;
            // Both numbers print as floats here, so an input of 500 shows as "500.0".
            txtNote.setText(point + " " + Constant.incomeType + " = " + value + " " + currency);

            String strFinalAmount = "Final amount are <font color='#0b6b2b'>" + finalAmount + " " + currency + "</font>";
            txtFinalAmount.setText(Constant.fromHtml(strFinalAmount));

            String strFinalCharges = "Final charges are <font color='#ce090c'>" + chargeAmount + " " + currency + "</font>";
            txtFinalCharge.setText(Constant.fromHtml(strFinalCharges));

            if (charge_type.contains("percentage")) {
                txtChargesNote.setText("Transaction Charges are " + charge + "%");
            } else {
                txtChargesNote.setText("Transaction Charges are " + charge + " " +
                        currency);
            }
        } catch (Exception ex) {
            txtNote.setText(point + " " + Constant.incomeType + " = " +
                    rate + " " + currency);
            String finalAmount = "Final amount are <font color='#0b6b2b'>0 " + currency + "</font>";
            txtFinalAmount.setText(Constant.fromHtml(finalAmount));

            String finalCharges = "Final charges are <font color='#ce090c'>0 " + currency + "</font>";
            txtFinalCharge.setText(Constant.fromHtml(finalCharges));

            if (charge_type.contains("percentage")) {
                txtChargesNote.setText("Transaction Charges are " + charge + "%");
            } else {
                txtChargesNote.setText("Transaction Charges are " + charge + " " +
                        currency);
            }
        }
    }

    /**
     * method to check if mobile number is verified or not
     */
    private void checkMobileNumberStatus() {

        if (mobileStatus.equals("1")) {
            Constant.mobileNo = etId.getText().toString();
            etId.setBackgroundResource(R.drawable.round_border_green);
            etId.setEnabled(false);
            txtMobileMessage.setText("*Verified");
            txtMobileMessage.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreen));
            etId.setText(getMobileNumber());
        } else {
            etId.setBackgroundResource(R.drawable.round_border_red);
            etId.setEnabled(true);
            txtMobileMessage.setText("*Click here to verify now");
            txtMobileMessage.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorRed));

            // The verify handler is attached only on the unverified path. Calling this method
            // again after verification leaves the old listener in place, but the handler checks
            // mobileStatus and reports "already verified".
            txtMobileMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the length is checked: the text must be exactly 10 characters.
                    if (etId.getText().toString().equals(""))
                        Toast.makeText(getActivity(), "Please enter the mobile number.",
                                Toast.LENGTH_SHORT).show();
                    else if (etId.getText().toString().length() != 10)
                        Toast.makeText(getActivity(), "Please enter the valid mobile number.",
                                Toast.LENGTH_SHORT).show();
                    else if (mobileStatus.equals("1"))
                        Toast.makeText(getActivity(), "Mobile number already verified.",
                                Toast.LENGTH_SHORT).show();
                    else {
                        // The status is set to "1" before the request, because getParams reads it
                        // when the body is built. The server therefore receives "1", and the fail
                        // and error paths put it back to "0". The number is saved to preferences
                        // before the server answers.
                        mobileStatus = "1";
                        saveMobileNumber(etId.getText().toString());
                        updateMobileNumber(APIC.API_UPDATE_PROFILE);
                    }
                }
            });
        }
    }

    /**
     * save mobile number to the shared preferences file
     *
     * @param strMobile is the mobile number
     */
    private void saveMobileNumber(String strMobile) {
        // apply() writes asynchronously. getMobileNumber reads the same file and key, and returns
        // "" if the key was never written.
        SharedPreferences pref = getActivity().getSharedPreferences(Constant.UserPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Constant.mobileNoKey, strMobile);
        editor.apply();
    }

    /**
     * return the mobile number from the shared preferences file.
     *
     * @return the mobile number
     */
    private String getMobileNumber() {
        // Also refreshes the shared Constant.mobileNo static, not just the returned value.
        Constant.mobileNo = getActivity().getSharedPreferences(Constant.UserPref,
                Context.MODE_PRIVATE).getString(Constant.mobileNoKey, "");
        return Constant.mobileNo;
    }

    /**
     * method to update the mobile number with the given API
     *
     * @param apiPath is the API path
     */
    private void updateMobileNumber(String apiPath) {

        // Full-screen translucent progress dialog. Whether back can dismiss it depends on
        // Constant.isDialogCancelable, and both response callbacks dismiss it.
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A success that carries mobile_status reapplies the UI through
                    // checkMobileNumberStatus. A success without it leaves the "1" set before
                    // sending. A fail shows the server message and resets to "0".
                    if (jsonObject.getString("status").equals("success")) {

                        if (jsonObject.has("mobile_status")) {
                            mobileStatus = jsonObject.getString("mobile_status");
                            checkMobileNumberStatus();
                        }
                    } else if (jsonObject.getString("status").equals("fail")) {
                        Constant.showErrorDialog(getActivity(), "Message", jsonObject.
                                getString("message"));
                        mobileStatus = "0";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Constant.showErrorDialog(getActivity(), Constant.internetErrorTitle,
                            Constant.internetErrorMessage);
                    mobileStatus = "0";
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
                mobileStatus = "0";
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                // Values are read when Volley builds the body, not when the request is queued.
                params.put("mobile_no", etId.getText().toString());
                params.put("mobile_status", mobileStatus);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // The mobile and barcode requests use a socket timeout of 0, while getCharges uses
        // DefaultRetryPolicy.DEFAULT_TIMEOUT_MS. Retries and backoff use Volley's defaults in all
        // of them.
        int socketTimeout = 0;

        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        // All requests go through the one queue from Constant.getRequestQueue.
        RequestQueue queue = Constant.getRequestQueue(getActivity());
        queue.add(strReq);
    }

    /**
     * method to parse the response string of transaction detail
     *
     * @param responseString is the json string
     */
    private void parseTransactionDetailResponse(String responseString) {

        try {

            JSONObject responseObj = new JSONObject(responseString);
            // The balance is refreshed before the status check, so any response carrying "balance"
            // updates both action bars, even a failed one.
            Constant.balance = responseObj.has("balance") ? responseObj.
                    getString("balance") : Constant.balance;
            MainActivity.setActionBarBalance(getActivity());                   //setting the action bar balance.
            TransferPointActivity.setActionBarBalance(getActivity());

            // A missing "status" key throws JSONException and shows the generic error dialog.
            if (responseObj.getString("status").equals("success")) {

                // On success, TransferPointActivity is reopened with isPointTransfer=true and the
                // current activity is finished. The toast still has a context because finish()
                // does not detach the fragment immediately.
                Intent intent = new Intent(getActivity(), TransferPointActivity.class);
                intent.putExtra("isPointTransfer", true);
                startActivity(intent);
                getActivity().finish();

                if (responseObj.has("message"))
                    Toast.makeText(getActivity(), responseObj.getString("message"),
                            Toast.LENGTH_SHORT).show();
            } else if (responseObj.getString("status").equals("fail")) {

                // Fail and unknown statuses are handled alike: the server message is shown in a
                // dialog only if present, otherwise nothing is shown.
                if (responseObj.has("message"))
                    Constant.showErrorDialog(getActivity(), "Response From Server",
                            responseObj.getString("message"));
            } else {
                if (responseObj.has("message"))
                    Constant.showErrorDialog(getActivity(), "Response From Server",
                            responseObj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * method to get all the charges and other details.
     *
     * @param apiPath is the API path for fetching the charges
     */
    private void getCharges(String apiPath) {

        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                parseChargesResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The charges are requested per user and per transfer name, which is
                // TransferPointActivity.name.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("name", TransferPointActivity.name);

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;

        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        RequestQueue queue = Constant.getRequestQueue(getActivity());
        queue.add(strReq);
    }

    /**
     * method to parse json string and store it into the respective variables.
     *
     * @param jsonResp is the json string
     */
    private void parseChargesResponse(String jsonResp) {
        try {

            JSONObject dataObject = new JSONObject(jsonResp);

            // A non-success status skips all field updates and the UI keeps its defaults. The else
            // branch needs a "message" key, and without it the catch shows the generic error.
            if (dataObject.getString("status").equals("success")) {

                Constant.balance = dataObject.has("balance") ?
                        dataObject.getString("balance") : Constant.balance;

                // Each feature flag enables its section only when it is exactly "1". A missing
                // flag counts as "0", which hides the section.
                String strSelfReferral = dataObject.has("isSelfReferral") ?
                        dataObject.getString("isSelfReferral") : "0";
                isSelfReferral = strSelfReferral.equals("1");

                if (isSelfReferral)
                    layoutSelfReferral.setVisibility(View.VISIBLE);
                else
                    layoutSelfReferral.setVisibility(View.GONE);

                String strWhatsApp = dataObject.has("isWhatsApp") ?
                        dataObject.getString("isWhatsApp") : "0";
                boolean isWhatsApp = strWhatsApp.equals("1");

                if (isWhatsApp)
                    layoutWhatsApp.setVisibility(View.VISIBLE);
                else
                    layoutWhatsApp.setVisibility(View.GONE);

                String strBarcode = dataObject.has("isBarcode") ?
                        dataObject.getString("isBarcode") : "0";
                boolean isBarcode = strBarcode.equals("1");

                if (isBarcode)
                    layoutBarcode.setVisibility(View.VISIBLE);
                else
                    layoutBarcode.setVisibility(View.GONE);

                String strGmail = dataObject.has("isGmail") ?
                        dataObject.getString("isGmail") : "0";
                boolean isGmail = strGmail.equals("1");

                if (isGmail)
                    etGmail.setVisibility(View.VISIBLE);
                else
                    etGmail.setVisibility(View.GONE);

                // Used by the contact insert form opened from txtNumberMessage. It stays "" when
                // absent.
                paytmNumber = dataObject.has("paytmNumber") ?
                        dataObject.getString("paytmNumber") : "";

                String paytmMessage = dataObject.has("paytmMessage") ?
                        dataObject.getString("paytmMessage") : "";
                // The server message is followed by a colored, bold prompt. fromHtml renders it,
                // so the "\n\n" has no visible effect and the <br> supplies the line break.
                String str = paytmMessage + "\n\n<font color='" + ContextCompat.getColor(getActivity(),
                        R.color.colorPrimary) + "'><br><b>Click here to save the Contact</b></font>";
                txtNumberMessage.setText(Constant.fromHtml(str));

                // The remaining settings fall back to defaults when absent: "0" for numbers,
                // "percentage" for charge_type, "rupees" for name and "" for currency.
                name = dataObject.has("name") ? dataObject.getString("name") : "rupees";
                rate = dataObject.has("rate") ? dataObject.getString("rate") : "0";
                point = dataObject.has("point") ? dataObject.getString("point") : "0";
                charge = dataObject.has("charge") ? dataObject.getString("charge") : "0";
                charge_type = dataObject.has("charge_type") ? dataObject.getString("charge_type") : "percentage";
                minimumPointSelf = dataObject.has("minimum_point_self") ? dataObject.getString("minimum_point_self") : "0";
                maximumPointSelf = dataObject.has("maximum_point_self") ? dataObject.getString("maximum_point_self") : "0";
                minimumPointReferral = dataObject.has("minimum_point_referral") ? dataObject.getString("minimum_point_referral") : "0";
                maximumPointReferral = dataObject.has("maximum_point_referral") ? dataObject.getString("maximum_point_referral") : "0";
                currency = dataObject.has("currency") ? dataObject.getString("currency") : "";

                // This note ends with the name field rather than the currency. The first keystroke
                // lets calculation() replace it with the currency form.
                txtNote.setText(point + " " + Constant.incomeType + " = " + rate + " " + name);
                txtValueNote.setText(rate + " " + currency + " = " + point + " " + Constant.incomeType);

                String finalAmount = "<b>Final amount are</b> <font color='#0b6b2b'><b>0</b></font> <b>" + currency + "</b>";
                txtFinalAmount.setText(Constant.fromHtml(finalAmount));

                String finalCharges = "<b>Final charges are</b> <font color='#ce090c'><b>0</b></font> <b>" + currency + "</b>";
                txtFinalCharge.setText(Constant.fromHtml(finalCharges));

                if (charge_type.contains("percentage")) {
                    txtChargesNote.setText("Transaction Charges are " + charge + "%");
                } else {
                    txtChargesNote.setText("Transaction Charges are " + charge + " " + currency);
                }

                // Commas are stripped before parsing, so "1,500" gives 1500.0. A non-numeric value
                // throws into the catch, and the fields assigned after this line keep their
                // previous values.
                selfCoin = dataObject.has("self_coin") ?
                        Float.valueOf(dataObject.getString("self_coin").replace(",", "")) : 0;

                rbtnSelfCoin.setText("Self " + Constant.incomeType + " (" + selfCoin + ")");
                txtSelf.setText("You will get full amount of your self " + Constant.incomeType);


                referralCoin = dataObject.has("referral_coin") ?
                        Float.valueOf(dataObject.getString("referral_coin").replace(",", "")) : 0;

                rbtnReferralCoin.setText("Referral " + Constant.incomeType +
                        " (" + referralCoin + ")");
                txtReferral.setText("You will get amount according to your active ratio.");

                // Drives the label text and whether the pick and upload handlers are blocked.
                barcodeStatus = dataObject.has("barcode_status") ?
                        dataObject.getString("barcode_status") : "0";

                if (barcodeStatus.equals("1")) {
                    txtPhotoName.setText("Barcode Verified");
                } else {
                    txtPhotoName.setText("Barcode Need to Verify");
                }

                // Must run last, after etId and txtMobileMessage exist, because
                // checkMobileNumberStatus styles them and may attach the verify handler.
                mobileStatus = dataObject.has("mobile_status") ?
                        dataObject.getString("mobile_status") : "0";
                checkMobileNumberStatus();

            } else {
                Toast.makeText(getActivity(), dataObject.getString("message"),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the gallery pick is handled. super is called for every request code.
        if (requestCode == RESULT_LOAD_IMAGE) {
            try {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    // Get the Image from data
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Get the cursor
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    // Move to first row
                    if (cursor != null) {
                        try {
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                            picturePath = cursor.getString(columnIndex);

                            txtPhotoName.setText(picturePath);
                        } finally {
                            cursor.close();
                        }
                        // The Base64 encoding starts only after picturePath is set. Its argument
                        // is not read by doInBackground.
                        new GetBitmapFromPath().execute("");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * method to convert the image path into a bitmap and encode it as Base64.
     */
    private class GetBitmapFromPath extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {

            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Constant.isDialogCancelable);
            if (progressDialog.getWindow() != null)
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // Decodes at half width and half height, a quarter of the pixels: a 4000×3000
                // photo becomes 2000×1500.
                bmOptions.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(picturePath, bmOptions);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // JPEG quality 20 on a 0–100 scale keeps the upload small.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayOutputStream);
                byte[] imageBytes = byteArrayOutputStream.toByteArray();

                // Base64.DEFAULT inserts line breaks into the output. The form-urlencoded body
                // escapes them when sending.
                strBarcode = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Runs on the main thread after the background work. The dialog is dismissed whether
            // or not encoding succeeded.
            progressDialog.dismiss();
        }
    }

    /**
     * method to send the barcode to the server with the help of the API.
     *
     * @param apiPath is the API path
     */
    private void sendBarcode(String apiPath) {
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("barcode_status")) {
                        barcodeStatus = jsonObject.getString("barcode_status");
                    }

                    if (jsonObject.has("message")) {
                        Constant.showErrorDialog(getActivity(), "Success", jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("barcode_photo", strBarcode);

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        int socketTimeout = 0;

        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        RequestQueue queue = Constant.getRequestQueue(getActivity());
        queue.add(strReq);
    }

    /**
     * method to send the transfer the point to the server.
     *
     * @param apiPath is the API Path
     */
    private void sendTransactionDetail(String apiPath) {

        // The inputs and the chosen pool are copied into finals before the request is built, while
        // finalAmount and chargeAmount are read from the fields when getParams runs.
        final String point = etPoint.getText().toString();
        final String account_id = etId.getText().toString();
        final String gmail = etGmail.getText().toString();
        // "self" only when the self option is checked, otherwise "referral". The same value is
        // sent even when the self/referral section is hidden.
        final String type = rbtnSelfCoin.isChecked() ? "self" : "referral";

        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                parseTransactionDetailResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                // Every network error gets the same "Internal Server Error" dialog, whatever its
                // cause.
                Constant.showErrorDialog(getActivity(), "Error", "Internal Server Error");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                // The floats are sent in Java's default text form, so 4.9 becomes "4.9" and 5
                // becomes "5.0".
                params.put("amount", "" + finalAmount);
                params.put("charge_amount", "" + chargeAmount);
                params.put("charge", charge);
                params.put("charge_type", charge_type);
                params.put("point", point);
                // name comes from the activity's static field, while charge, charge_type and
                // currency come from this fragment's parsed response.
                params.put("name", TransferPointActivity.name);
                params.put("account_id", account_id);
                params.put("currency", currency);
                params.put("email", gmail);
                params.put("type", type);

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        int socketTimeout = 0;

        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        RequestQueue queue = Constant.getRequestQueue(getActivity());
        queue.add(strReq);
    }
}
