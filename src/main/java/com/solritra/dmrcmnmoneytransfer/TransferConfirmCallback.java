/*
 * Listener for TransferResponseHandler's confirmation dialog; calls doTransfer with its amount and
 * mode, then "", 0, "".
 */
package com.solritra.dmrcmnmoneytransfer;

import c.c.a.a.j.a_2;

class TransferConfirmCallback implements a_2 {
    final TransferResponseHandler handler;

    TransferConfirmCallback(TransferResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void a() {
        handler.send.doTransfer(handler.amount, handler.transferMode, "", 0, "");
    }
}
