// Stand-in for jsoup's Jsoup entry point (shortened name c_2): connect.
package org.a;

import org.jsoup.Jsoup;

public class c_2 {

    // connect
    public static a a(String url) {
        return new a(Jsoup.connect(url));
    }
}
