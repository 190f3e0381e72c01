/*
 * Shared helpers for the money-transfer screens: a printable payment receipt and two message
 * dialogs. showPaymentReceipt builds the receipt as one HTML string and loads it into an
 * off-screen WebView kept in printWebView. When loading finishes, that WebView's client calls
 * printView, then calls BasePage.hideProgressDialog and clears the field. Printing therefore
 * begins only after showPaymentReceipt has returned. showErrorDialog and showSuccessDialog pass
 * the message and fixed colour, icon and label resources to dialog builders whose listeners do
 * nothing.
 */
package com.solritra.dmrcmnmoneytransfer;

import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import c.c.a.a.b_2;
import c.c.a.a.d_2;
import c.c.a.a.j.a_2;

import com.allmodulelib.BasePage;
import com.allmodulelib.beans.AppConfig;
import com.allmodulelib.model.SessionData;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Other classes call these methods through an instance, and each method works with the Context it
 * is given rather than with this activity, both for the WebView and print service and for the
 * dialogs.
 */
public class DMRCMNBasePage extends AppCompatActivity {
    /**
     * Non-null only from showPaymentReceipt until that receipt's page has loaded; a second call
     * before then replaces it with the newer WebView.
     */
    private WebView printWebView;

    /**
     * Prints the given WebView as a job named "Document" with default print attributes. The print
     * service is fetched only from API 19 (KitKat). From API 21 (Lollipop) the adapter takes the job
     * name; on API 19 and 20 the older adapter without a name is used.
     */
    private void printView(Context context, WebView printWebView) {

        // Both stay null below API 19, where neither is assigned; the same version guard around
        // print() keeps them unused there.
        PrintManager printManager = null;

        PrintDocumentAdapter printAdapter = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            printManager = (PrintManager) context

                    .getSystemService(Context.PRINT_SERVICE);

        }

