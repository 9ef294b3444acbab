package org.cyberix.service.impl;

import java.util.List;

import org.cyberix.model.SimulatedCdr;
import org.cyberix.model.SimulatedEdr;
import org.cyberix.model.mediation.Access;
import org.cyberix.service.medina.impl.CDRParsingException;
import org.cyberix.service.medina.impl.InvalidAccessException;

/**
 * Parsing the cdr file and return the current CDRLine
 *
 *
 * @see org.cyberix.service.impl.CYBERIXCdrSimParser
 */
public interface ICdrSimParser {

    /**
     * Parse a CDR line.
     *
     * @param cdrLine A Line representing a CDR
     */
    SimulatedCdr parse(Object cdrLine);

    /**
     * Finds the access points matching the CDR line. The returned list has the form
     * convertCdrToEdr takes as accessPoints. Throws InvalidAccessException when the lookup does
     * not succeed.
     */
    List<Access> accessPointLookup(SimulatedCdr cdrLine) throws InvalidAccessException;

	/**
     * Convert a CDRLine to a collection of EDR. Returns multiple EDR in case of Multiple parameters Extraction.
     * 
     * @param cdr line to process
     * @param accessPoints access points of the CDR
     * @return A list of EDR.
     * @throws CDRParsingException cdr parsing exception
     */
    List<SimulatedEdr> convertCdrToEdr(SimulatedCdr cdr, List<Access> accessPoints) throws CDRParsingException;  
    
    /**
     * @return type of file to parse and process.
     */
    String getType();

    /**
     * @param type The type of file to parse and process
     * @return true, if this parser can handle CDR of this type.
     */
    boolean isApplicable(String type);

}
