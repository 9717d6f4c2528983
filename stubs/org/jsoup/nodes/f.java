// Stand-in for jsoup's Document (shortened name f): a fetched page, wrapping org.jsoup.nodes.Document.
package org.jsoup.nodes;

import org.a.c.c;

public class f {
    private final Document document;

    public f(Document document) {
        this.document = document;
    }

    // select
    public c a(String cssQuery) {
        return new c(document.select(cssQuery));
    }
}
