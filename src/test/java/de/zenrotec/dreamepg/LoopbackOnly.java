package de.zenrotec.dreamepg;

import java.net.InetAddress;
import java.security.Permission;

import org.junit.runner.notification.RunListener;

/**
 * Registered with surefire for every test JVM (tests and the start launcher): the code under test may reach
 * this machine only (127.0.0.0/8). The receiver's LAN discovery, wake-on-LAN broadcasts and outside URLs that
 * the code names are refused with a SecurityException, which the code treats as an unreachable host.
 */
public class LoopbackOnly extends RunListener {

    static {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkConnect(String host, int port) {
                check(host);
            }

            @Override
            public void checkConnect(String host, int port, Object context) {
                check(host);
            }

            @Override
            public void checkMulticast(InetAddress address) {
                check(address.getHostAddress());
            }
        });
    }

    static void check(String host) {
        String h = host.startsWith("[") ? host.substring(1, host.length() - 1) : host;
        if (!(h.equals("localhost") || h.startsWith("127.") || h.equals("::1") || h.equals("0:0:0:0:0:0:0:1"))) {
            throw new SecurityException("tests reach this machine only, not " + host);
        }
    }
}
