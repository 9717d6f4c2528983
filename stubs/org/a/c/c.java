// Stand-in for jsoup's Elements (shortened name c): the elements a selection found.
package org.a.c;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.List;

public class c extends Elements {

    public c(List<Element> elements) {
        super(elements);
    }
}
