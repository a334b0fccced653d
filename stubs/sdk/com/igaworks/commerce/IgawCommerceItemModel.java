package com.igaworks.commerce;

/**
 * Stand-in for the Igaworks commerce item model: accepts one purchased item and keeps nothing.
 */
public class IgawCommerceItemModel {
    public IgawCommerceItemModel(String orderId, String productId, String productName, double price,
                                 int quantity, IgawCommerce.Currency currency, String category) {
    }
}
