package io.almezo.models;

/**
 * The community (a landmark) picked for an address: its id, href, name and full address.
 */
public class CommunityEntity {

    public String id;
    public String href;
    public String fullName;
    public String fullAddress;
}
