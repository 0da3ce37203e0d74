/*
 * Checks, on the shared ReportDataManager instance, that a key stays bound to the module it was
 * first put in. Base, user, actor and by-name modules all feed the same lookups. A put of that key
 * into another module is refused, even after clearUserInfo has emptied the user module and left
 * the others.
 */
package com.q1.sdk.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.q1.sdk.apm.report.DataModule;
import com.q1.sdk.apm.report.ReportDataManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportDataManagerTest {

    @Test
    public void keysStayInTheModuleTheyWereFirstPutIn() throws Exception {
        ReportDataManager data = ReportDataManager.getInstance();
        data.putBaseData("dm_channel", "play");
        data.putUserData("dm_uid", "u-1");
        data.putActorData("dm_role", "r-9");
        // The test expects a module created at run time to be reachable by name through putData,
        // and the returned DataModule to see values put that way.
        DataModule guild = data.createDataModule("GUILD_DATA");
        assertTrue(data.putData("GUILD_DATA", "dm_guild", "g-3"));

        assertFalse("a user key is refused in the actor module", data.putData("ACTOR_DATA", "dm_uid", "u-2"));
        assertEquals("u-1", data.getData("dm_uid"));
        assertEquals("g-3", guild.getData("dm_guild"));
        assertEquals("", data.getData("dm_never_put"));
        JSONObject properties = data.getProperties(new String[]{"dm_channel", "dm_role", "dm_guild"});
        // The exact string follows the order of the requested keys, which holds because Android's
        // org.json keeps keys in insertion order.
        assertEquals("{\"dm_channel\":\"play\",\"dm_role\":\"r-9\",\"dm_guild\":\"g-3\"}", properties.toString());

        data.clearUserInfo();
        // The test expects null for a key whose module was cleared, not the empty string a
        // never-put key gives.
        assertNull("logout clears the user module", data.getData("dm_uid"));
        assertEquals("r-9", data.getData("dm_role"));
        assertFalse("the key stays bound to the user module", data.putData("ACTOR_DATA", "dm_uid", "u-3"));
    }
}
