package org.cyberix.service.impl;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * CSV type CDR file reader.
 *
 * @see org.cyberix.service.impl.ICdrSimReader
 * @see org.cyberix.service.impl.CYBERIXCdrSimReader
 */
public interface ICdrSimCsvReader extends ICdrSimReader {

    /**
     * Init a batch from API code
     *
     * @param user     username/api key initiating api call
     * @param ip       address of the client which initiated the call
     */
    void init(String user, String ip);

    /**
     * Init a batch from a job
     *
     * @param cdrFile file that contains the CDR lines
     * @throws FileNotFoundException cdr file not found
     */
    void init(File cdrFile) throws FileNotFoundException;
}
