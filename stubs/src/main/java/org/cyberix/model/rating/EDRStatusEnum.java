// Stand-in for the billing platform's EDR status enum: only the constants this project uses.
package org.cyberix.model.rating;

public enum EDRStatusEnum {
    OPEN, RATED, REJECTED
}
