// Stand-in for the Audience Network ad service: the error a failed load reports.
package com.facebook.ads;

/**
 * Holds a message only; the SDK's AdError also has getErrorCode.
 */
public class AdError
{
    private final String errorMessage;

    public AdError(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
