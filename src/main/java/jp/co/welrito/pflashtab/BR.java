/*
 * Declares one public constant, _all, with the value 0.
 */
package jp.co.welrito.pflashtab;

public class BR {
    public static final int _all = 0;
}
