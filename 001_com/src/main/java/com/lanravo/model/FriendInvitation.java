/*
 * Carries a friend-invitation offer: promo code, link, sender and receiver amounts with their
 * types, receiver points, a deposit flag and strings for imessage, twitter and email subject and
 * body. Gson fills the @Expose fields from JSON and the getters expose them read-only. The Parcel
 * constructor and writeToParcel pass the same twelve values across components in one fixed order.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class FriendInvitation implements Parcelable
{

    @Expose
    private String promo_code;
    @Expose
    private String link;
    @Expose
    private float sender_amount;
    @Expose
    private String sender_amount_type;
    @Expose
    private float receiver_amount;
    @Expose
    private String receiver_amount_type;
    @Expose
    private int receiver_points_amount;
    @Expose
    private boolean receiver_deposit_required;
    @Expose
    private String imessage;
    @Expose
    private String twitter;
    @Expose
    private String email_subject;
    @Expose
    private String email_body;

    /**
     * Reads in writeToParcel's exact order, which is not declaration order: receiver_amount_type
     * comes before receiver_amount. Both methods must change together, or a float would be read
     * where a string was written and every later value would shift.
     */
    protected FriendInvitation(Parcel in)
    {
        promo_code = in.readString();
        link = in.readString();
        sender_amount = in.readFloat();
        sender_amount_type = in.readString();
        receiver_amount_type = in.readString();
        receiver_amount = in.readFloat();
        receiver_points_amount = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back
        // as true.
        receiver_deposit_required = in.readByte() != 0;
        imessage = in.readString();
        twitter = in.readString();
        email_subject = in.readString();
        email_body = in.readString();
    }

    public String getPromo_code( )
    {
        return promo_code;
    }

    public String getLink( )
    {
        return link;
    }

    public float getSenderAmount( )
    {
        return sender_amount;
    }

    public String getSenderAmountType( )
    {
        return sender_amount_type;
    }

    public float getReceiverAmount( )
    {
        return receiver_amount;
    }

    public String getReceiverAmountType( )
    {
        return receiver_amount_type;
    }

    public int getReceiverPointsAmount( )
    {
        return receiver_points_amount;
    }

    public boolean isReceiverDepositRequired( )
    {
        return receiver_deposit_required;
    }

    public String getImessage( )
    {
        return imessage;
    }

    public String getTwitter( )
    {
        return twitter;
    }

    public String getEmailSubject( )
    {
        return email_subject;
    }

    public String getEmailBody( )
    {
        return email_body;
    }

    @Override
    public int describeContents( )
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest , int flags )
    {
        dest.writeString( promo_code );
        dest.writeString( link );
        dest.writeFloat( sender_amount );
        dest.writeString( sender_amount_type );
        dest.writeString( receiver_amount_type );
        dest.writeFloat( receiver_amount );
        dest.writeInt( receiver_points_amount );
        dest.writeByte( ( byte ) ( receiver_deposit_required ? 1 : 0 ) );
        dest.writeString( imessage );
        dest.writeString( twitter );
        dest.writeString( email_subject );
        dest.writeString( email_body );
    }

    /**
     * Uses the protected Parcel constructor, the only constructor declared here.
     */
    public static final Creator<FriendInvitation> CREATOR = new Creator<FriendInvitation>( )
    {
        @Override
        public FriendInvitation createFromParcel( Parcel source )
        {
            return new FriendInvitation( source );
        }

        @Override
        public FriendInvitation[] newArray( int size )
        {
            return new FriendInvitation[size];
        }
    };
}
