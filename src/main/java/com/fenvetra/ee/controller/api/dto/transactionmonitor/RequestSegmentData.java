package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.NameValuePair;

/**
 * Shared values of request segment data.
 */
public class RequestSegmentData
{
    public static final NameValuePair[] EMPTY_NVPS = new NameValuePair[0];
}
