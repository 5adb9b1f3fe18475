/*
 * Package-private callback with a single no-argument method, onContactLanraVo.
 */
package com.lanravo.fragment;

interface ContactLanraVoListener
{
    void onContactLanraVo();
}
