/*
 * Holds one string list, randomTitles, which setRandomTitles fills with the headerFields list it
 * is given, kept as is.
 */
package org.cyberix.pitd;

import java.util.List;

public class PitdHeader {

    private List<String> randomTitles;

    public List<String> getRandomTitles() {
        return randomTitles;
    }

    public void setRandomTitles(List<String> headerFields) {
        this.randomTitles = headerFields;
    }
}
