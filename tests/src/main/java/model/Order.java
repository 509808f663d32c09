package model;

/**
 * A fact class of a model jar, imported by the data model tests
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
}
