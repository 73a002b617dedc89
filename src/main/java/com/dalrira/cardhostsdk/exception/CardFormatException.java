package com.dalrira.cardhostsdk.exception;

/**
 * A card's JSON or holder does not fit the card.
 */
public class CardFormatException extends Exception {
    public CardFormatException(String message) {
        super(message);
    }
}
