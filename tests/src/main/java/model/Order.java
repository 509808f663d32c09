package model;

/**
 * A fact class of a model jar, imported by the data model tests; compiled by the running JDK (its string
 * concatenation is an invokedynamic)
 */
public class Order {

	protected Integer quantity;

	protected String item;

	public Integer getQuantity() {
		return quantity;
	}

	public String getItem() {
		return item;
	}

	public String toString() {
		return quantity + " x " + item;
	}
}
