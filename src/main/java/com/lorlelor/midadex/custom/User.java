/*
 * Holds a user's ID, name, and the account list filled during login.
 */
package com.lorlelor.midadex.custom;

import java.util.ArrayList;

public class User {
    public int userID;
    public String userName = new String();
    public ArrayList<Account> accounts = new ArrayList<Account>();

    public User() {
    }

}
