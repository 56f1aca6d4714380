package com.lorsaza.apps.framework.newapply;

/**
 * One step of an apply: reads values from an apply context and writes them to one tuneable
 * through the engine.
 */
public interface ApplyInstruction
{
    /**
     * @return the name of the tuneable this instruction writes
     */
    public String getTuneableName();

    /**
     * A failure stops the engine's run, wrapped with this instruction's tuneable name.
     */
    public void apply(ApplyContext context, ApplyEngine engine) throws Exception;
}
