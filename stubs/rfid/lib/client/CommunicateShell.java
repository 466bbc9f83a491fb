package rfid.lib.client;

import cn.trinea.android.common.util.ShellUtils;

import java.io.IOException;
import java.util.Collections;

/**
 * REPLACEMENT for a handheld maker's shell client: runs one shell command and returns its exit
 * status.
 */
public class CommunicateShell {
    public static int postShellComm(String command) throws IOException {
        int result = ShellUtils.execCommand(Collections.singletonList(command), false).result;
        if (result == -1) {
            throw new IOException("no shell to run " + command);
        }
        return result;
    }
}
