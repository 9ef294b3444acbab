// Stand-in for the billing platform's SubListCreator: splits a list into about nbSplit consecutive work sets.
package org.cyberix.admin.async;

import java.util.ArrayList;
import java.util.List;

public class SubListCreator<E> {

    private final List<E> listToSplit;
    private final int blockSize;
    private int from;

    public SubListCreator(List<E> listToSplit, int nbSplit) {
        this.listToSplit = listToSplit == null ? new ArrayList<E>() : listToSplit;
        int splits = Math.max(1, nbSplit);
        this.blockSize = Math.max(1, (int) Math.ceil((double) this.listToSplit.size() / splits));
    }

    public boolean isHasNext() {
        return from < listToSplit.size();
    }

    public List<E> getNextWorkSet() {
        int to = Math.min(from + blockSize, listToSplit.size());
        List<E> workSet = new ArrayList<E>(listToSplit.subList(from, to));
        from = to;
        return workSet;
    }
}
