/* Stand-in for xUtils3's DbException: a checked database error. */
package org.xutils.ex;

import java.io.IOException;

public class DbException extends IOException {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
