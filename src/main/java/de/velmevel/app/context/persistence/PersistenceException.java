/*
 * Checked exception for persistence failures, carrying a message and optionally the cause.
 */
package de.velmevel.app.context.persistence;

public class PersistenceException extends Exception
{
    public PersistenceException(String msg)
    {
        super(msg);
    }

    public PersistenceException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
