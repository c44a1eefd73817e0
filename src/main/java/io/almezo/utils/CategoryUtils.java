/*
 * Three static switch lookups turn a category key string into an int drawable id, with a break in
 * every case, so no case falls through into another. GetDefaultLogo and
 * GetDefaultLogoWithDisplayName return the same logo_ drawable for every key. GetIcon returns
 * icon_ drawables and gives two keys the shared icon_other. Each method starts from 0 and returns
 * it unchanged when no case matches.
 */
package io.almezo.utils;

import io.almezo.data.R;

/**
 * Maps category keys to drawable ids from io.almezo.data.R; all three methods take the same keys.
 */
public class CategoryUtils {
    /**
     * Returns the logo_ drawable id for the key. A String switch matches with equals, so case and
     * spelling must be exact: "food" or " Food" fall through to the default 0.
     */
    public static int GetDefaultLogo(String CategoryName) {
        // 0 is not a valid Android resource id, so callers can test for it before using the result
        // as an image.
        int LogoID = 0;

        // A switch on a null String throws NullPointerException, so callers must pass a non-null
        // key.
        switch (CategoryName) {
            case "Food":
                LogoID = R.drawable.logo_food;
                break;

            case "Produce":
                LogoID = R.drawable.logo_produce;
                break;

            case "Store":
                LogoID = R.drawable.logo_store;
                break;

            case "Homemade":
                LogoID = R.drawable.logo_homemade;
                break;

            case "PrivateCooking":
                LogoID = R.drawable.logo_privatecooking;
                break;

            case "Pastry":
                LogoID = R.drawable.logo_pastry;
                break;

            case "Drink":
                LogoID = R.drawable.logo_drink;
                break;

            /* 钟点工 小时工 保姆 */
            case "Housekeeping":
                LogoID = R.drawable.logo_housekeeping;
                break;

            case "Laundry":
                LogoID = R.drawable.logo_laundry;
                break;

            case "Print":
                LogoID = R.drawable.logo_print;
                break;

            case "Baby":
                LogoID = R.drawable.logo_baby;
                break;

            case "Beauty":
                LogoID = R.drawable.logo_beauty;
                break;

            case "Flower":
                LogoID = R.drawable.logo_flower;
                break;

            case "Foot":
                LogoID = R.drawable.logo_foot;
                break;

            case "Speciality":
                LogoID = R.drawable.logo_speciality;
                break;

            /* 医院，药房 */
            case "Medicine":
                LogoID = R.drawable.logo_medicine;
                break;

            /* 维修电脑，空调 */
            case "Repair":
                LogoID = R.drawable.logo_repair;
                break;

            case "Practice":
                LogoID = R.drawable.logo_practice;
                break;

            case "Clothing":
                LogoID = R.drawable.logo_clothing;
                break;

            case "Digital":
                LogoID = R.drawable.logo_digital;
                break;

            case "Education":
                LogoID = R.drawable.logo_education;
                break;

            case "Craft":
                LogoID = R.drawable.logo_craft;
                break;

            case "Public":
                LogoID = R.drawable.logo_public;
                break;

            case "Courier":
                LogoID = R.drawable.logo_courier;
                break;

            case "Errand":
                // The key and the drawable name differ here: Errand resolves to logo_2hand, and
                // the other two methods likewise map Errand to their own 2hand drawables.
                LogoID = R.drawable.logo_2hand;
                break;

            case "Purchasing":
                LogoID = R.drawable.logo_purchasing;
                break;

            // The key is matched exactly as spelled here, OtherPhyiscal; any other spelling of it
            // returns 0.
            case "OtherPhyiscal":
                LogoID = R.drawable.logo_otherphysical;
                break;

            case "TeChan":
                LogoID = R.drawable.logo_techan;
                break;

            case "OtherVirtual":
                LogoID = R.drawable.logo_othervirtual;
                break;

            case "Car":
                LogoID = R.drawable.logo_car;
                break;
        }
        // Both outcomes reach this single return: a matched case after its break, and an unlisted
        // key with LogoID still 0.
        return LogoID;
    }

