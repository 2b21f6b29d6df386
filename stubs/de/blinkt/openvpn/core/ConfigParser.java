package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the OpenVPN library's config reader: one directive a line, # and ; comments,
 * inline blocks such as &lt;ca&gt;; convertProfile keeps the remote and the protocol.
 */
public class ConfigParser {
    private final Map<String, List<String>> options = new HashMap<>();

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader lines = new BufferedReader(reader);
        String line;
        while ((line = lines.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            // Arguments are split on whitespace with no quote handling, which the library's parser
            // does support.
            List<String> args = Arrays.asList(line.split("\\s+"));
            if (line.startsWith("<") && line.endsWith(">")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder body = new StringBuilder();
                String inner;
                while ((inner = lines.readLine()) == null || !inner.trim().equals("</" + tag + ">")) {
                    if (inner == null) {
                        throw new ConfigParseError("No closing tag for <" + tag + ">");
                    }
                    body.append(inner).append('\n');
                }
                args = Arrays.asList(tag, body.toString());
            }
            // A later line with the same directive replaces the earlier one, so only the last
            // remote counts, unlike the library, which keeps every remote as a connection.
            options.put(args.get(0), args);
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        List<String> remote = options.get("remote");
        if (remote == null || remote.size() < 2) {
            throw new ConfigParseError("No remote in the config");
        }
        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote.get(1);
        try {
            profile.mServerPort = remote.size() > 2 ? Integer.parseInt(remote.get(2)) : 1194;
        } catch (NumberFormatException e) {
            throw new ConfigParseError("Port is not a number: " + remote.get(2));
        }
        List<String> proto = options.get("proto");
        String protocol = remote.size() > 3 ? remote.get(3) : proto != null && proto.size() > 1 ? proto.get(1) : "udp";
        profile.mUseUdp = protocol.startsWith("udp");
        return profile;
    }
}
