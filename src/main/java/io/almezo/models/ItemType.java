/*
 * Declares GetItemType, through which implementers report an integer type code.
 */
package io.almezo.models;

public interface ItemType{
    int GetItemType();
}
