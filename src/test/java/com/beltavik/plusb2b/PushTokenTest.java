/*
 * Checks that a push token is written to a user's row only once the local gensetting table names
 * that user. A token delivered while no user is saved leaves the UserMast row alone. After
 * gensetting.userId is set to the row's Id, the next token lands in its fbtoken column.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beltavik.plusb2b.utils.DatabaseHelper;
import com.beltavik.plusb2b.utils.FBIdService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
        // Creates the Firebase provider, so the service can be built without a manifest provider.
        TestSupport.firebase();
    }

    /** A new push token is written to the saved user's UserMast row, and nowhere while no user is saved. */
    @Test
    public void newTokenIsStoredForSavedUser() throws Exception {
        TestSupport.sql("insert into UserMast (username, password, FIELD01, custid, isactive) values ('asha', 'secret', 'C001', 'PL01', 'True')");
        String id = TestSupport.value("select Id from UserMast where username = 'asha'");
        // setupService creates the service and runs its creation callback, so onNewToken has a
        // context to open the local database with.
        FBIdService service = Robolectric.setupService(FBIdService.class);

        // gensetting has no userId yet, so this token must not reach any UserMast row.
        service.onNewToken("token-0");
        assertNull(TestSupport.value("select fbtoken from UserMast where Id = ?", id));

        DatabaseHelper db = new DatabaseHelper(service);
        // The Id read from UserMast is copied into the local gensetting row. That is the only link
        // between the service and the user's row.
        db.execute("update gensetting set userId = ?", id);
        db.close();
        // The apostrophe checks that the token is stored exactly as delivered.
        service.onNewToken("token'1");
        assertEquals("token'1", TestSupport.value("select fbtoken from UserMast where Id = ?", id));
    }
}
