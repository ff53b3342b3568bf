/*
 * Application DTO built on AScopedConfigObject, holding a description, template and running flags,
 * a running-since date, deploy and undeploy workflow ids, a visualization, environment properties,
 * an EUM app name and application type settings. Its toString assembles text from a fixed table of
 * labels joined with the parent's output and the first few fields.
 */
package com.fenvetra.ee.controller.api.dto;

import java.util.Date;

@DtoDescriptor
public class Application extends AScopedConfigObject implements DescribedTemplate
{
    @DtoMarker2
    private static final long serialVersionUID = 1L;

	@FieldOrder(2)
    private String description;

    @FieldOrder(3)
    private boolean template;

    @FieldOrder(4)
    private boolean running;

    /**
     * Kept separately from running; setRunning does not touch this date, and the reverse is also
     * true, so callers must keep the two consistent.
     */
    @FieldOrder(5)
    private Date runningSince;

    /**
     * A workflow id is a plain long with no check that it refers to anything.
     */
    @FieldOrder(6)
    private long deployWorkflowId;

    @FieldOrder(7)
    private long undeployWorkflowId;

    @FieldOrder(8)
    private ItemContainer visualization;

    @FieldOrder(9)
    private NameValuePair[] environmentProperties;

    @FieldOrder(10)
    private String eumAppName;
    
    /**
     * Has the marker annotation but no FieldOrder number, unlike the fields above it.
     */
    @DtoMarker2
    private ApplicationSettings applicationTypeInfo;

    public long getDeployWorkflowId()
    {
        return deployWorkflowId;
    }

    public void setDeployWorkflowId(long deployWorkflowId)
    {
        this.deployWorkflowId = deployWorkflowId;
    }

    public long getUndeployWorkflowId()
    {
        return undeployWorkflowId;
    }

    public void setUndeployWorkflowId(long undeployWorkflowId)
    {
        this.undeployWorkflowId = undeployWorkflowId;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean isTemplate()
    {
        return template;
    }

    public void setTemplate(boolean template)
    {
        this.template = template;
    }

    public boolean isRunning()
    {
        return running;
    }

    public void setRunning(boolean running)
    {
        this.running = running;
    }

    public Date getRunningSince()
    {
        return runningSince;
    }

    public void setRunningSince(Date runningSince)
    {
        this.runningSince = runningSince;
    }
    
    public void setVisualization(ItemContainer visualization)
    {
        this.visualization = visualization;
    }
    
    public ItemContainer getVisualization()
    {
        return visualization;
    }
         
   
   
    public NameValuePair[] getEnvironmentProperties()
    {
        return environmentProperties;
    }

    public void setEnvironmentProperties(NameValuePair[] environmentProperties)
    {
        this.environmentProperties = environmentProperties;
    }

    public String getEumAppName()
    {
        return eumAppName;
    }
    
    public void setEumAppName(String eumAppName) 
    {
        this.eumAppName = eumAppName;
    }
    
    public ApplicationSettings getApplicationTypeInfo() {
		return applicationTypeInfo;
	}

	public void setApplicationTypeInfo(ApplicationSettings applicationTypeInfo) {
		this.applicationTypeInfo = applicationTypeInfo;
	}

	/**
	 * toString reads indexes 0 to 8, so the table must keep nine entries in this order, or output
	 * changes or an ArrayIndexOutOfBoundsException is thrown.
	 */
	private static final String[] labels;
    static
    {
        labels = (new String[]
        { "".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern() });
    }

    /**
     * Appends labels[2], the parent's string, then description, template, running, runningSince,
     * deployWorkflowId and undeployWorkflowId, each after its own label and followed by labels[1],
     * and ends with labels[5]. Visualization, environment properties, the EUM app name and type
     * settings are left out.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(labels[2]);
        // Places the AScopedConfigObject representation first, before any field declared in this
        // class.
        sb.append(super.toString());
        sb.append(labels[1]);
        sb.append(labels[8]);
        sb.append(description);
        sb.append(labels[1]);
        sb.append(labels[0]);
        sb.append(template);
        sb.append(labels[1]);
        sb.append(labels[4]);
        sb.append(running);
        sb.append(labels[1]);
        sb.append(labels[7]);
        sb.append(runningSince);
        sb.append(labels[1]);
        sb.append(labels[3]);
        sb.append(deployWorkflowId);
        sb.append(labels[1]);
        sb.append(labels[6]);
        sb.append(undeployWorkflowId);
        sb.append(labels[1]);
        sb.append(labels[5]);
        return sb.toString();
    }

}
