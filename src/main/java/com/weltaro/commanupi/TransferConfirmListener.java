/*
 * Runs the transfer once the charge is confirmed, passing the callback's UPI ID, sender details
 * and payee name, together with the activity's amount, to submitTransfer.
 */
package com.weltaro.commanupi;

import c.c.a.a.j.a_2;

class TransferConfirmListener implements a_2 {
    final TransactionChargeCallback callback;

    TransferConfirmListener(TransactionChargeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a() {
        callback.listener.activity.submitTransfer(String.valueOf(callback.listener.activity.amount), callback.upiId, callback.senderMobile, callback.senderName, callback.name);
    }
}
