// Stand-in for a Play Games invitation to a real-time room, made by the in-process room server.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class Invitation implements Parcelable {
    private final String mInvitationId;
    private final String mInviterName;
    private final String mRoomId;

    public Invitation(String invitationId, String inviterName, String roomId) {
        mInvitationId = invitationId;
        mInviterName = inviterName;
        mRoomId = roomId;
    }

    /**
     * Only the id has a getter; the library's Invitation also returns its inviter as a
     * Participant.
     */
    public String getInvitationId() {
        return mInvitationId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mInvitationId);
        out.writeString(mInviterName);
        out.writeString(mRoomId);
    }

    public static final Parcelable.Creator<Invitation> CREATOR = new Parcelable.Creator<Invitation>() {
        public Invitation createFromParcel(Parcel in) {
            return new Invitation(in.readString(), in.readString(), in.readString());
        }

        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
}
