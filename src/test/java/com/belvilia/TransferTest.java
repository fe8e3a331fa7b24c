/*
 * Tests the coin transfer flow: picking an international or domestic exchange from the drawer,
 * choosing the first option, and using TransferPointActivity to verify the mobile number, validate
 * the coin amount, show amount and charge, upload a barcode and send the transfer request. The
 * form helper queues the options and charges answers, walks from the main screen to the loaded
 * transfer screen, and stores the option count in rows. JSON is written with single quotes and
 * converted by j, so opt and charges can be spliced into answers and edited with replace.
 */
package com.belvilia;

import static android.app.Activity.RESULT_OK;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvilia.menu.MainActivity;
import com.belvilia.redeem.TransferPointActivity;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class TransferTest extends AppTest {

    /**
     * Row count of the last options list opened by form.
     */
    int rows;

    /**
     * Turns every single quote into a double quote, so test values cannot hold an apostrophe.
     */
    static String j(String s) {
        return s.replace('\'', '"');
    }

    /**
     * One option worth rate 1 per 100 points, allowed between 500 and 2000 points, with the
     * caller's charge and charge type.
     */
    static String opt(String name, String charge, String type) {
        return j("{'name':'" + name + "','rate':'1','point':'100','charge':'" + charge + "','charge_type':'" + type
                + "','currency':'USD','min_point':'500','max_point':'2000'}");
    }

    /**
     * getCharges answer: balance 3000, self coin 800 with a 600 to 1500 range, referral coin 600
     * with a 200 to 500 range, a 5 percent charge; mobile status and self-referral flag come from
     * the caller.
     */
    static String charges(String mobile, String selfReferral) {
        return j("{'status':'success','balance':'3000','isSelfReferral':'" + selfReferral + "','isWhatsApp':'1','isBarcode':'1',"
                + "'isGmail':'1','paytmNumber':'9000000000','paytmMessage':'Save us','name':'PayPal','rate':'1','point':'100',"
                + "'charge':'5','charge_type':'percentage','minimum_point_self':'600','maximum_point_self':'1500',"
                + "'minimum_point_referral':'200','maximum_point_referral':'500','currency':'USD','self_coin':'800',"
                + "'referral_coin':'600','barcode_status':'0','mobile_status':'" + mobile + "'}");
    }

    /** First → main → the drawer's entry → the options → the first option's transfer form, loaded. */
    TransferPointActivity form(String type, String options, String charges) throws Exception {
        // International options come from exchanges, domestic ones from domestic_exchanges.
        String ep = type.equals("international") ? "exchanges" : "domestic_exchanges";
        server.answer(ep, j("{'status':'success','content':[" + options + "]}")).answer("getCharges", charges);
        MainActivity main = openMain();
        shadowOf((ListView) main.findViewById(R.id.drawerList)).performItemClick(Arrays.asList(MENU).indexOf(type));
        Activity detail = launchNext(main);
        // The options screen's title is "Menu " followed by the entry key.
        assertEquals("Menu " + type, text(detail, R.id.txtTitle));
        ListView list = detail.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("7", server.form(ep).get("user_id"));
        rows = list.getAdapter().getCount();
        shadowOf(list).performItemClick(0);
        TransferPointActivity t = launchNext(detail);
        // A non-empty mobile message is the sign that the charges answer has been applied.
        waitFor(() -> text(t, R.id.txtMobileMessage).length() > 0);
        return t;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Toasts are reset first so a toast left from an earlier step cannot satisfy the check.
     */
    static String transfer(Activity t) {
        ShadowToast.reset();
        t.findViewById(R.id.btnTransfer).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void internationalTransferFromOptionsToHistory() throws Exception {
        server.answer("update_profile", j("{'status':'success','mobile_status':'1'}"))
                .answer("transfer_request", j("{'status':'success','balance':'2000','message':'Requested'}"))
                .answer("transfer_history", j("{'status':'success','content':[{'name':'PayPal','point':'1000','amount':'9.5',"
                        + "'currency':'USD','account_id':'9876543210','status':'pending','date':'2024-05-01'}]}"));
        TransferPointActivity t = form("international", opt("PayPal", "5", "percentage") + "," + opt("Bank", "2", "fixed"), charges("0", "0"));
        assertEquals(2, rows);
        // The picked option is copied into static fields; min and max points are held as doubles,
        // hence "500.0" and "2000.0".
        assertEquals("PayPal 1 100 5 percentage USD 500.0 2000.0 true", String.join(" ", TransferPointActivity.name, TransferPointActivity.rate,
                TransferPointActivity.point, TransferPointActivity.charge, TransferPointActivity.charge_type, TransferPointActivity.currency,
                "" + TransferPointActivity.min_point, "" + TransferPointActivity.max_point, "" + TransferPointActivity.isInternational));
        // getCharges posts the picked option's name.
        assertEquals(Map.of("user_id", "7", "name", "PayPal"), server.form("getCharges"));
        // Rate 1 and point 100 read as "1 USD = 100 Coin"; a percentage charge of 5 reads "5%".
        assertEquals("1 USD = 100 Coin / Transaction Charges are 5%", text(t, R.id.txtValueNote) + " / " + text(t, R.id.txtChargesNote));
        // isSelfReferral 0 hides the self/referral choice, while the WhatsApp, barcode and Gmail
        // flags of 1 show their fields.
        assertEquals(Arrays.asList(GONE, VISIBLE, VISIBLE, VISIBLE), Arrays.asList(t.findViewById(R.id.layoutSelfReferral).getVisibility(),
                t.findViewById(R.id.layoutWhatsApp).getVisibility(), t.findViewById(R.id.layoutBarcode).getVisibility(),
                t.findViewById(R.id.etGmail).getVisibility()));
        ((EditText) t.findViewById(R.id.etPoint)).setText("1000");
        // 1000 coins at 100 per unit and rate 1 give 10.0 USD; 5 percent of that is a 0.5 charge,
        // leaving 9.5.
        assertEquals("1000.0 Coin = 10.0 USD", text(t, R.id.txtNote));
        assertEquals("Final amount are 9.5 USD", text(t, R.id.txtFinalAmount));
        assertEquals("Final charges are 0.5 USD", text(t, R.id.txtFinalCharge));

        EditText id = t.findViewById(R.id.etId);
        // With mobile_status 0 the id stays editable until verified.
        assertTrue(id.isEnabled());
        // Tapping the message posts update_profile with the number and mobile_status 1; success
        // locks the id field and turns the message green.
        t.findViewById(R.id.txtMobileMessage).performClick();
        waitFor(() -> !id.isEnabled());
        assertEquals(Map.of("user_id", "7", "mobile_no", "9876543210", "mobile_status", "1"), server.form("update_profile"));
        assertEquals(ContextCompat.getColor(t, R.color.colorGreen), ((TextView) t.findViewById(R.id.txtMobileMessage)).getCurrentTextColor());

        ((EditText) t.findViewById(R.id.etGmail)).setText("asha@gmail.com");
        t.findViewById(R.id.btnTransfer).performClick();
        waitFor(t::isFinishing);
        // A TreeMap sorts the keys so the comparison does not depend on HashMap order; with the
        // choice hidden, type is "referral".
        assertEquals("{account_id=9876543210, amount=9.5, charge=5, charge_amount=0.5, charge_type=percentage, currency=USD, "
                + "email=asha@gmail.com, name=PayPal, point=1000, type=referral, user_id=7}", new TreeMap<>(server.form("transfer_request")).toString());
        // The new balance from the answer, after the rupee symbol and a space, should appear both
        // on the main screen and here.
        String balance = t.getString(R.string.rupee_symbol) + " 2000";
        assertEquals(balance, MainActivity.txtTotalUser.getText().toString());
        assertEquals(balance, text(t, R.id.txtBalance));
        // On success another TransferPointActivity is started with isPointTransfer, showing the
        // history.
        TransferPointActivity history = launchNext(t);
        assertTrue(history.getIntent().getBooleanExtra("isPointTransfer", false));
        ListView list = history.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("7", server.form("transfer_history").get("user_id"));
        // A history row's line1 is the name, then the points with " Coin".
        assertEquals("PayPal - 1000 Coin", ((Map<?, ?>) list.getAdapter().getItem(0)).get("line1"));
    }

    @Test
    public void domesticChecksInOrderFixedChargeAndFailAnswer() throws Exception {
        server.answer("domestic_transfer_request", j("{'status':'fail','message':'Transfers are closed today'}"));
        // the charges answer, not the picked option, sets the charge
        TransferPointActivity t = form("domestic", opt("Bank", "2", "fixed"),
                charges("0", "1").replace(j("'charge':'5','charge_type':'percentage'"), j("'charge':'3','charge_type':'fixed'")));
        assertFalse(TransferPointActivity.isInternational);
        // isSelfReferral 1 shows the self/referral choice.
        assertEquals(VISIBLE, t.findViewById(R.id.layoutSelfReferral).getVisibility());
        EditText id = t.findViewById(R.id.etId), points = t.findViewById(R.id.etPoint);
        // The checks run in a fixed order: id, coin amount, mobile verification, then balance and
        // ranges.
        id.setText("");
        assertEquals("Please Enter the Bank ID", transfer(t));
        id.setText("9876543210");
        assertEquals("Please Enter the Coin", transfer(t));
        points.setText("700");
        assertEquals("You need to verify your Mobile Number.", transfer(t));
        t.findViewById(R.id.txtMobileMessage).performClick(); // update_profile not answered: still unverified
        // update_profile has no answer yet, so the 404 reply should end in the exception error
        // dialog.
        waitForDialog(Constant.exceptionErrorMessage);
        assertEquals("You need to verify your Mobile Number.", transfer(t));
        // Queued now, this answer serves every later update_profile.
        server.answer("update_profile", j("{'status':'success','mobile_status':'1'}"));
        t.findViewById(R.id.txtMobileMessage).performClick();
        waitFor(() -> !id.isEnabled());
        // 4000 exceeds the 3000 balance; 2500 and 400 fall outside the option's 500 to 2000; with
        // referral picked, 700 exceeds the 600 referral coin and 550 its 500 maximum; the one-item
        // row picks self, then 900 exceeds the 800 self coin and 550 is under the 600 self
        // minimum.
        String[][] refused = {{"4000", "You Don't Have a enough credit in your wallet."}, {"2500", "Maximum Transfer Coin is: 2000.0"},
                {"400", "Minimum Transfer Coin is: 500.0"}, {"700", "you have insufficient Referral Coin"},
                {"550", "Maximum Transfer Coin is: 500.0"}, {"self"}, {"900", "you have insufficient Self Coin"},
                {"550", "Minimum Transfer Coin is: 600.0"}};
        for (String[] r : refused) {
            if (r.length == 1) {
                ((RadioButton) t.findViewById(R.id.rbtnSelfCoin)).setChecked(true);
                continue;
            }
            points.setText(r[0]);
            // The amount is the assertion message, so a failure names the case.
            assertEquals(r[0], r[1], transfer(t));
        }
        // No refused amount reached the server.
        assertEquals(0, server.count("domestic_transfer_request"));
        // 700 fits every self limit; 700 coins give 7.0 USD, and the fixed charge of 3 leaves 4.0.
        points.setText("700");
        assertEquals("Final amount are 4.0 USD", text(t, R.id.txtFinalAmount));
        assertEquals("Final charges are 3.0 USD", text(t, R.id.txtFinalCharge));
        t.findViewById(R.id.btnTransfer).performClick();
        waitForDialog("Transfers are closed today");
        assertEquals("Response From Server: Transfers are closed today", dialogText());
        Map<String, String> sent = server.form("domestic_transfer_request");
        // The request carries type self and the charges answer's fixed 3, not the option's 2.
        assertEquals("self 4.0 3.0 3 fixed 700", sent.get("type") + " " + sent.get("amount") + " " + sent.get("charge_amount") + " "
                + sent.get("charge") + " " + sent.get("charge_type") + " " + sent.get("point"));
        // A domestic transfer never uses the international endpoint.
        assertEquals(0, server.count("transfer_request"));
        // A fail answer keeps the screen open.
        assertFalse(t.isFinishing());
    }

    @Test
    public void barcodePickedFromGalleryIsUploaded() throws Exception {
        server.answer("update_profile", j("{'status':'success','barcode_status':'1','message':'Barcode uploaded'}"));
        // Mobile status 1: the number is already verified here.
        TransferPointActivity t = form("international", opt("PayPal", "5", "percentage"), charges("1", "0"));
        File jpeg = File.createTempFile("barcode", ".jpg");
        // A real 40 by 40 JPEG on disk, so the upload has readable image bytes.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Uri picked = Uri.parse("content://gallery.app/images/5");
        // Resolves the picked URI to the temp file: every column is index 0 and every string is
        // the file path.
        shadowOf(t.getContentResolver()).setCursor(picked, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int index) { return jpeg.getPath(); }
            public void close() { }
        });
        // Tapping the photo label should start an ACTION_PICK for a result.
        t.findViewById(R.id.lblPhotoName).performClick();
        IntentForResult pick = shadowOf(t).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(t).receiveResult(pick.intent, RESULT_OK, new Intent().setData(picked));
        assertEquals(jpeg.getPath(), text(t, R.id.txtPhotoName));
        // Waits until the latest dialog has closed before uploading.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        t.findViewById(R.id.imageViewUpload).performClick();
        waitForDialog("Barcode uploaded");
        // barcode_photo is sent Base64-encoded; ffd8 is the JPEG start-of-image marker, so the
        // upload is JPEG data.
        byte[] photo = Base64.decode(server.form("update_profile").get("barcode_photo"), Base64.DEFAULT);
        assertEquals("ffd8", String.format("%02x%02x", photo[0], photo[1]));
        assertEquals("7", server.form("update_profile").get("user_id"));
    }
}
