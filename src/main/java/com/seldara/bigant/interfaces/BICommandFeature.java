/*
 * Declares lifecycle flags for a command (aborted, finished, processing), with setters, queries,
 * an abort request and blocking waits, one of them with a timeout.
 */
package com.seldara.bigant.interfaces;

public abstract interface BICommandFeature {
    public abstract void setAborted();

    public abstract boolean abort();

    public abstract boolean isAborted();

    public abstract void setFinished();

    public abstract boolean isFinished();

    public abstract void setProcessing();

    public abstract boolean isProcessing();

    public abstract void await();

    public abstract void await(long timeout);
}
