/*
 * Holds a list of Double values that clear() empties.
 */
package com.seldevex.idverification.domain.usecase.rectangle;

import java.util.LinkedList;

public class ValueHistory
{
    private LinkedList<Double> values = new LinkedList<>();

    public void clear()
    {
        this.values.clear();
    }
}
