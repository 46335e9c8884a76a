package com.drarivik.ksmglogin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CpInfoManagerTest {

    @Test
    public void manifestMetaDataIsAcceptedAndGivenBack() {
        CpInfoManager manager = new CpInfoManager();
        manager.init(RuntimeEnvironment.getApplication());

        assertTrue(manager.initMetaData());
        assertEquals("1001", manager.getSupplierId());
        assertEquals("ks1001demokey", manager.getSupplierKey());
        assertEquals("2001", manager.getGid());
        assertEquals("0", manager.getGameType());
    }
}
