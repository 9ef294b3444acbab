/*
 * Seven bare constants with no label, field or behaviour attached.
 */
package org.cyberix.model;

enum CarLabel {
    BASE,
    HP,
    HC,
    HPH,
    HCH,
    HPB,
    HCB;
    
    
}
