/*
 * Holds the sample app's log tag, app credential strings and a catalogue of three consumable
 * products. Each product has an id, a display name, a description, an integer price and a
 * formatted currency price string. Only TAG is final; every other field is a mutable static, so
 * any code can reassign it at run time.
 */
package com.beltetor.samples.util;

/*
 * Sample-app specific settings
 */
public class Constants {
    public static final String TAG = "Consumables Sample";

    /* getjar */
    public static String APP_TOKEN = "YOUR_APP_TOKEN";
    public static String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";

    /* Consumables Product1 */
    public static String CONSUMABLE_PRODUCT_ID = "Getjar_money_1";
    public static String CONSUMABLE_PRODUCT_NAME = "1000 Coins";
    public static String CONSUMABLE_PRODUCT_DESCRIPTION = "Earn 1000 coins!";
    /**
     * The integer price and the formatted price string below are independent values, and nothing
     * here keeps them consistent.
     */
    public static int CONSUMABLE_PRODUCT_PRICE = 20;
    public static String CONSUMABLE_PRODUCT_GOOGLE_PRICE = "$0.99";

    /* Consumables Product2 */
    public static String CONSUMABLE_PRODUCT_ID_2 = "Getjar_money_2";
    public static String CONSUMABLE_PRODUCT_NAME_2 = "7000 Coins";
    public static String CONSUMABLE_PRODUCT_DESCRIPTION_2 = "Earn 7000 coins!";
    public static int CONSUMABLE_PRODUCT_PRICE_2 = 100;
    public static String CONSUMABLE_PRODUCT_GOOGLE_PRICE_2 = "$4.99";

    /* Consumables Product3 */
    public static String CONSUMABLE_PRODUCT_ID_3 = "Getjar_money_3";
    public static String CONSUMABLE_PRODUCT_NAME_3 = "20000 Coins";
    public static String CONSUMABLE_PRODUCT_DESCRIPTION_3 = "Earn 20000 coins!";
    public static int CONSUMABLE_PRODUCT_PRICE_3 = 250;
    public static String CONSUMABLE_PRODUCT_GOOGLE_PRICE_3 = "$14.99";
}
