package ca.galsaren.meter;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells acknowledgements from meter events, and keeps the reports the app is waiting for. The
 * meter acknowledges a command by echoing its command byte (or with 0x70); a command that asks for
 * a report registers the report's command byte here when it is built, and the report clears it on
 * arrival.
 */
class CommandFilter {
    private static final Set<Byte> pendingReports = new HashSet<>();

    private CommandFilter() {
    }

    static synchronized void expectReport(byte reportCmd) {
        pendingReports.add(reportCmd);
    }

    /**
     * True when the report was awaited; it is no longer awaited afterwards.
     */
    static synchronized boolean checkAndClear(byte cmd) {
        return pendingReports.remove(cmd);
    }

    /**
     * True for a frame that echoes one of the app's command bytes. The data is not looked at.
     */
    static boolean isAcknowledgement(byte cmd, byte[] data) {
        return MeterCommands.isCommand(cmd);
    }
}
