/*
 * Stand-in for the number picker library's change callback (the library is not served).
 */
package com.travijuu.numberpicker.library;

public interface MyCallback {
    void callbackCall(NumberPicker picker);
}
