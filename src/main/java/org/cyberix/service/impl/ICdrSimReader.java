package org.cyberix.service.impl;

import java.io.IOException;
import java.util.List;

import org.cyberix.model.SimulatedCdr;

/**
 * Read file that contains CDR lines.
 *
 * @see org.cyberix.service.impl.CYBERIXCdrSimReader
 */
public interface ICdrSimReader {

    /**
     * Init a batch with the given origin batch name.
     *
     * @param user origin batch name
     */
    void init(String user);

    /**
     * Get the next CDR line from the file.
     *
     * @param cdrParser CDR parser
     * @return The current CDRLine. Returns null if EOF is reached.
     * @throws IOException when we have an exception while reading the stream
     */
    SimulatedCdr getNextRecord(ICdrSimParser cdrParser) throws IOException;

    /**
     * Close the file and release resources.
     */
    void close() throws IOException;

    /**
     * Obtains the {{@link SimulatedCdr}} list which are obtained from cdr.
     *
     * @param cdrParser  used for parsing the string to {{@link SimulatedCdr}}
     * @param cdrLineStr list of String cdr's from API call
     * @return a list of objects {{@link SimulatedCdr}}
     */
    List<SimulatedCdr> getRecords(ICdrSimParser cdrParser, List<String> cdrLineStr);

}
