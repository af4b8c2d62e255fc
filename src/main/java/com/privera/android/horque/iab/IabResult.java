package com.privera.android.horque.iab;

// IabResult represents the result of an in-app billing operation.
// A result is composed of a response code (an integer) and possibly a
// message (String). You can get those by calling
// {@link getResponse()} and {@link getMessage()}, respectively. You
// can also inquire whether a result is a success or a failure by
// calling {@link isSuccess()} and {@link isFailure()}.
public class IabResult
{
	String message;
	int response;
	
	/**
	 * Always holds the same code as response; the constructor sets both together.
	 */
	public int mResponseCode = 0; 
	
	public IabResult(int response, String message) 
	{
		this.mResponseCode = response;
		this.response = response;
		// A null or whitespace-only message falls back to the code's description alone. Otherwise
		// the description is appended, e.g. "Timeout" becomes "Timeout (response: <description>)".
		if (message == null || message.trim().length() == 0) 
		{
			this.message = IabHelper.getResponseDesc(response);
		} 
		else 
		{
			this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}
	
	public int getResponse() 
	{ 
		return response; 
	}
	
	public String getMessage() 
	{ 
		return message; 
	}
	
	public boolean isSuccess() 
	{ 
		// Only code 0 counts as success; every other code, negative ones included, is a failure.
		return response == 0; 
	}
	
	public boolean isFailure() 
	{ 
		return !isSuccess(); 
	}
	
	@Override
	public String toString() 
	{ 
		return "IabResult: " + getMessage(); 
	}
}
