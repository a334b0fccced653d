package com.tendcloud.appcpa;

/**
 * Stand-in for the TalkingData ad-tracking order: accepts the order and its items and keeps
 * nothing.
 */
public class Order {
    public static Order createOrder(String orderId, int total, String currencyType) {
        return new Order();
    }

    public Order addItem(String itemId, String category, String name, int unitPrice, int amount) {
        return this;
    }
}
