/*
 * Standalone serializable holder, not an agent event, that pairs a timestamp with three lists of
 * data gatherer configs, one each for HTTP request, POJO and SQL gatherers. It only stores and
 * returns values, with no checks, defaults or equals, hashCode and toString of its own.
 */
package com.fenvetra.ee.events;

import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJODataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SQLDataGathererConfig;

import java.util.List;

@DtoDescriptor
public class ProtocolBufferDataGathererConfigs implements SingularitySerializable
{
    @DtoMarker2
    private static final long serialVersionUID = 1L;

    /**
     * FieldOrder numbers the four fields 2 to 5, each number used once.
     */
    @FieldOrder(2)
    private long timestamp;

    /**
     * Each list stays null until its setter runs, and its getter then returns null rather than an
     * empty list, unlike ResponsePiggyBackObject.
     */
    @FieldOrder(3)
    private List<HTTPRequestDataGathererConfig> httpDataGathererConfigs;

    @FieldOrder(4)
    private List<POJODataGathererConfig> pojoDataGathererConfigs;

    @FieldOrder(5)
    private List<SQLDataGathererConfig> sqlDataGathererConfigs;

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public List<HTTPRequestDataGathererConfig> getHttpDataGathererConfigs()
    {
        return httpDataGathererConfigs;
    }

    public void setHttpDataGathererConfigs(List<HTTPRequestDataGathererConfig> httpDataGathererConfigs)
    {
        // Setters keep the caller's list by reference, so later edits to that list show up here.
        this.httpDataGathererConfigs = httpDataGathererConfigs;
    }

    public List<POJODataGathererConfig> getPojoDataGathererConfigs()
    {
        return pojoDataGathererConfigs;
    }

    public void setPojoDataGathererConfigs(List<POJODataGathererConfig> pojoDataGathererConfigs)
    {
        this.pojoDataGathererConfigs = pojoDataGathererConfigs;
    }

    public List<SQLDataGathererConfig> getSqlDataGathererConfigs()
    {
        return sqlDataGathererConfigs;
    }

    public void setSqlDataGathererConfigs(List<SQLDataGathererConfig> sqlDataGathererConfigs)
    {
        this.sqlDataGathererConfigs = sqlDataGathererConfigs;
    }
}
