/*
 * Wraps a string array; its Builder gathers strings in a list and copies them into a fresh array
 * on build().
 */
package com.weldero.cem.otds.datamodel;

import java.util.ArrayList;
import java.util.List;

public class StringList {

    private String[] stringList;

    public String[] getStringList() {
        return stringList;
    }

    public void setStringList(String[] stringList) {
        this.stringList = stringList;
    }

    public static class Builder {
        private final List<String> strings = new ArrayList<String>();

        public Builder add(final String s) {
            strings.add(s);
            return this;
        }

        public StringList build() {
            final StringList result = new StringList();
            // An empty builder gives a zero-length array, not null; each build() makes a new
            // array, so later add calls leave earlier results unchanged.
            result.setStringList(strings.toArray(new String[strings.size()]));
            return result;
        }
    }
}
