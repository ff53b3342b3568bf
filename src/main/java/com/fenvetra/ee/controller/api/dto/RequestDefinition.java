/*
 * Describes a request: a timeout, several descriptive text fields, SQL steps and four groups of
 * name/value data (headers, parameters, cookies and query parameters), on top of the base pairs.
 * The convenience constructor takes the timeout as text and the groups as maps. It routes each
 * value through its setter, so maps become pair arrays via NameValuePair.convertMap and unparsable
 * timeout text keeps the current value. Each group has both an array setter and a map setter.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.util.collections.CollectionUtils2;

import java.util.List;
import java.util.Map;

public class RequestDefinition extends NameValueHolder
{
    private static final long serialVersionUID = 1L;
    private long timeout;
    private String description;
    private String endpoint;
    private String owner;
    private String region;
    private String environment;
    /**
     * Starts as an empty array, and setSteps ignores null, so getSteps never returns null.
     */
    private SqlStatementInfo[] steps = new SqlStatementInfo[0];
    private NameValuePair[] headers;
    private NameValuePair[] parameters;
    private NameValuePair[] cookies;
    private NameValuePair[] queryParams;

    public RequestDefinition()
    {
    }

    public RequestDefinition(NameValuePair[] pairs)
    {
        super(pairs);
    }

    /**
     * steps must not be null, because steps.size() is evaluated before conversion. The other maps
     * go straight to convertMap.
     */
    public RequestDefinition(
        String timeout,
        String description,
        String endpoint,
        String owner,
        String region,
        String environment,
        Map<String, String> parameters,
        Map<String, String> cookies,
        Map<String, String> headers,
        List<SqlStatementInfo> steps,
        Map<String, String> queryParams)
    {
        // Runs while timeout still holds its default of 0, so text such as "abc" or "" gives 0,
        // while "1500" gives 1500.
        this.setTimeoutText(timeout);
        this.setDescription(description);
        this.setEndpoint(endpoint);
        this.setOwner(owner);
        this.setRegion(region);
        this.setEnvironment(environment);
        this.setParameters(parameters);
        this.setCookies(cookies);
        this.setHeaders(headers);
        this.setSteps(CollectionUtils2.toArrayOf(steps, new SqlStatementInfo[steps.size()]));
        this.setQueryParams(queryParams);
    }

    public long getTimeout()
    {
        return timeout;
    }

    public void setTimeout(long timeout)
    {
        this.timeout = timeout;
    }

    /**
     * Keeps the current timeout when the text is null, empty or not a valid long. Example: with
     * timeout 30, "x" leaves 30 and "45" sets 45.
     */
    public void setTimeoutText(String timeout)
    {
        this.timeout = parseOrDefault(timeout , this.timeout);
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getEndpoint()
    {
        return endpoint;
    }

    public void setEndpoint(String endpoint)
    {
        this.endpoint = endpoint;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public NameValuePair[] getHeaders()
    {
        return headers;
    }

    public void setHeaders(NameValuePair[] headers)
    {
        this.headers = headers;
    }

    public void setHeaders(Map<String, String> headers)
    {
        this.headers = NameValuePair.convertMap(headers);
    }

    public SqlStatementInfo[] getSteps()
    {
        return steps;
    }

    /**
     * A null argument is ignored, so steps can't be set to null; pass an empty array to clear
     * them.
     */
    public void setSteps(SqlStatementInfo[] steps)
    {
        if(steps != null)
        {
            this.steps = steps;
        }
    }

    public String getRegion()
    {
        return region;
    }

    public void setRegion(String region)
    {
        this.region = region;
    }

    public String getEnvironment()
    {
        return environment;
    }

    public void setEnvironment(String environment)
    {
        this.environment = environment;
    }

    public NameValuePair[] getParameters()
    {
        return parameters;
    }

    public void setParameters(NameValuePair[] parameters)
    {
        this.parameters = parameters;
    }

    public void setParameters(Map<String, String> parameters)
    {
        this.parameters = NameValuePair.convertMap(parameters);
    }

    public NameValuePair[] getCookies()
    {
        return cookies;
    }

    public void setCookies(NameValuePair[] cookies)
    {
        this.cookies = cookies;
    }

    public void setCookies(Map<String, String> cookies)
    {
        this.cookies = NameValuePair.convertMap(cookies);
    }

    public NameValuePair[] getQueryParams()
    {
        return queryParams;
    }

    public void setQueryParams(NameValuePair[] queryParams)
    {
        this.queryParams = queryParams;
    }

    public void setQueryParams(Map<String, String> queryParams)
    {
        this.queryParams = NameValuePair.convertMap(queryParams);
    }

    /**
     * Long.parseLong accepts an optional sign but no spaces or decimals. Inputs such as " 10",
     * "1.5" or a number above Long.MAX_VALUE throw and are caught here, so currentValue is
     * returned.
     */
    private long parseOrDefault(String timeout, long currentValue)
    {
        // Checked first, so empty input skips the parse attempt and its exception entirely.
        if (timeout == null || timeout.length() == 0)
        {
            return currentValue;
        }

        long result;
        try
        {
            result = Long.parseLong(timeout);
        }
        catch (Exception e)
        {
            result = currentValue;
        }

        return result;
    }
}
