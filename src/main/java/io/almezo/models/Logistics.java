/*
 * Holds one logistics company record; apiID is read from the JSON key id.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

public class Logistics {
    @SerializedName(value = "id")
    public String apiID;

    public String type;
    public String href;
    public String name;
}
