package com.daltavel.api.cls;

@SuppressWarnings("serial")
public class ReaderException extends Exception {
	private Reader.READER_ERR rerr;
	private String pmes;
	private int pcode;
	/**
	 * Package-private, so only classes in com.daltavel.api.cls can create this exception.
	 */
	ReaderException(Reader.READER_ERR err,int code,String mess){
		rerr=err;
		pcode=code;
		pmes=mess;
	}
	/**
	 * The error kind, separate from the numeric code returned by ErrCode.
	 */
	public Reader.READER_ERR ERR() {
		return rerr;
	}
	/**
	 * 获取错误类型码
	 */
	public int ErrCode() {
		return pcode;
	}
	/**
	 * 获取错误详细描述
	 */
	public String ErrMess() {
		return pmes;
	}
}
