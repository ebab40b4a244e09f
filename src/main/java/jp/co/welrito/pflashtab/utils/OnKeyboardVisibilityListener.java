/*
 * Single-method callback that takes one boolean, true when opened.
 */
package jp.co.welrito.pflashtab.utils;

public interface OnKeyboardVisibilityListener {
    void onVisibilityChanged(boolean isOpen);
}
