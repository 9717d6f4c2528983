// Stand-in for jsoup's Connection (shortened name a): hands get() on to org.jsoup.Connection.
package org.a;

import org.jsoup.Connection;
import org.jsoup.nodes.f;

import java.io.IOException;

public class a {
    private final Connection connection;

    a(Connection connection) {
        this.connection = connection;
    }

    // get
    public f a() throws IOException {
        return new f(connection.get());
    }
}
