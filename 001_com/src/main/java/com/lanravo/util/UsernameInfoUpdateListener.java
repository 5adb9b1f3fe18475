/*
 * Callback that receives a changed username as a string.
 */
package com.lanravo.util;

public interface UsernameInfoUpdateListener {
    public void updateUsername(String username);
}
