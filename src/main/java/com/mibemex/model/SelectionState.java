/*
 * Plain holder for an index, a name and an enabled flag, starting at -1 and false.
 */
package com.mibemex.model;

public class SelectionState {
    public int index = -1;
    public String name;
    public boolean enabled = false;
}
