// Stand-in for libpag's PAGText (not served): the text of a text slot.
package org.libpag;

public class PAGText {
    public String text = "";
}
