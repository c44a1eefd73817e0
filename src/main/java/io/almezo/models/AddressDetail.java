/*
 * Holds one address detail record; Gson fills the Object fields location and district with generic
 * maps, lists or primitives.
 */
package io.almezo.models;

public class AddressDetail {

    public String id;
    public String href;
    public String name;
    public String fullName;
    public String fullAddress;
    public String type;
    public Object location;
    public Object district;
}
