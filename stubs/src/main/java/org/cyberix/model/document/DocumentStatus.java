// Stand-in for the billing platform's DocumentStatus enum: only the members this project uses.
package org.cyberix.model.document;

public enum DocumentStatus {
    ACTIVE
}
