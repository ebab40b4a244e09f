/*
 * Declares DataBindingInfo, a public class with no fields or methods.
 */
package jp.co.welrito.pflashtab;

public class DataBindingInfo {

}
