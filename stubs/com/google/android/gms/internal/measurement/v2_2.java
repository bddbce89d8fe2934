// Stand-in for the R8 string-join helpers under this outside name (class v2_2 of
// com.google.android.gms.internal.measurement) that the project's code calls: each joins its
// arguments in order.
package com.google.android.gms.internal.measurement;

public final class v2_2 {
    public static String e(String a, String b) {
        return a + b;
    }

    public static String f(String a, String b, String c) {
        return a + b + c;
    }

    public static String h(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    // The builder is returned so that the caller can append more.
    public static StringBuilder i(String a, int b, String c, int d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }
}
