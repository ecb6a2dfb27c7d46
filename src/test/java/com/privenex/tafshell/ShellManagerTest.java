package com.privenex.tafshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privenex.tafshell.helpers.RootHelper;
import com.privenex.tafshell.helpers.ShellManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellManagerTest {

    @Test
    public void shellTaskRunsCommandsAndReportsOutputAndExitCode() {
        ShellManager.ShellTask task = new ShellManager.ShellTask();
        assertTrue(task.runSh("echo one; echo two"));
        task.waitFor();
        assertTrue(task.isOk());
        assertEquals("one\ntwo\n", task.getOutput());

        task.reset();
        assertTrue(task.runSh("echo failing >&2; exit_code() { return 3; }; exit_code"));
        task.waitFor();
        assertFalse(task.isOk());
        assertEquals("failing\n", task.getOutput());
    }

    @Test
    public void rootAccessRunsThroughSu() {
        assertTrue(RootHelper.isRooted());
        assertTrue(RootHelper.getRootAccess());
        ShellManager.ShellTask task = new ShellManager.ShellTask();
        task.runSu("id -u");
        task.waitFor();
        assertEquals("0\n", task.getOutput());
    }
}
