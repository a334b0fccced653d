package com.igaworks.commerce;

/**
 * Stand-in for the Igaworks commerce API: only the currency the app tags purchases with.
 */
public class IgawCommerce {
    public enum Currency {
        KR_KRW
    }
}
