package com.calroren.fontbox.type1;

import java.io.IOException;

/**
 * This exception is thrown when we detect a damaged font.
 *
 */
public class DamagedFontException extends IOException
{
    /**
     * Extends IOException so existing I/O error handling also catches damaged fonts.
     */
    public DamagedFontException(String message)
    {
        super(message);
    }
}