        // The named overload of createPrintDocumentAdapter exists only from API 21, which is why
        // the branches split here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            printAdapter = printWebView.createPrintDocumentAdapter("Document");

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            printAdapter = printWebView.createPrintDocumentAdapter();

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // A PrintAttributes built with nothing set leaves paper size, colour mode and margins
            // to the system print dialog; the job name matches the one given to the adapter on API
            // 21 and up.
            printManager.print("Document", printAdapter, new PrintAttributes.Builder().build());

        }

    }

    /**
     * Builds an HTML receipt, loads it into a WebView that is never shown, and prints it once the
     * page has loaded. Each value fills the row of its name; status is not printed, statusText
     * fills Status.
     */
    public void showPaymentReceipt(final Context context, String bankRefNo,
                                   String strTid, String senderName, String senderMob,
                                   String beneficiary, String status,
                                   String accountNo, String amount, String transactionDate, String statusText, String mode) {

        // Never attached to any layout; it exists only so the receipt HTML can be rendered and
        // then printed, and it is created with the caller's Context.
        WebView webView = new WebView(context);
        // Kept until printing has started, so the WebView is not collected before its page loads.
        printWebView = webView;
        // The client is set before the load begins at the end of this method, so onPageFinished is
        // in place for that load.
        webView.setWebViewClient(new WebViewClient() {
            @Override

            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets this WebView load any navigated URL itself instead of
                // handing it to another app.
                return false;

            }

            // Overrides WebViewClient.onPageFinished even without an @Override annotation, because
            // the signature matches; it runs on the main thread once the receipt page has loaded.
            public void onPageFinished(WebView view, String url) {

                // view is the WebView created above, so the printed document is exactly the loaded
                // receipt.
                printView(context, view);

                BasePage.hideProgressDialog();

                // Cleared only after print() has received the adapter, so the reference lasts for
                // the whole load.
                printWebView = null;

            }

        });
        // The timestamp is always taken in the Asia/Calcutta zone, whatever the device zone is.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0 for January, so 1 is added to get the usual month number.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);

        // HOUR_OF_DAY gives the 24-hour value, 0 to 23.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        // No field is zero-padded, and all six are joined by colons after the footer text, a <br/>
        // and " at "; for example day 5, Calendar.MONTH 2, hour 9, minute 7 and second 3 give
        // "5:3:Y:9:7:3", with Y the year.
        String strfooter = SessionData.getFooterText() + "<br/> at " + String.valueOf(day) + ":" + String.valueOf(month) + ":" + String
                .valueOf(year) + ":" + hour + ":" + min + ":" + sec;


        // One HTML page holds, in order, a print style with zero page margin, the logo from the
        // app's assets, and a bordered 250-pixel table with one label, colon and value row per
        // field. strfooter is centred below the table. The arguments are concatenated into the
        // markup as given.
        String strPrintResult = "<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title><style type=\"text/css\" media=\"print\">\n" +
                "        @page {\n" +
                "            size: auto; /* auto is the initial value */\n" +
                "            margin: 0mm; /* this affects the margin in the printer settings */\n" +
                "        }\n" +
                "\n" +
                "        html {\n" +
                "            background-color: #FFFFFF;\n" +
                "            margin: 0px; /* this affects the margin on the html before sending to printer */\n" +
                "        }\n" +
                "    </style>\n" +
                "    <style type=\"text/css\">\n" +
                "        .auto-style2 {\n" +
                "            text-align: justify;\n" +
                "        }\n" +
                "\n" +
                "        .auto-style4 {\n" +
                "            text-align: right;\n" +
                "            height: 2px;\n" +
                "            margin-top: 0px;\n" +
                "        }\n" +
                "\n" +
                "        tr {\n" +
                "            border-bottom: 1px solid black;\n" +
                "            border-collapse: collapse;\n" +
                "        }\n" +
                "\n" +
                "        \u200b.newStyle1 {\n" +
                "            font-family: Georgia, \"Times New Roman\", Times, serif;\n" +
                "        }\n" +
                "\n" +
                "        .newStyle2 {\n" +
                "            border-collapse: collapse;\n" +
                "        }\n" +
                "    </style>\n" +
                "</head>\n" +
                "<body onload=\"gotoHtml()\">\n" +
                "    <table style=\"width: auto; margin: 0px auto auto auto; border: none; height: 100%;\">\n" +
                "        <tr style=\"border: none;\">\n" +
                "            <td class=\"auto-style2\" style=\"text-align:center;\">\n" +
                "                <img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/icon.png\" style=\"width:100px; height:34px;\" />\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr style=\"border: none;\">\n" +
                "            <td class=\"auto-style2\" style=\"text-align:center;\">\n" +
                "                <h5 class=\"auto-style4\" style=\"text-align:center;\"></h5>\n" +
                "                <div style=\"height: 15px; width:100%;\">\n" +
                "                    <h4 class=\"auto-style4\" style=\"text-align:center;\">\n" +
                "                        <b><font color=\"blue\"><i>PAYMENT RECEIPT</i> </font></b>\n" +
                "                    </h4>\n" +
                "                </div>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td>\n" +
                "                <table style=\"width: 250px; padding: 3px 3px 3px 3px; border-top: none; border: 1px solid black; margin-bottom: auto; border-radius: 10px 10px; align:center;\">\n" +
                "                   <tr style=\"border: 0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Trn ID</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtTxDate\" style=\"font-size: 14px;\">" + strTid + "</td>\n" +
                "                    </tr>\n" +
                "                    <tr style=\"border: none;padding:0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Sender Name</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtSN\" style=\"font-size: 14px;\">" + senderName + "</td>\n" +
                "                    </tr>\n" +
                "                    <tr style=\"border: 0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Sender Mobile</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtCustMob\" style=\"font-size: 14px;\">" + senderMob + "</td>\n" +
                "                    </tr>\n" +
                "                    <tr style=\"border: 0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Beneficiary Name</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtStatus\" style=\"font-size: 14px;\">" + beneficiary + "</td>\n" +
                "                    </tr>\n" +
                "                    </tr>\n" +
                "                       <tr style=\"border: 0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Account</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtAmt\" style=\"font-size: 14px;\">" + accountNo + "</td>\n" +
                "                    </tr>\n" +
                "                    </tr>\n" +
                "                       <tr style=\"border: 0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Amount</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtAmt\" style=\"font-size: 14px;\">" + amount + "</td>\n" +
                "                    </tr>\n" +
                "                    </tr>\n" +
                "                       <tr style=\"border: 0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Transaction Date</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtAmt\" style=\"font-size: 14px;\">" + transactionDate + "</td>\n" +
                "                    </tr>\n" +
                "                    <tr style=\"border: none;padding:0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Bank Ref No</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtTID\" colspan=\"2\" style=\"font-size: 14px;\">" + bankRefNo + "</td>\n" +
                "                    </tr>\n" +
                "                    <tr style=\"border: none;padding:0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Status</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtTID\" colspan=\"2\" style=\"font-size: 14px;\">" + statusText + "</td>\n" +
                "                    </tr>\n" +
                "                   <tr style=\"border: none;padding:0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Transaction Mode</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtTID\" colspan=\"2\" style=\"font-size: 14px;\">" + mode + "</td>\n" +
                "                    </tr>\n" +
                "                </table>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td style=\"text-align: center\" id=\"txtFooter\">\n" +
                "                <font name=\"Times new Roman\"> <span class=\"newStyle1\">" + strfooter + "</span> </font>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "    </table>\n" +
                "</body>\n" +
                "</html>";


        // Loading starts only here, with no base URL and UTF-8 encoding; this method then returns,
        // and printing follows later from onPageFinished.
        webView.loadDataWithBaseURL(null, strPrintResult, "text/HTML", "UTF-8", null);
    }

    /**
     * Gives the b_2 builder AppConfig's dialog title, msg, the error background colour, the error
     * icon with white, and the OK button text from resources.
     */
    public void showErrorDialog(Context context, String msg) {
        new b_2(context)
                .m(AppConfig.getDialogTitle())
                .k(msg)
                .h(R.color.dialogErrorBackgroundColor)
                .j(R.drawable.ic_dialog_error, R.color.white)
                .g(false)
                .q(context.getString(R.string.dialog_ok_button))
                .p(R.color.dialogErrorBackgroundColor)
                .q(context.getString(R.string.dialog_ok_button))
                .r(new a_2() {
                    // The listener's a() is empty, so no follow-up code runs through it.
                    @Override
                    public void a() {

                    }
                })
                .n();
    }


    /**
     * Same pattern as showErrorDialog, but with the d_2 builder, the success colour and icon, and
     * white passed through t.
     */
    public void showSuccessDialog(Context context, String msg) {
        new d_2(context)
                .m(AppConfig.getDialogTitle())
                .k(msg)
                .h(R.color.dialogSuccessBackgroundColor)
                .j(R.drawable.ic_success, R.color.white)
                .g(false)
                .s(context.getString(R.string.dialog_ok_button))
                .u(R.color.dialogSuccessBackgroundColor)
                .t(R.color.white)
                .r(new a_2() {
                    // Empty, as in showErrorDialog, so the dialog leads to no further call from
                    // here.
                    @Override
                    public void a() {

                    }
                })
                .n();
    }
}
