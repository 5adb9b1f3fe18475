/*
 * Keeps an edit field showing a US-dollar amount by reformatting its whole text after every
 * change: the typed digits become a currency string, or the field is cleared when they total zero.
 */
package com.lanravo;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import java.text.NumberFormat;
import java.util.Locale;

public final class CurrencyTextWatcher implements TextWatcher
{
    private boolean isFormatting;
    
    public CurrencyTextWatcher(Context context)
    {
        
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // The replace calls below fire afterTextChanged again; the isFormatting flag turns that
        // nested call into a no-op so formatting does not recurse.
        if (!isFormatting) 
        {
            isFormatting = true;
            String zero = "";
            String text = editable.toString();
            // Non-digits, including the symbol, commas and point from the last format, are
            // stripped; e.g. typing 5 after "$12.34" gives "$12.345", digits "12345", value
            // 123.45, shown as "$123.45".
            String digits = text.replaceAll("\\D", "");            
            double value = 0;
            // the typed digits are read as cents
            if (digits.length() > 0)
            {
                value = Double.valueOf(digits) / 100D;
            }
            // An empty field or all-zero digits such as "000" give 0 and leave the field empty.
            if (value == 0)
            {
                editable.replace(0, editable.length(), zero);
            }
            else
            {
                // Cents are always shown (formatCurrency drops ".00" above $9.99), as the digits are read back as cents.
                String formatted = NumberFormat.getCurrencyInstance(Locale.US).format(value);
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
