/*
 * Plain bean holding one SQL statement's text, type, timestamp and duration; setters store values
 * without checks, so any field may be null and duration may be any long.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.SQLStatementType;

import java.util.Date;

/**
 * DTO for an sql statement
 */
public class SqlStatementInfo
{
    private Date timestamp;
    private long duration;
    private SQLStatementType statementType;
    private String sql;

    public Date getTimestamp()
    {
        // Returns the stored Date itself; Date is mutable, so a caller that changes it changes
        // this object's timestamp.
        return timestamp;
    }

    public void setTimestamp(Date timestamp)
    {
        this.timestamp = timestamp;
    }

    public long getDuration()
    {
        return duration;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public SQLStatementType getStatementType()
    {
        return statementType;
    }

    public void setStatementType(SQLStatementType statementType)
    {
        this.statementType = statementType;
    }

    public String getSql()
    {
        return sql;
    }

    public void setSql(String sql)
    {
        this.sql = sql;
    }
}
