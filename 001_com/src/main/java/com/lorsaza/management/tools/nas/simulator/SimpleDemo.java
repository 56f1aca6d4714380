/*
 * A small Swing window for manually logging a user in and out through NASSimApi. The login handler
 * builds a login scenario with a fresh session ID, records it in loginScenarios under the typed
 * user name, and runs it against the host typed in the Radius field. The logout handler takes that
 * stored scenario back out, derives a logout scenario from it and runs that. A run counts as
 * successful only when runNASSimulation returns exactly the number of requests in the scenario.
 */
package com.lorsaza.management.tools.nas.simulator;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class SimpleDemo extends JFrame {
    private static final long serialVersionUID = 2547950415488763935L;
    JTextField     usernameTextField   = new JTextField();
    JLabel         usernameLabel       = new JLabel();
    JPasswordField passwordTextField   = new JPasswordField();
    JLabel         passwordLabel       = new JLabel();
    JLabel         radiusLabel         = new JLabel();
    JTextField     radiusTextField     = new JTextField();
    JButton        loginButton         = new JButton();
    JButton        logoutButton        = new JButton();
    
    /**
     * Maps each logged-in user name to the request array of its login scenario. Logout is built
     * from that array, so an entry must exist before logout can run.
     */
    Hashtable loginScenarios = new Hashtable();
    int sessionNumber=0;
    /**
     * Resolved once in the static block below; if the lookup throws, the process exits before any
     * window is shown.
     */
    final static InetAddress LOCAL_HOST;
    /**
     * Declaration order makes this run after sessionNumber is set to 0. So construction itself
     * uses up ID <address>_0, and the first login gets <address>_1.
     */
    String currentSessionID = getNextSessionID();
    static {
        InetAddress address = null;
        try{
        address = InetAddress.getLocalHost();
        }catch(Exception e)
        {
            System.exit(0);
        }
        LOCAL_HOST=address;
    }
    
    
    String  getNextSessionID()
    {
        // Also stores the new ID in currentSessionID; the third call, for example, yields the
        // local address followed by _2.
        currentSessionID = LOCAL_HOST.getHostAddress() + "_" + (sessionNumber++);
        return currentSessionID ;
    }
    
    
    public SimpleDemo() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**Main method*/
    public static void main(String[] args) {
        SimpleDemo simpleDemo = new SimpleDemo();
        simpleDemo.setVisible(true);
        // Closing the window ends the whole process rather than only disposing of the frame.
        simpleDemo.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
    }

    /**Component initialization*/
    private void jbInit() throws Exception {
        usernameTextField.setBounds(new Rectangle(151, 17, 163, 20));
        getContentPane().setBackground(SystemColor.info);
        setLocale(new Locale("en", "", ""));
        setSize(new Dimension(352, 174));
        setResizable( false );
        setTitle("NAS/PDSN Demo");
        // With no layout manager, every component is placed by the absolute bounds set here, which
        // fit the fixed 352x174 non-resizable frame.
        getContentPane().setLayout(null);
        usernameLabel.setText("User name:");
        usernameLabel.setBounds(new Rectangle(20, 13, 113, 29));
        passwordTextField.setBounds(new Rectangle(151, 45, 163, 21));
        passwordLabel.setText("Password:");
        passwordLabel.setBounds(new Rectangle(20, 45, 114, 21));
        radiusLabel.setText("Radius:");
        radiusLabel.setBounds(new Rectangle(20, 75, 95, 17));
        radiusTextField.setBounds(new Rectangle(151, 73, 163, 20));
        loginButton.setMnemonic('L');
        loginButton.setText("Login");
        loginButton.setBounds(new Rectangle(16, 110, 112, 27));
        loginButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loginButton_actionPerformed(e);
            }
        });
        logoutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                logoutButton_actionPerformed(e);
            }
        });
        logoutButton.setBounds(new Rectangle(204, 110, 112, 27));
        logoutButton.setText("Logout");
        logoutButton.setMnemonic('O');
        getContentPane().add(usernameTextField, null);
        getContentPane().add(usernameLabel, null);
        getContentPane().add(passwordTextField, null);
        getContentPane().add(passwordLabel, null);
        getContentPane().add(radiusTextField, null);
        getContentPane().add(radiusLabel, null);
        getContentPane().add(logoutButton, null);
        getContentPane().add(loginButton, null);
    }

    void loginButton_actionPerformed(ActionEvent e) {
       try {
            NASRequest[] login = (NASRequest[])loginScenarios.get(usernameTextField.getText());
            // A user name already in the table is refused, so one user never holds two login
            // scenarios at once.
            if (login !=null)
            {
                JOptionPane.showMessageDialog(this, "The user "+usernameTextField.getText()+" is already logged in", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            NASAccountingRequest.NASPayload nasPayload = new NASAccountingRequest.NASPayload();
            nasPayload.username = usernameTextField.getText();
            NASRequest[] req = NASSimApi.createSimpleLoginScenario(nasPayload,new String(passwordTextField.getPassword()),getNextSessionID());
            // The scenario is recorded before it runs. It is removed again if the run returns a
            // different count or throws, so the table keeps only users whose login run fully
            // completed.
            loginScenarios.put(usernameTextField.getText(),req);            
            if ( req.length != NASSimApi.runNASSimulation(req,1,1,true, this.radiusTextField.getText())) 
            {
                loginScenarios.remove(usernameTextField.getText());
                JOptionPane.showMessageDialog(this, "Error occured while logging in", "Error", JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(this, "Operation Successful");
            }
        } catch(Exception ee) {
            ee.printStackTrace();
            loginScenarios.remove(usernameTextField.getText());
            JOptionPane.showMessageDialog(this, "Error occured while logging in:"+ee, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    void logoutButton_actionPerformed(ActionEvent e) {
        try {
            NASRequest[] login = (NASRequest[])loginScenarios.get(usernameTextField.getText());
            if (login ==null)
            {
            JOptionPane.showMessageDialog(this, "The user "+usernameTextField.getText()+" hasn't logged in yet", "Error", JOptionPane.ERROR_MESSAGE);
               return;
            }  
            // The entry is removed before the logout runs, so the user counts as logged out even
            // if the run below fails or throws.
            loginScenarios.remove(usernameTextField.getText());
            NASAccountingRequest.NASPayload nasPayload = new NASAccountingRequest.NASPayload();
            nasPayload.username = usernameTextField.getText();
            // The logout scenario is derived from the stored login requests plus a fresh payload
            // carrying the same user name.
            NASRequest[] req = NASSimApi.createSimpleLogoutScenario(nasPayload, login);
            if ( req.length != NASSimApi.runNASSimulation(req,1,1,true, this.radiusTextField.getText())) 
            {
                JOptionPane.showMessageDialog(this, "Error occured while logging out", "Error", JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(this, "Operation Successful");
            }
        } catch(Exception ee) {
            ee.printStackTrace();
            JOptionPane.showMessageDialog(this, "Error occured while logging out:"+ee, "Error", JOptionPane.ERROR_MESSAGE);
        }
   }
}
