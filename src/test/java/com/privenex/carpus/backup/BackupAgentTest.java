package com.privenex.carpus.backup;

import static org.junit.Assert.assertEquals;

import com.privenex.carpus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.BackupAgentController;

import java.io.File;

/**
 * The platform's backup helpers that the agent hands its files to run natively, which the host
 * lacks; what the agent decides itself is where its file helper finds the database.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupAgentTest {

    @Test
    public void theFileHelperFindsTheGestureDatabase() {
        App.getGestureDB().getAll();
        MyBackupAgent agent = BackupAgentController.of(new MyBackupAgent()).create().get();
        File database = new File(agent.getFilesDir(), "carpus");
        assertEquals(agent.getDatabasePath("carpus"), database);
        assertEquals(true, database.exists());
    }
}
