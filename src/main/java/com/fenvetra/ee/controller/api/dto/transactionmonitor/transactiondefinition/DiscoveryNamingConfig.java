/*
 * Pairs a naming-scheme type with an optional array of name-value properties as a serializable
 * transfer object. An instance is filled either through setters or in one step through the varargs
 * constructor, and toString renders both fields.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.util.collections.CollectionUtils2;

/**
 * Discovery naming scheme 
 */
@DtoDescriptor(displayName = "TransactionMonitor.proto")
public class DiscoveryNamingConfig implements SingularitySerializable {

    @DtoMarker2
    private static final long serialVersionUID = 1L;
    
    /**
     * The name of the naming scheme
     */
    @FieldOrder(2)
    private String namingSchemeType;
    
    /**
     * Additional properties of the naming scheme
     */
    @FieldOrder(3)
    private NameValuePair[] properties;

    public DiscoveryNamingConfig() {
    	
    }
    
    
    /**
     * 
     * @param namingSchemeType     		Name of the naming scheme
     * @param properties  				Name value properties of the naming scheme
     */
    public DiscoveryNamingConfig(String namingSchemeType, NameValuePair... properties) {
        // When no properties are passed, Java supplies an empty array, so properties is null only
        // if null is passed explicitly or the no-arg constructor is used.
        this.namingSchemeType = namingSchemeType;
        this.properties = properties;
    }

    public String getNamingSchemeType() {
        return namingSchemeType;
    }

    public void setNamingSchemeType(String namingSchemeType) {
        this.namingSchemeType = namingSchemeType;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this config.
     */
    public NameValuePair[] getProperties() {
        return properties;
    }

    public void setProperties(NameValuePair[] properties) {
        this.properties = properties;
    }
    
    public static final @DtoMarker2
    String PHP_VIRTUAL_HOST_ENABLED = "".intern();
    
    @Override
	public String toString() {
    	// Builds the text from strings entries, with the scheme type in quotes and then the
    	// properties as rendered by CollectionUtils2.arrayToString.
    	StringBuilder sb = new StringBuilder();
    	sb.append(strings[0]);
    	sb.append(strings[1]).append(namingSchemeType).append('\'');
    	sb.append(strings[2]).append(CollectionUtils2.arrayToString(properties));
    	sb.append('}');
    	return sb.toString();
    }
    
    /**
     * Text pieces used only by toString, which reads them in order.
     */
    private static final String[] strings = {
    "".intern(),
    	"".intern(),
    	"".intern(),
    };
}
