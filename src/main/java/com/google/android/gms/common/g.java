package com.google.android.gms.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class g implements Parcelable.Creator {
    /**
     * Field ids 1 to 4 must match the cases read back in a(Parcel). The flags are passed on only
     * to the PendingIntent.
     */
    static void a(ConnectionResult result, Parcel parcel, int flags) {
        int beginObjectHeader = SafeParcelWriter.a(parcel);
        SafeParcelWriter.a(parcel, 1, result.b);
        SafeParcelWriter.a(parcel, 2, result.b());
        SafeParcelWriter.a(parcel, 3, result.c(), flags, false);
        SafeParcelWriter.a(parcel, 4, result.d(), false);
        SafeParcelWriter.a(parcel, beginObjectHeader);
    }

    public ConnectionResult a(Parcel parcel) {
        PendingIntent pendingIntent = null;
        int end = SafeParcelReader.b(parcel);
        String message = null;
        int versionCode = 0;
        int statusCode = 0;
        // Unknown field ids are skipped, so a parcel with extra fields still reads. Absent fields
        // keep their 0 or null defaults.
        while (parcel.dataPosition() < end) {
            int readHeader = SafeParcelReader.a(parcel);
            switch (SafeParcelReader.a(readHeader)) {
                case 1:
                    versionCode = SafeParcelReader.d(parcel, readHeader);
                    break;
                case 2:
                    statusCode = SafeParcelReader.d(parcel, readHeader);
                    break;
                case 3:
                    pendingIntent = SafeParcelReader.a(parcel, readHeader, PendingIntent.CREATOR);
                    break;
                case 4:
                    message = SafeParcelReader.i(parcel, readHeader);
                    break;
                default:
                    SafeParcelReader.b(parcel, readHeader);
                    break;
            }
        }
        // Reading must stop exactly at end. Stopping anywhere else means a field ran past the
        // object's declared size.
        if (parcel.dataPosition() == end) {
            return new ConnectionResult(versionCode, statusCode, pendingIntent, message);
        }
        throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    }

    public ConnectionResult[] a(int size) {
        return new ConnectionResult[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return a(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return a(size);
    }
}
