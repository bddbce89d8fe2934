/*
 * Declares an empty public class with no fields or methods.
 */
package com.norvato.NFC_ReTAG_FREE;

public class PM_dummy {
}
