package com.quamevia.alding2.view.activity;

import static org.junit.Assert.assertNotNull;

import com.quamevia.alding2.JobTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    @Before
    public void platform() throws Exception {
        JobTestSupport.startPlatform(null);
    }

    @After
    public void stop() {
        JobTestSupport.stopPlatform();
    }

    @Test
    public void goodAccountAndPasswordOpenMain() throws Exception {
        assertNotNull(JobTestSupport.login());
    }
}
