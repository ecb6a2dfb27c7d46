package com.privenex.carpus.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import com.privenex.carpus.App;
import com.privenex.carpus.prefs.GeneralPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileBackupHelperBase.class)
public class BackupAgentTest {

    private static ParcelFileDescriptor state() throws Exception {
        return ParcelFileDescriptor.open(File.createTempFile("state", null), ParcelFileDescriptor.MODE_READ_WRITE);
    }

    @Test
    public void backsUpAndRestoresThePreferenceFilesAndTheDatabase() throws Exception {
        App.getGeneralPrefHelper().setTheme("dark");
        App.getGestureDB().getAll();
        MyBackupAgent agent = BackupAgentController.of(new MyBackupAgent()).create().get();
        BackupDataOutput output = BackupDataOutputFactory.newInstance();
        agent.onBackup(null, output, state());
        List<BackupDataEntity> entities = ((ShadowBackupDataOutput) Shadow.extract(output)).getEntities();
        StringBuilder keys = new StringBuilder();
        BackupDataInputBuilder input = BackupDataInputBuilder.newBuilder();
        for (BackupDataEntity entity : entities) {
            keys.append(entity.key()).append(';');
            input.addEntity(entity);
        }
        assertTrue(keys.toString().contains("backupKeyDb:carpus;"));
        assertTrue(keys.toString().contains("backupKeyPrefs:" + GeneralPrefHelper.SHARED_PREFERENCES_NAME + ";"));

        File database = agent.getDatabasePath("carpus");
        File general = new File(database.getParentFile().getParentFile(), "shared_prefs/general.xml");
        byte[] backedUpDatabase = Files.readAllBytes(database.toPath());
        App.getDbHelper().close();
        assertTrue(database.delete() && general.delete());
        agent.onRestore(input.build(), 1, state());
        assertTrue(java.util.Arrays.equals(backedUpDatabase, Files.readAllBytes(database.toPath())));
        assertTrue(new String(Files.readAllBytes(general.toPath())).contains("dark"));
        assertEquals(3, App.getGestureDB().getAll().size());
    }
}
