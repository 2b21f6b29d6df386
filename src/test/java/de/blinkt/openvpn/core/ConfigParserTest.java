/*
 * Checks ConfigParser on plain text. parse reads a config and converts it to a VpnProfile.
 */
package de.blinkt.openvpn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import de.blinkt.openvpn.VpnProfile;

import java.io.StringReader;

import org.junit.Test;

public class ConfigParserTest {

    private static VpnProfile parse(String config) throws Exception {
        ConfigParser parser = new ConfigParser();
        parser.parseConfig(new StringReader(config));
        return parser.convertProfile();
    }

    @Test
    public void keepsTheRemoteAndProtocolPastCommentsAndBlocks() throws Exception {
        // Lines starting with # or ; are skipped, lines inside <ca> are not read as options, and
        // spaces around a line are ignored. The only real remote therefore gives vpn.example port
        // 443, and tcp-client turns UDP off.
        VpnProfile profile = parse("# remote 10.0.0.1 1\n; proto udp\n<ca>\nremote 10.0.0.2 2\n</ca>\nproto tcp-client\n  remote vpn.example 443  \n");
        assertEquals("vpn.example", profile.mServerName);
        assertEquals(443, profile.mServerPort);
        assertFalse(profile.mUseUdp);
    }

    @Test
    public void rejectsAnUnclosedBlockNoRemoteAndABadPort() {
        // Each of these throws ConfigParseError: an unclosed <ca> block, a config without any
        // remote, and a port that is not a number.
        assertThrows(ConfigParser.ConfigParseError.class, () -> parse("remote vpn.example 443\n<ca>\nca text\n"));
        assertThrows(ConfigParser.ConfigParseError.class, () -> parse("client\ndev tun\n"));
        assertThrows(ConfigParser.ConfigParseError.class, () -> parse("remote vpn.example port\n"));
    }
}
