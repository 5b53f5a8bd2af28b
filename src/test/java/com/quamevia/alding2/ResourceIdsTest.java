/*
 * Checks that the url string resolves under Robolectric to the local address on port 18080, which
 * the fixed server port and the url rewriting in the other tests depend on.
 */
package com.quamevia.alding2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void resourcesKeepTheIdsOfRJava() {
        assertEquals("http://127.0.0.1:18080/", RuntimeEnvironment.getApplication().getString(R.string.url));
    }
}
