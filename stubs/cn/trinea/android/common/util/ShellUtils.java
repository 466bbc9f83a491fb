package cn.trinea.android.common.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * REPLACEMENT for trinea's android-common ShellUtils (not served): runs the commands in a shell
 * ("su" as root, else "sh") and reports the shell's exit status.
 */
public class ShellUtils {

    public static class CommandResult {
        /** The shell's exit status; -1 when the shell could not be run. */
        public int result;

        CommandResult(int result) {
            this.result = result;
        }
    }

    public static CommandResult execCommand(List<String> commands, boolean isRoot) {
        try {
            Process process = new ProcessBuilder(isRoot ? "su" : "sh").redirectErrorStream(true).start();
            OutputStream in = process.getOutputStream();
            for (String command : commands) {
                in.write((command + "\n").getBytes());
            }
            in.write("exit\n".getBytes());
            in.close();
            process.getInputStream().skip(Long.MAX_VALUE);
            return new CommandResult(process.waitFor());
        } catch (IOException | InterruptedException e) {
            return new CommandResult(-1);
        }
    }
}
