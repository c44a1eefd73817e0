/*
 * Holds process-wide session state as public static fields: the API base address, login status,
 * token, current user and shop, chosen landmark, address, cache path and coordinates as strings.
 * Nothing synchronizes access.
 */
package io.almezo.common;

import io.almezo.models.Shop;
import io.almezo.models.User;

public class AppState {
    public static String BASE_URL = "http://api.market.example/";

    public static String LandmarkName;
    public static String LandmarkID;
    public static String Username;
    public static Shop Shop;
    public static boolean IsApply;
    public static boolean IsLoggedIn;
    public static User User;
    public static String Token;

    public static String FullAddress;
    public static String CachePath;

    public static long CouponLastTime;

    public static String Lat;
    public static String Lng;
}
