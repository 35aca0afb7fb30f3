package com.calroren.fontbox.type1;

import com.tom_roush.fontbox.cff.Type1CharString;

import java.io.IOException;

/**
 *
 * This interface gives you raw access to Type 1 CharStrings, with no lookup involved.
 *
 */
public interface Type1CharStringReader
{
    /**
     *
     * @param glyphName name of the charstring
     */
    Type1CharString getType1CharString(String glyphName) throws IOException;
}