    /**
     * Case for case, this gives the same keys and the same logo_ ids as GetDefaultLogo. The two
     * tables are separate, so an edit to one leaves the other unchanged.
     */
    public static int GetDefaultLogoWithDisplayName(String CategoryName) {
        int LogoID = 0;

        // As in GetDefaultLogo, a null key throws NullPointerException here, and an unlisted key
        // falls through every case.
        switch (CategoryName) {
            case "Food":
                LogoID = R.drawable.logo_food;
                break;

            case "Produce":
                LogoID = R.drawable.logo_produce;
                break;

            case "Store":
                LogoID = R.drawable.logo_store;
                break;

            case "Homemade":
                LogoID = R.drawable.logo_homemade;
                break;

            case "PrivateCooking":
                LogoID = R.drawable.logo_privatecooking;
                break;

            case "Pastry":
                LogoID = R.drawable.logo_pastry;
                break;

            case "Drink":
                LogoID = R.drawable.logo_drink;
                break;

            /* 钟点工 小时工 保姆 */
            case "Housekeeping":
                LogoID = R.drawable.logo_housekeeping;
                break;

            case "Laundry":
                LogoID = R.drawable.logo_laundry;
                break;

            case "Print":
                LogoID = R.drawable.logo_print;
                break;

            case "Baby":
                LogoID = R.drawable.logo_baby;
                break;

            case "Beauty":
                LogoID = R.drawable.logo_beauty;
                break;

            case "Flower":
                LogoID = R.drawable.logo_flower;
                break;

            case "Foot":
                LogoID = R.drawable.logo_foot;
                break;

            case "Speciality":
                LogoID = R.drawable.logo_speciality;
                break;

            /* 医院，药房 */
            case "Medicine":
                LogoID = R.drawable.logo_medicine;
                break;

            /* 维修电脑，空调 */
            case "Repair":
                LogoID = R.drawable.logo_repair;
                break;

            case "Practice":
                LogoID = R.drawable.logo_practice;
                break;

            case "Clothing":
                LogoID = R.drawable.logo_clothing;
                break;

            case "Digital":
                LogoID = R.drawable.logo_digital;
                break;

            case "Education":
                LogoID = R.drawable.logo_education;
                break;


            case "Craft":
                LogoID = R.drawable.logo_craft;
                break;

            case "Public":
                LogoID = R.drawable.logo_public;
                break;

            case "Courier":
                LogoID = R.drawable.logo_courier;
                break;

            case "Errand":
                LogoID = R.drawable.logo_2hand;
                break;

            case "Purchasing":
                LogoID = R.drawable.logo_purchasing;
                break;

            case "OtherPhyiscal":
                LogoID = R.drawable.logo_otherphysical;
                break;

            case "TeChan":
                LogoID = R.drawable.logo_techan;
                break;

            case "OtherVirtual":
                LogoID = R.drawable.logo_othervirtual;
                break;

            case "Car":
                LogoID = R.drawable.logo_car;
                break;
        }
        // Returns 0 for any key not listed above.
        return LogoID;
    }

    /**
     * Returns the icon_ drawable id for the key, or 0 when the key is not listed. Unlike the logo
     * tables, OtherPhyiscal and OtherVirtual both resolve to icon_other, so the result cannot tell
     * those two keys apart.
     */
    public static int GetIcon(String CategoryName) {
        int LogoID = 0;

        // A null key throws NullPointerException here as well, and matching is exact and
        // case-sensitive.
        switch (CategoryName) {
            case "Food":
                LogoID = R.drawable.icon_food;
                break;

            case "Produce":
                LogoID = R.drawable.icon_produce;
                break;

            case "Store":
                LogoID = R.drawable.icon_store;
                break;

            case "Homemade":
                LogoID = R.drawable.icon_homemade;
                break;

            case "PrivateCooking":
                LogoID = R.drawable.icon_privatecooking;
                break;

            case "Pastry":
                LogoID = R.drawable.icon_pastry;
                break;

            case "Drink":
                LogoID = R.drawable.icon_drink;
                break;

            /* 钟点工 小时工 保姆 */
            case "Housekeeping":
                LogoID = R.drawable.icon_housekeeping;
                break;

            case "Laundry":
                LogoID = R.drawable.icon_laundry;
                break;

            case "Print":
                LogoID = R.drawable.icon_print;
                break;

            case "Baby":
                LogoID = R.drawable.icon_baby;
                break;

            case "Beauty":
                LogoID = R.drawable.icon_beauty;
                break;

            case "Flower":
                LogoID = R.drawable.icon_flower;
                break;

            case "Foot":
                LogoID = R.drawable.icon_foot;
                break;

            case "Speciality":
                LogoID = R.drawable.icon_speciality;
                break;

            /* 医院，药房 */
            case "Medicine":
                LogoID = R.drawable.icon_medicine;
                break;

            /* 维修电脑，空调 */
            case "Repair":
                LogoID = R.drawable.icon_repair;
                break;

            case "Practice":
                LogoID = R.drawable.icon_practice;
                break;

            case "Clothing":
                LogoID = R.drawable.icon_clothing;
                break;

            case "Digital":
                LogoID = R.drawable.icon_digital;
                break;

            case "Education":
                LogoID = R.drawable.icon_education;
                break;


            case "Craft":
                LogoID = R.drawable.icon_craft;
                break;

            case "Public":
                LogoID = R.drawable.icon_public;
                break;

            case "Courier":
                LogoID = R.drawable.icon_courier;
                break;

            case "Errand":
                LogoID = R.drawable.icon_2hand;
                break;

            case "Purchasing":
                LogoID = R.drawable.icon_purchasing;
                break;

            case "OtherPhyiscal":
                LogoID = R.drawable.icon_other;
                break;

            // Here this case comes before TeChan, unlike in the logo tables; since every key is
            // distinct, the order of cases does not change any result.
            case "OtherVirtual":
                LogoID = R.drawable.icon_other;
                break;

            case "TeChan":
                LogoID = R.drawable.icon_techan;
                break;

            case "Car":
                LogoID = R.drawable.icon_car;
                break;
        }
        // Returns either the matched icon id or the initial 0.
        return LogoID;
    }
}
