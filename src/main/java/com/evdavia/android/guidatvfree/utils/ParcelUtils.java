/*
 * Moves model objects through Bundles and Intents by wrapping them with the Parceler library's
 * Parcels.wrap under a string key and unwrapping them with Parcels.unwrap. The getters are generic
 * with an unchecked result: the caller picks T, and a wrong type shows up as ClassCastException
 * where the value is used.
 */
package com.evdavia.android.guidatvfree.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import org.parceler.Parcels;

public class ParcelUtils {

    /**
     * Returns a new Bundle that holds only obj under key.
     */
    public static <T> Bundle createBundleWithParcel(String key, T obj)
    {
        Bundle args = new Bundle();
        setParcelable(args, key, obj);
        return args;
    }

    public static <T> T getParcelable(Bundle args, String key)
    {
        Parcelable wrapped = args.getParcelable(key);
        return Parcels.unwrap(wrapped);
    }

    public static <T> void setParcelable(Intent intent, String key, T obj)
    {
        Parcelable wrapped = Parcels.wrap(obj);
        intent.putExtra(key, wrapped);
    }

    public static <T> T getParcelable(Intent intent, String key)
    {
        Parcelable wrapped = intent.getParcelableExtra(key);
        T obj = Parcels.unwrap(wrapped);

        return obj;
    }

    public static <T> void setParcelable(Bundle bundle, String key, T obj)
    {
        Parcelable wrapped = Parcels.wrap(obj);
        bundle.putParcelable(key, wrapped);
    }
}
