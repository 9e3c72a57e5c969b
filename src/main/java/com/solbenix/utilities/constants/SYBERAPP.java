package com.solbenix.utilities.constants;

/**
 * App-wide constants. Keep the history list's order, since callers pick entries by index.
 */
public class SYBERAPP {

    /** Page sizes offered in the transaction history: [0] for the last transactions, [1] the default. */
    public static final String[] TRANSACTION_HISTORY_LENGTHS_LIST = {"5", "10", "20", "50"};
}
