package com.quavavo.billingutils;

/**
 * One purchase the store reports (InventoryCache keeps them by SKU; Security checks its developer
 * payload). Callers read none of its members yet.
 */
public class Purchase {
}
