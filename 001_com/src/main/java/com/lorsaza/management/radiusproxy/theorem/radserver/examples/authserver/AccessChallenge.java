/*
 * Runs a two-round RADIUS challenge-response login from the command line against a server on the
 * local host. It first authenticates with an empty password. If the reply code is 11, it prints
 * the prompt from the challenge and reads one line of input. It then retries with that line as the
 * password, sending back the binary State attribute from the challenge. The second reply code
 * selects which message is printed, and any other first reply ends the program without output.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;
import com.lorsaza.management.radiusproxy.theorem.radserver.RADIUSClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;

public class AccessChallenge {
    private static final String radiusServer = "127.0.0.1";
    private static final String clientAddress = "127.0.0.1";
    private static final String radiusSecret = "axltest";
    private static String name;
    private static String password;

    private static final int auport = 1812;
    private static final int accport = 1813;
    private static InetAddress ourIP;

    public static void main(String[] args) {
        try {
            // If the lookup fails, the error is printed and execution goes on with ourIP still
            // unset.
            ourIP = java.net.InetAddress.getByName(clientAddress);
        } catch (Exception e) {
            System.out.println("Error: " + e);
            e.printStackTrace();
        }
        try {
            RADIUSClient rc = new RADIUSClient(radiusServer, auport, radiusSecret);
            name = "accesschallenge";
            // The first round sends an empty password; the user's real answer is sent only in the
            // second round.
            password = "";
            System.out.println("Authenticating: " + name + " " + password);

            // attribute 4: NAS-IP-Address, 18: Reply-Message, 24: State
            AttributeList alist = new AttributeList();
            alist.addAttribute(4, ourIP);
            int result = rc.authenticate(name, password, alist);
            // 11: Access-Challenge
            if (result == 11) {
                alist = rc.getAttributes();
                System.out.println("Access Challenge received:\n" + alist);
                System.out.print("Prompt is " + alist.getStringAttribute(18) + ": ");
                BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
                String response = br.readLine();
                // State is returned unchanged in the next request so the server can link the reply
                // to its own challenge.
                byte[] state = alist.getBinaryAttribute(24);
                // A fresh list is built so that only NAS-IP-Address and State go out, not the
                // other attributes from the challenge reply.
                alist = new AttributeList();
                alist.addAttribute(4, ourIP);
                alist.addAttribute(24, state);
                result = rc.authenticate(name, response, alist);
                alist = rc.getAttributes();
                System.out.println();
                switch (result) {
                    case 2:
                        System.out.println("Authenticated:\n" + alist);
                        break;
                    case 3:
                        System.out.println("Failed to authenticate:\n" + alist);
                        break;
                    case 11:
                        System.out.println("Unexpectedly received another challenge. This may be reasonable, however.\n" + alist);
                        break;
                    // Reply code 0 is treated as a packet the client could not accept.
                    case 0:
                        System.out.println("Received bad packet");
                        break;
                    default:
                        System.out.println("Unexpected packet type returned: " + result);
                }
            }
        } catch (IOException ioe) {
            System.out.println("Error: " + ioe);
            ioe.printStackTrace();
        }
    }
}
