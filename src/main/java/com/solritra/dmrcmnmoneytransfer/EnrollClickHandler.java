/*
 * Handles a click that submits the sender details typed into DMRCMNBMTSend. It checks the fields
 * in a fixed order and stops at the first failure with an error dialog and focus on that field.
 * When every check passes, it builds an MRREQ XML request, wraps it through
 * basePage.buildSoapRequest, shows the progress dialog and posts it to AppService.asmx.
 * EnrollResponseHandler receives the result and reaches the screen through this handler's send
 * field.
 */
package com.solritra.dmrcmnmoneytransfer;

import android.view.View;

import c.b.c.a_2;

import com.allmodulelib.GlobalData;
import com.allmodulelib.beans.AppConfig;
import com.allmodulelib.model.SessionData;

class EnrollClickHandler implements View.OnClickListener {
    /**
     * The owning screen; its edit fields, spinner, stateList and base-page helpers supply every
     * value read here.
     */
    final DMRCMNBMTSend send;

    EnrollClickHandler(DMRCMNBMTSend send) {
        this.send = send;
    }

    @Override
    public void onClick(View view) {

        // All values are read once, before any check; only canoEdit's text is trimmed, so isEmpty
        // below lets through a field holding only spaces.
        String mobileNo = send.senderMobileEdit.getText().toString();
        String fname = send.firstNameEdit.getText().toString();
        String lname = send.lastNameEdit.getText().toString();
        String add1 = send.address1Edit.getText().toString();
        String add2 = send.address2Edit.getText().toString();
        String add3 = send.address3Edit.getText().toString();
        String pincode = send.pincodeEdit.getText().toString();
        String city = send.cityEdit.getText().toString();


        if (mobileNo.isEmpty()) {
            send.dmrBasePage.showErrorDialog(send, "Kindly Provide Sender Mobile No.");
            send.senderMobileEdit.requestFocus();
            return;
        }

        // Only the length is checked: any 10 characters pass, and 9 or 11 stop here.
        if (mobileNo.length() != 10) {
            send.dmrBasePage.showErrorDialog(send, "Kindly Provide 10 Digit Sender Mobile No.");
            send.senderMobileEdit.requestFocus();
            return;
        }


        if (fname.isEmpty()) {
            send.dmrBasePage.showErrorDialog(send, "Kindly Provide Sender Name");
            send.firstNameEdit.requestFocus();
            return;
        }

        if (lname.isEmpty()) {
            send.dmrBasePage.showErrorDialog(send, "Kindly Provide Sender Name");
            send.lastNameEdit.requestFocus();
            return;
        }

        if (add1.isEmpty()) {
            send.dmrBasePage.showErrorDialog(send, "Kindly Provide Sender Address");
            send.address1Edit.requestFocus();
            return;
        }

        if (add2.isEmpty()) {
            send.dmrBasePage.showErrorDialog(send, "Kindly Provide Sender Address");
            send.address2Edit.requestFocus();
            return;
        }

        if (add3.isEmpty()) {
            send.dmrBasePage.showErrorDialog(send, "Kindly Provide Sender Address");
            send.address3Edit.requestFocus();
            return;
        }

        if (pincode.isEmpty()) {
            send.dmrBasePage.showErrorDialog(send, "Kindly Provide Sender Pincode");
            send.pincodeEdit.requestFocus();
            return;
        }

        if (city.isEmpty()) {
            send.dmrBasePage.showErrorDialog(send, "Kindly Provide Sender City");
            send.cityEdit.requestFocus();
            return;
        }

        // A position below 0 means nothing is selected, since AdapterView reports -1 when there is
        // no selection.
        if (send.stateSpinner.getSelectedItemPosition() < 0) {
            send.dmrBasePage.showErrorDialog(send, "Kindly Select Sender State");
            send.stateSpinner.requestFocus();
            return;
        }
        // stateList must be in the same order as the spinner's items, since the selected position
        // indexes it directly.
        String statecode = send.stateList.get(send.stateSpinner.getSelectedItemPosition()).getCode();
        // Only user-typed values go through escapeXml, so an & or < in an address becomes an
        // entity instead of breaking the element; the session, state, service type, location and
        // bnkpp values are inserted as they are.
        String strrequest = "<MRREQ><REQTYPE>" + "DMRCE" + "</REQTYPE><MOBILENO>"
                + SessionData.getMobileNo() + "</MOBILENO><SMSPWD>"
                + SessionData.getSmsPassword() + "</SMSPWD><CUSTOMERNO>" + escapeXml(mobileNo)
                + "</CUSTOMERNO><FNAME>" + escapeXml(fname)
                + "</FNAME><LNAME>" + escapeXml(lname)
                + "</LNAME><AD1>" + escapeXml(add1)
                + "</AD1><AD2>" + escapeXml(add2)
                + "</AD2><AD3>" + escapeXml(add3)
                + "</AD3><PC>" + escapeXml(pincode)
                + "</PC><CITY>" + escapeXml(city)
                + "</CITY><STATE>" + statecode
                + "</STATE><SPTP>" + GlobalData.serviceType
                + "</SPTP><LT>" + SessionData.getLatitude() + "</LT><LG>" + SessionData.getLongitude() + "</LG>"
                + "<GAC>" + SessionData.getGpsAccuracy() + "</GAC>"
                + "<BNKPP>" + DMRCMNBMTSend.bnkpp + "</BNKPP>"
                + "<CANO>" + escapeXml(send.canoEdit.getText().toString().trim()) + "</CANO>"
                + "</MRREQ>";

        // The same method name is passed to the request below as well.
        String strFinalRequest = send.basePage.buildSoapRequest(strrequest, "DMRCMN_CustomerEnroll");

        // Shown before the request is sent; every path in EnrollResponseHandler calls
        // BasePage.hideProgressDialog.
        send.basePage.showProgressDialog(send);

//Perform network operation
        a_2.j searchRequest = c.b.a_2.b(AppConfig.getBaseUrl() + "AppService.asmx");
        searchRequest.w("application/soap+xml");
        searchRequest.u(strFinalRequest.getBytes());
        searchRequest.z("DMRCMN_CustomerEnroll");
        searchRequest.y(c.b.c.e_2.HIGH);
        // mobileNo travels to EnrollResponseHandler so that, after success, the same number can be
        // searched.
        searchRequest.v().p(new EnrollResponseHandler(this, mobileNo));
    }

    /**
     * Replaces the five XML-reserved characters with entities and copies everything else
     * unchanged. For example, "A&B" becomes "A&amp;B". A null value throws at value.length().
     */
    private static String escapeXml(String value) {
        // The length is only a starting capacity; entities make the result longer, for example
        // "A&B" of 3 characters becomes 7.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
