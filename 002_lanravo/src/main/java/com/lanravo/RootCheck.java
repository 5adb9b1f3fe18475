package com.lanravo;

/**
 * Abstract class common to all the root check classes.
 */
public abstract class RootCheck {

    /**
     * Method that checks for root access. The implementing methods will
     * contain specific logic for each check type.
     *
     * @return true if root access was detected, false otherwise.
     */
    public abstract boolean checkRoot();
}
