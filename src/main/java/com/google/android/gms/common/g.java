/*
 * Writes a ConnectionResult into a Parcel and reads one back, and serves as its
 * Parcelable.Creator. The static writer emits four numbered fields: version code, error code,
 * resolution and message. The reader loops over field headers until the recorded end and
 * dispatches on each field number. The two Creator overrides delegate to the typed methods.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

public class g implements Parcelable.Creator {
    static void a(ConnectionResult result, Parcel parcel, int flags) {
        int beginObjectHeader = zzb.zzav(parcel);
        zzb.zzc(parcel, 1, result.mVersionCode);
        zzb.zzc(parcel, 2, result.getErrorCode());
        zzb.zza(parcel, 3, result.getResolution(), flags, false);
        zzb.zza(parcel, 4, result.getErrorMessage(), false);
        zzb.zzI(parcel, beginObjectHeader);
    }

    public ConnectionResult a(Parcel parcel) {
        // Fields missing from the parcel keep these defaults, so the result can hold a null intent
        // or message and zero codes.
        PendingIntent pendingIntent = null;
        int end = zza.zzau(parcel);
        String message = null;
        int versionCode = 0;
        int statusCode = 0;
        while (parcel.dataPosition() < end) {
            int readHeader = zza.zzat(parcel);
            switch (zza.zzca(readHeader)) {
                case 1:
                    versionCode = zza.zzg(parcel, readHeader);
                    break;
                case 2:
                    statusCode = zza.zzg(parcel, readHeader);
                    break;
                case 3:
                    pendingIntent = zza.zza(parcel, readHeader, PendingIntent.CREATOR);
                    break;
                case 4:
                    message = zza.zzp(parcel, readHeader);
                    break;
                default:
                    // Field numbers other than 1 to 4 go to zza.zzb instead of ending the loop, so
                    // the known fields are still read.
                    zza.zzb(parcel, readHeader);
                    break;
            }
        }
        // Only an exact stop at end counts as success; a position past end means a field read
        // beyond the object's size, and that throws.
        if (parcel.dataPosition() == end) {
            return new ConnectionResult(versionCode, statusCode, pendingIntent, message);
        }
        throw new zza.zza("Overread allowed size end=" + end, parcel);
    }

    /**
     * The new array's elements all start as null.
     */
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
