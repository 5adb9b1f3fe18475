/*
 * Holds one row of the balance history as display-ready strings plus flags. The constructor turns
 * the transaction Date into two lines of text, the locale date and then the locale time. color
 * starts at 0 until setGrayBackground changes it, and the adapter paints any nonzero color as a
 * gray row.
 */
package com.lanravo.userBalance;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BalanceItem {

    public String gameAvatarURL;
    public String eventType;
    public String date;
    public String amount;
    public String balance;
    public int color;
    public boolean zVisible;
    public boolean isTicketz;
    public String type;

    public BalanceItem(String gameAvatarURL, String eventType, Date date, String amount, String balance, boolean zVisible, boolean isTicketz, String type){


        DateFormat df = SimpleDateFormat.getDateInstance();
        String dateOfTransaction = df.format(date);

        DateFormat dt = SimpleDateFormat.getTimeInstance();
        String timeOfTransaction = dt.format(date);

        // The newline puts the date and the time on separate lines of the date label.
        String fullDate = dateOfTransaction + "\n" + timeOfTransaction;


        this.gameAvatarURL = gameAvatarURL;
        this.eventType = eventType;
        this.date = fullDate;
        this.amount = amount;
        this.balance = balance;
        this.zVisible = zVisible;
        this.isTicketz = isTicketz;
        this.type = type;
        // Zero makes BalanceItemAdapter paint this row white.
        this.color = 0;
    }

    public void setGrayBackground(int color){
        this.color = color;
    }
}
