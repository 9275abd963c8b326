package com.ge.dspnet.datariver.receive.api;

/**
 * This exception is thrown from DataReceive service when some runtime exception is occurred like issue with
 * network or some configuration issue and so on.
 * 
 */
public class DataReceiveException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public DataReceiveException( String message )
    {
        super(message);
    }

    /**
     * Keeps the cause so a network or configuration failure surfaced as this unchecked exception
     * still carries its original stack trace.
     */
    public DataReceiveException( String message, Throwable cause )
    {
        super(message, cause);
    }
}
