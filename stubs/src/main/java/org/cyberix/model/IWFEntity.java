// Stand-in for the billing platform's IWFEntity interface (an entity a generic workflow can run on): only the members this project uses.
package org.cyberix.model;

public interface IWFEntity extends IEntity {
}
