package com.cytemex.neworder.model;

import java.io.Serializable;

/**
 * Element of a Contract; no member of it is read yet.
 */
public class Option implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized forms readable when compatible fields are added.
     */
    private static final long serialVersionUID = 1L;

}
