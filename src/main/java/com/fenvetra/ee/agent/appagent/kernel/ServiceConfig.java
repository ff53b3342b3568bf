/*
 * Wraps one service's name, source, property map and class-filter list as a single object that
 * serves as its own NamedDataInfo, DataDescriptor and TypedDataValue: getDescriptor and getValue
 * both return this. The name doubles as label, id and the sole entry of getNames, and the data
 * type is always PROPERTIES. The attribute, property and data views all return the map given to
 * the constructor, which is stored as passed.
 */
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataDescriptor;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.NamedDataInfo;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.ServiceConfigDataTypes;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.TypedDataValue;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One service's configuration: its properties and class filters, as the configuration channel delivers them. */
public class ServiceConfig implements NamedDataInfo, DataDescriptor, TypedDataValue {
    private final String name;
    private final String source;
    private final Map<String, String> properties;
    private final List<String> classFilters;

    public ServiceConfig(String name, String source, Map<String, String> properties, List<String> classFilters) {
        this.name = name;
        this.source = source;
        this.properties = properties;
        this.classFilters = classFilters;
    }

    public String getName() { return name; }
    public String getLabel() { return name; }
    public String getId() { return name; }
    /**
     * The enum constant's name, so it always matches getDataType.
     */
    public String getType() { return ServiceConfigDataTypes.PROPERTIES.name(); }
    public String getSource() { return source; }
    public DataDescriptor getDescriptor() { return this; }
    public boolean isActive() { return true; }
    public Set<String> getNames() { return Collections.singleton(name); }
    public Set<String> getAliases() { return Collections.emptySet(); }
    public Map<String, String> getAttributes() { return properties; }
    public Map<String, String> getProperties() { return properties; }
    public List<String> getClassFilters() { return classFilters; }
    public TypedDataValue getValue() { return this; }
    public ServiceConfigDataTypes getDataType() { return ServiceConfigDataTypes.PROPERTIES; }
    public Object getData() { return properties; }
}
