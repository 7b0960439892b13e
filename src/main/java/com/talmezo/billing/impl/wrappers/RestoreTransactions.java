package com.talmezo.billing.impl.wrappers;

/**
 * A request to restore the owned purchases, kept until the Play Store answers its request id.
 * It carries nothing: the restored purchases arrive as purchase state changes.
 */
public class RestoreTransactions {
}
