// Stand-in for Play Services' API key (shortened name yh): a plain object compared by identity.
package com.google.android.gms.c;

public class yh<O> {
}
