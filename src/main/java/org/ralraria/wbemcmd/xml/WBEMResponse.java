/*
 * Serializable value holder for the outcome of a WBEM operation. It carries the protocol, the
 * numeric status code and message, the response body bytes and a content length, and the CIM
 * header values for operation, protocol version, supported operations and validation. Each field
 * has a plain getter and setter with no validation and no link to any other field. Setting the
 * byte array does not update contentLength, and setting contentLength does not touch the array.
 */
package org.ralraria.wbemcmd.xml;

import java.io.Serializable;

/* This is a class that is returned as the response to a WBEM operation that is 
   passed to it. This has all the required information that can be returned 
   as a result of a WBEM operation
 */

public class WBEMResponse implements Serializable {
	private String  		wbemResProtocol = null;
	/**
	 * -1 marks a code that has not been set yet.
	 */
	private int 			wbemResCode = -1;
	private String  		wbemResMessage = null;
   	private byte    		resByteArray[];
	/**
	 * Starts at -1 in the constructor, meaning unknown; it can differ from the length of
	 * resByteArray.
	 */
	private int 			contentLength;
	private String  		cimOperation = null;
	private String  		cimProtocolVersion = null;
	private String          cimSupportedOperations;
	private String          cimValidation;
    
    public WBEMResponse() {
		contentLength = -1;
		cimSupportedOperations = 	null;
		cimValidation = null;
		resByteArray = null;
    }
	
	public void setResProtocol(String resProtocol) {
		wbemResProtocol = resProtocol;
	}
	
	public String getResProtocol() {
		return(wbemResProtocol);
	}
	
	public void setResCode(int resCode) {
		wbemResCode = resCode;
	}
	
	public int  getResCode() {
		return(wbemResCode);
	}
	
	public void setResMessage(String resMesg) {
		wbemResMessage = resMesg;
	}
	
	public String  getResMessage() {
		return(wbemResMessage);
	}
	
	public void setResByteArray(byte byteArray[]) {
		// The caller's array is kept by reference, so later changes to it show through
		// getResByteArray.
		resByteArray = byteArray;
	}
	
	public byte[] getResByteArray() {
	   	return(resByteArray);
	}
		
	public int getContentLength() {
		return(contentLength);
	}
	
	public void setContentLength(int len) {
		contentLength = len;
	}
	
	public void setCIMOperation(String operation) {
		cimOperation = operation;
	}
	
	public String getCIMOperation(){
		return(cimOperation);
	}
	
	public void setCIMProtocolVersion(String protocolVer) {
		cimProtocolVersion = protocolVer;
	}
	
	public String getCIMProtocolVersion() {
		return(cimProtocolVersion);
	}	
	
	public void setCIMValidation(String validation) {
		cimValidation = validation;
	}
	public String getCIMValidation() {
		return(cimValidation);
	}
	
	public void setCIMSupportedOps(String cimOps) {
		cimSupportedOperations = cimOps;
	}
	
	public String getCIMSupportedOps() {
		return(cimSupportedOperations);
	}
}
