package com.playhaven.src.common;

/**
 * Stand-in for PlayHaven's SDK (an ad service): the app's PlayHaven credentials, sent with each
 * API request.
 */
public class PHConfig {
    public static String token = "";
    public static String secret = "";
}
