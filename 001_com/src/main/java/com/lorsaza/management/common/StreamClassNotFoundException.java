package com.lorsaza.management.common;

import java.io.ObjectStreamException;

/*
 * used to wrap ClassNotFoundException that can happen 
 * when the streams unpickle an object.
 * this exception helps customer code to know for sure that this exception was due to illegal 
 * stream data.
 */
public class StreamClassNotFoundException extends ObjectStreamException implements ExceptionWrapper {
	/**
	 * ObjectStreamException takes only a message, so the wrapped exception is held here and
	 * returned by getWrappedThrowable.
	 */
	private static final long serialVersionUID = 6634407336628809788L;
	private Exception wrapperException;
	public StreamClassNotFoundException(ClassNotFoundException e) {
		super(e.getMessage());	
		wrapperException=e;
	}
	public StreamClassNotFoundException(String msg, ClassNotFoundException e) {
		super(msg);
		wrapperException=e;
	}
	public Throwable getWrappedThrowable() {
		return wrapperException;
	}
}
