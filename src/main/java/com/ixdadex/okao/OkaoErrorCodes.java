/*
 * Status codes shared by the native wrappers. OKAO_NORMAL (0) marks success and the error codes
 * are all negative. The Java wrappers themselves return OKAO_ERR_NOHANDLE when a handle or result
 * object is missing or already freed.
 */
package com.ixdadex.okao;

public interface OkaoErrorCodes {

	public static final int OKAO_NORMAL					=  0;
	public static final int OKAO_TIMEOUT				=  1;
	public static final int OKAO_NOTIMPLEMENTED			=  2;
	public static final int OKAO_HALT					=  3;
	public static final int OKAO_MEMORYSHORTAGE			=  4;
	public static final int OKAO_BREAK					=  5;
	public static final int OKAO_ERR_VARIOUS			= -1;
	public static final int OKAO_ERR_INITIALIZE			= -2;
	public static final int OKAO_ERR_INVALIDPARAM		= -3;
	public static final int OKAO_ERR_ALLOCMEMORY		= -4;
	public static final int OKAO_ERR_MODEDIFFERENT		= -5;
	public static final int OKAO_ERR_NOALLOC			= -6;
	public static final int OKAO_ERR_NOHANDLE			= -7;
	public static final int OKAO_ERR_PROCESSCONDITION	= -8;
}
