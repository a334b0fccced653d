package com.mechat.mechatlibrary.bean;

/**
 * Stand-in for the Mechat SDK's agent (customer-service staff) info; the app only passes it on.
 */
public class MCService {
}
