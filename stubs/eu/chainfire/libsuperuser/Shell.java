/*
 * Stand-in for eu.chainfire.libsuperuser.Shell (libsuperuser, not served by a registry): only the
 * members that tafshell calls. It runs real sh / su processes and hands back their output lines
 * and exit codes.
 */
package eu.chainfire.libsuperuser;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class Shell {

    public interface OnCommandResultListener {
        int WATCHDOG_EXIT = -1;

        void onCommandResult(int commandCode, int exitCode, List<String> output);
    }

    public static class SU {
        /**
         * Read from the system; a system without SELinux is not enforcing.
         */
        public static boolean isSELinuxEnforcing() {
            try {
                return new String(Files.readAllBytes(new File("/sys/fs/selinux/enforce").toPath())).trim().equals("1");
            } catch (Exception e) {
                return false;
            }
        }
    }

    public static class Builder {
        private String mShell = "sh";
        private boolean mWantStderr;
        private int mWatchdogTimeout;

        public Builder useSH() {
            mShell = "sh";
            return this;
        }

        public Builder useSU() {
            mShell = "su";
            return this;
        }

        public Builder setWantSTDERR(boolean want) {
            mWantStderr = want;
            return this;
        }

        /**
         * In seconds; 0 turns the watchdog off.
         */
        public Builder setWatchdogTimeout(int seconds) {
            mWatchdogTimeout = seconds;
            return this;
        }

        public Builder setMinimalLogging(boolean minimal) {
            return this;
        }

        public Interactive open() {
            return new Interactive(this);
        }
    }

    /**
     * One shell process; commands run one batch at a time, in the order they were added. Results
     * go to the looper of the thread that opened the shell, when it has one.
     */
    public static class Interactive {
        private final Process mProcess;
        private final Writer mStdin;
        private final BufferedReader mStdout;
        private final Handler mHandler;
        private final int mWatchdogTimeout;
        private final LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<>();
        private volatile boolean mClosed;

        Interactive(Builder builder) {
            try {
                mProcess = new ProcessBuilder(builder.mShell).redirectErrorStream(builder.mWantStderr).start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            mStdin = new OutputStreamWriter(mProcess.getOutputStream());
            mStdout = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
            mHandler = Looper.myLooper() == null ? null : new Handler(Looper.myLooper());
            mWatchdogTimeout = builder.mWatchdogTimeout;
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!mClosed) {
                            mQueue.take().run();
                        }
                    } catch (InterruptedException e) {
                        // closed
                    }
                }
            });
            worker.setDaemon(true);
            worker.start();
        }

        public boolean isRunning() {
            return !mClosed && mProcess.isAlive();
        }

        public void close() {
            mClosed = true;
            mProcess.destroy();
        }

        public void addCommand(final String[] commands, final int code, final OnCommandResultListener listener) {
            mQueue.add(new Runnable() {
                @Override
                public void run() {
                    runCommands(commands, code, listener);
                }
            });
        }

        private void runCommands(String[] commands, int code, OnCommandResultListener listener) {
            String marker = UUID.randomUUID().toString();
            List<String> output = new ArrayList<>();
            int exitCode = OnCommandResultListener.WATCHDOG_EXIT;
            Thread watchdog = startWatchdog();
            try {
                for (String command : commands) {
                    mStdin.write(command + "\n");
                }
                mStdin.write("echo " + marker + " $?\n");
                mStdin.flush();
                String line;
                while ((line = mStdout.readLine()) != null) {
                    int at = line.indexOf(marker);
                    if (at >= 0) {
                        if (at > 0) {
                            output.add(line.substring(0, at));
                        }
                        exitCode = Integer.parseInt(line.substring(at + marker.length()).trim());
                        break;
                    }
                    output.add(line);
                }
            } catch (Exception e) {
                close();
            }
            if (watchdog != null) {
                watchdog.interrupt();
            }
            deliver(listener, code, exitCode, output);
        }

        /**
         * Ends the shell when a batch runs longer than the watchdog allows.
         */
        private Thread startWatchdog() {
            if (mWatchdogTimeout <= 0) {
                return null;
            }
            Thread watchdog = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(mWatchdogTimeout * 1000L);
                        close();
                    } catch (InterruptedException e) {
                        // the batch ended in time
                    }
                }
            });
            watchdog.setDaemon(true);
            watchdog.start();
            return watchdog;
        }

        private void deliver(final OnCommandResultListener listener, final int code, final int exitCode, final List<String> output) {
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    listener.onCommandResult(code, exitCode, output);
                }
            };
            if (mHandler != null) {
                mHandler.post(callback);
            } else {
                callback.run();
            }
        }
    }
}
