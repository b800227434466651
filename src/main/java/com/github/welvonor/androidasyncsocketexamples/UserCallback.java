/*
 * A callback type whose string hook does nothing unless a subclass overrides it.
 */
package com.github.welvonor.androidasyncsocketexamples;

public class UserCallback  {
    public void onCallback(String value) {
    }
}
