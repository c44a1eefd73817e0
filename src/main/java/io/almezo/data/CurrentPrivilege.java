/*
 * Plain public-field holder for discount figures, a shop Privilege and a price.
 */
package io.almezo.data;

import io.almezo.models.Privilege;

public class CurrentPrivilege {
	public double discount;
	public String discountDescription;
	public double firstDiscount;
	public Privilege shopDiscount;
	public double truePrice;
}
