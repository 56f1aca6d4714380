package com.lorsaza.management.se.cli;

import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Invokes one MBean operation whose arguments are taken from fixed token positions; the operation
 * signature is looked up lazily and cached on the first successful execute.
 */
public class CliInvokeCommand extends CliCommandImpl {
    /**
     * Standard CliInvoke ctor.
     */
    public CliInvokeCommand(ObjectName mbeanName, String cliSpec, int[] argIndices, String operationName) {
        super(mbeanName, cliSpec);
        this.operationName = operationName;
        this.argIndices = argIndices;
        firstTime = true;
    }

    /**
     * The command has been identified by CLI, call JMX.
     */
    public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter out) {

        // Check if handed prefix of command line is big enough
        if (argIndices != null) {
            for (int i = 0; i < argIndices.length; i++) {
                // Any index at or beyond the token count would throw on the lookup below, so the
                // whole command is refused before touching JMX. For example, argIndices {1, 3}
                // with three tokens fails at i = 1.
                if (tokens.length <= argIndices[i]) {
                    out.writeError("Internal error detected in CliInvokeCommand, " + "tokens.length = " + tokens.length
                            + ", " + "<= argIndices[" + i + "] = " + argIndices[i]);
                    return;
                }
            }
        }

        try {
            if (argIndices != null) {
                // The signature lookup runs only until it succeeds once; after a failed lookup
                // firstTime stays true and the next execute retries it.
                if (firstTime) {

                    // First time here, check the prototype of this operation

                    MBeanInfo mbeanInfo = mbeanServer.getMBeanInfo(getMbeanName());
                    MBeanOperationInfo[] operationInfos = mbeanInfo.getOperations();

                    // The loop stops at the first operation with a matching name, so with
                    // overloads only the first one listed in MBeanInfo is used.
                    for (int o = 0; o < operationInfos.length && firstTime; o++) {
                        if (operationInfos[o].getName().equals(operationName)) {
                            // found it

                            MBeanParameterInfo[] paramInfos = operationInfos[o].getSignature();
                            // The argument count must equal the parameter count, or the positional
                            // pairing of tokens to types below would be wrong.
                            if (paramInfos.length != argIndices.length) {
                                out.writeError("Internal error, operation " + operationName + " of MBean "
                                        + getMbeanName() + " has " + paramInfos.length + " parameters, "
                                        + "CLI command was given " + argIndices.length + "parameters.");
                                return;
                            }

                            signature = new String[paramInfos.length];
                            for (int p = 0; p < paramInfos.length; p++)
                                signature[p] = paramInfos[p].getType();

                            firstTime = false;
                        }
                    }
                    // firstTime still being true here means no operation with this name exists on
                    // the MBean.
                    if (firstTime) {
                        out.writeError("Internal error, operation " + operationName + " not found in MBean "
                                + getMbeanName());
                        return;
                    }
                }
            } else {
                // No indices for arguments, hence also no arguments
                signature = new String[0];
            }

            // Instantiate arguments
            Object[] values = new Object[signature.length];
            // The argument at position i comes from the token at argIndices[i], converted to the
            // type declared for parameter i.
            for (int i = 0; i < signature.length; i++)
                values[i] = ArgumentInstantiator.instantiate(tokens[argIndices[i]], signature[i]);

            // Invoke operation
            Object result = mbeanServer.invoke(getMbeanName(), operationName, values, signature);

            // Generate feedback
            String feedback = format(result, tokens);
            // An empty or null feedback string writes nothing, not even a blank line.
            if (feedback != null && !feedback.equals("")) {
                out.writeln(feedback);
            }
        } catch (Exception e) {
            // Every failure, including failures from the JMX lookup, conversion and invocation,
            // goes to the session writer and never reaches the caller.
            out.writeException("", e);
        }
    }

    /**
     * Name of the operation to call.
     */
    private String operationName;

    /**
     * Array of types for the arguments of this operation.
     */
    private String[] signature;

    /**
     * Indicates first time execution, used to initialize signature.
     */
    private boolean firstTime;

    /**
     * Array of token indices. By this array, invocation parameters are
     * instantiated from an array of token strings.
     */
    private int[] argIndices;

    static Logger logcat = Logger.getLogger(CliInvokeCommand.class);
}
