package com.fenvetra.ee.controller.api.dto;

import java.util.Date;

/**
 * Objects with a description, a template flag and a running state.
 */

public interface DescribedTemplate {

    public String getDescription();

    public void setDescription(String description);

    public boolean isTemplate();

    public void setTemplate(boolean template);

    public void setRunning(boolean b);

    public void setRunningSince(Date runningSince);
}
