/*
 * Unchecked exception for values whose type an operation cannot handle.
 */
package de.velmevel.app.context.persistence;

public class UnsupportedTypeException extends RuntimeException
{
    public UnsupportedTypeException(String msg)
    {
        super(msg);
    }
}
