/*
 * Holds a single remain amount as a double.
 */
package io.almezo.models;

public class Remain {

    public double remain;
}
