package org.zendalin.blb;

import java.io.Serializable;

/**
 * The data FetchBibleData fetched, handed back to its caller as an Intent extra.
 */
public final class BibleData implements Serializable {
    public String content;

    public void load(String data) {
        this.content = data;
    }
}
