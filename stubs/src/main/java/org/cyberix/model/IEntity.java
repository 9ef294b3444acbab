// Stand-in for the billing platform's IEntity interface: only the members this project uses.
package org.cyberix.model;

public interface IEntity {

    Object getId();

    boolean isTransient();
}
