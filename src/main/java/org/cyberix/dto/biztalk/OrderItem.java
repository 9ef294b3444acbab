/*
 * Line item of the order JSON, binding capitalised names through Jackson, with the identifier,
 * material, quantity and customer firmware as strings and lists of Conditions and Texts. Both
 * lists start empty; the constructor copies the given elements into them, while the setters
 * replace them with the caller's list. equals, hashCode and toString cover all six properties in
 * the same way as the order class.
 */
package org.cyberix.dto.biztalk;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON output puts Conditions before Material, in the order given here and not in the order of the
 * field declarations.
 */
@JsonPropertyOrder({ "@id", "Conditions", "Material" ,"CustomerFirmware", "Quantity", "Texts"})
public class OrderItem {

	@JsonProperty("@id")
	String id;

	@JsonProperty("Material")
	String material;

	// The quantity is a String, so no numeric check or conversion happens here.
	@JsonProperty("Quantity")
	String quantity;
	
	@JsonProperty("CustomerFirmware")
	String customerFirmware;

	
	@JsonProperty("Conditions")
	List<Conditions> conditions=new ArrayList<>();

	@JsonProperty("Texts")
	List<Texts> texts=new ArrayList<>();

	// The parameter order puts customerFirmware before quantity, while the fields and the JSON
	// order differ, and all four values are Strings, so swapped arguments compile unnoticed.
	public OrderItem(String id, String material, String customerFirmware, String quantity, List<Conditions> conditions, List<Texts> texts) {
		super();
		this.id = id;
		this.material = material;
		this.customerFirmware = customerFirmware;
		this.quantity = quantity;
		// addAll copies the elements into the item's own list, so later changes to the caller's
		// list are not seen here; a null list argument throws NullPointerException, and duplicate
		// elements are kept.
		this.conditions.addAll(conditions);
		this.texts.addAll(texts);
	}

	public String getId() {
		return id;
	}

	public String getMaterial() {
		return material;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getCustomerFirmware() {
		return customerFirmware;
	}

	public List<Conditions> getConditions() {
		return conditions;
	}

	public List<Texts> getTexts() {
		return texts;
	}

	@JsonProperty("@id")
	public void setId(String id) {
		this.id = id;
	}

	@JsonProperty("Material")
	public void setMaterial(String material) {
		this.material = material;
	}

	@JsonProperty("Quantity")
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	@JsonProperty("CustomerFirmware")
	public void setCustomerFirmware(String customerFirmware) {
		this.customerFirmware = customerFirmware;
	}

	@JsonProperty("Conditions")
	public void setConditions(List<Conditions> conditions) {
		// Unlike the constructor, this stores the given list itself, so the caller and the item
		// share it from here on.
		this.conditions = conditions;
	}

	@JsonProperty("Texts")
	public void setTexts(List<Texts> texts) {
		this.texts = texts;
	}

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof OrderItem)) return false;
        OrderItem other = (OrderItem) o;
        if (!other.canEqual(this)) return false;
        Object this$id = getId();
        Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        Object this$material = getMaterial();
        Object other$material = other.getMaterial();
        if (this$material == null ? other$material != null : !this$material.equals(other$material)) return false;
        Object this$quantity = getQuantity();
        Object other$quantity = other.getQuantity();
        if (this$quantity == null ? other$quantity != null : !this$quantity.equals(other$quantity)) return false;
        Object this$customerFirmware = getCustomerFirmware();
        Object other$customerFirmware = other.getCustomerFirmware();
        if (this$customerFirmware == null ? other$customerFirmware != null : !this$customerFirmware.equals(other$customerFirmware))
            return false;
        Object this$conditions = getConditions();
        Object other$conditions = other.getConditions();
        // Both lists compare element-wise and in order, so the same conditions or texts in a
        // different order make two items unequal.
        if (this$conditions == null ? other$conditions != null : !this$conditions.equals(other$conditions)) return false;
        Object this$texts = getTexts();
        Object other$texts = other.getTexts();
        if (this$texts == null ? other$texts != null : !this$texts.equals(other$texts)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof OrderItem;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $id = getId();
        result = result * 59 + ($id == null ? 43 : $id.hashCode());
        Object $material = getMaterial();
        result = result * 59 + ($material == null ? 43 : $material.hashCode());
        Object $quantity = getQuantity();
        result = result * 59 + ($quantity == null ? 43 : $quantity.hashCode());
        Object $customerFirmware = getCustomerFirmware();
        result = result * 59 + ($customerFirmware == null ? 43 : $customerFirmware.hashCode());
        Object $conditions = getConditions();
        result = result * 59 + ($conditions == null ? 43 : $conditions.hashCode());
        Object $texts = getTexts();
        result = result * 59 + ($texts == null ? 43 : $texts.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "OrderItem(id=" + getId() + ", material=" + getMaterial() + ", quantity=" + getQuantity() + ", customerFirmware=" + getCustomerFirmware() + ", conditions=" + getConditions() + ", texts=" + getTexts() + ")";
    }
}
