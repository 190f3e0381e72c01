/*
 * Listener of the enrol success dialog: puts the enrolled customerNo into searchMobileEdit and
 * calls getSenderDetails with it.
 */
package com.solritra.dmrcmnmoneytransfer;

import c.c.a.a.j.a_2;

/*Success Message*/

class EnrollSuccessCallback implements a_2 {
    final EnrollResponseHandler handler;

    EnrollSuccessCallback(EnrollResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void a() {
        handler.clickHandler.send.searchLayout.R();
        handler.clickHandler.send.searchMobileEdit.setText(handler.customerNo);

        handler.clickHandler.send.getSenderDetails(handler.customerNo);
    }
}
