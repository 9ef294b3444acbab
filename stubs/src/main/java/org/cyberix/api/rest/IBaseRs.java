// Stand-in for the billing platform's IBaseRs (base interface of the REST resources).
package org.cyberix.api.rest;

public interface IBaseRs {
}
