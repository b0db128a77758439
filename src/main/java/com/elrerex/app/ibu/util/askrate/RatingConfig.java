/*
 * Rating-prompt constants: the score threshold and the store link that RatingUtil uses.
 */
package com.elrerex.app.ibu.util.askrate;

public class RatingConfig {
    public static final int SCORE_TO_ASK_RATE = 5;
    public static final String MARKET_URL = "market://details?id=com.elrerex.app.ibu";
}
