/*
 * Reformats an edit field after each change by reducing its text to digits and writing back
 * CurrencyFormatter.formatSsn of those digits, or an empty field when no digits remain.
 */
package com.lanravo;

import android.text.Editable;
import android.text.TextWatcher;

public final class FormattedTextWatcher implements TextWatcher
{
    private boolean isFormatting;

    public FormattedTextWatcher()
    {
        
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // editable.replace triggers afterTextChanged again; isFormatting turns that nested call
        // into a no-op.
        if (!isFormatting) 
        {
            isFormatting = true;
            String zero = "";
            String text = editable.toString();
            String digits = CurrencyFormatter.digitsOnly(text);            
            // The text is cut down to digits before every reformat, so only the digits carry over
            // from one edit to the next.
            if (digits.length() == 0)
            {
                editable.replace(0, editable.length(), zero);
            }
            else
            {
                String formatted = CurrencyFormatter.formatSsn(digits);
                editable.replace(0, editable.length(), formatted);
            }
            isFormatting = false;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3)
    {
        
    }

    @Override
    public final void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3)
    {
        
    }

}
