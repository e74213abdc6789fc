package com.tordevio.sdk.messaging.event;

import com.tordevio.sdk.messaging.dao.Tx;

/**
 * Posted when a new transaction has been stored.
 */
public class NewTransactionSavedEvent {

	/**
	 * Holds the transaction passed in, so listeners see its current state.
	 */
	protected Tx mTransaction;

	public NewTransactionSavedEvent(Tx transaction) {
		mTransaction = transaction;
	}

	public Tx getTransaction() {
		return mTransaction;
	}
}
