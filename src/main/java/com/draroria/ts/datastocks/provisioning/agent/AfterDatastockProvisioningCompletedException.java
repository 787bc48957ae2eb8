/*
 * Checked exception that can carry the asynchronously provisioned datastock resource it concerns.
 * Its constructors mirror those of Exception, and two of them also take the datastock. The rest
 * leave it null until setDatastock is called, so getDatastock may return null.
 */
package com.draroria.ts.datastocks.provisioning.agent;

import io.swagger.client.model.AsynchronouslyProvisionedDatastockResource;

public class AfterDatastockProvisioningCompletedException extends Exception 
{
	private static final long serialVersionUID = -1216410231084705769L;

	private AsynchronouslyProvisionedDatastockResource datastock;

	public AfterDatastockProvisioningCompletedException() 
	{
		super();
	}

	/**
	 * Chains to the message-only constructor so the cause stays unset, then attaches the
	 * datastock.
	 */
	public AfterDatastockProvisioningCompletedException(String message, AsynchronouslyProvisionedDatastockResource datastock) {
		this(message);
		this.datastock = datastock;
	}

	public AfterDatastockProvisioningCompletedException(String message) 
	{
		super(message);
	}

	public AfterDatastockProvisioningCompletedException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	public AfterDatastockProvisioningCompletedException(Throwable cause) 
	{
		super(cause);
	}

	public AfterDatastockProvisioningCompletedException(Throwable cause, AsynchronouslyProvisionedDatastockResource datastock) 
	{
		super(cause);
		this.datastock = datastock;
	}

	/**
	 * Passes the suppression and stack-trace settings through; no datastock is set here.
	 */
	public AfterDatastockProvisioningCompletedException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) 
	{
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public AsynchronouslyProvisionedDatastockResource getDatastock() {
		return datastock;
	}

	public void setDatastock(AsynchronouslyProvisionedDatastockResource datastock) {
		this.datastock = datastock;
	}

}
