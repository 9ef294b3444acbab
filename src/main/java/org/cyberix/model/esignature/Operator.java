/*
 * Lists the electronic-signature operators available to the model, with a single constant.
 */
package org.cyberix.model.esignature;

public enum Operator {
    YOUSIGN;
}
