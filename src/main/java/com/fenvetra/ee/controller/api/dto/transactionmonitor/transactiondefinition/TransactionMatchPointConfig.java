/*
 * Holds the match-point settings of an application component: an enabled flag, an entry point
 * type, discovery settings, an ordered list of custom match point definitions, an agent type and
 * an attached entity. The custom definitions sit in an Object-typed field that every list method
 * casts to ArrayList, so whatever is stored there must be an ArrayList of
 * CustomMatchPointDefinition. Definitions are looked up, replaced and deleted by id using linear
 * scans. toDTO and deepCopy each fill a config with their own copying rules.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.AAppComponentConfigObject;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionEntryPointType;
import com.fenvetra.ee.util.collections.CollectionUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TransactionMatchPointConfig extends AAppComponentConfigObject
{
  private static final long serialVersionUID = -2782128459738364015L;
  private boolean enabled;
  private MatchPointDiscoveryConfig discoveryConfig;
  private TransactionEntryPointType entryPointType;
  /**
   * Starts as an empty list so that add and lookup work on an instance made with the no-arg
   * constructor.
   */
  private Object customDefinitions = new ArrayList();
  @DtoMarker2
  private EntityDefinition attachedEntity;
  @DtoMarker2
  private AgentType agentType;

  public TransactionMatchPointConfig()
  {
  }

  /**
   * Copies the definitions out of the set into a list sorted by priority; a null set gives an
   * empty list.
   */
  public TransactionMatchPointConfig(boolean enabled, MatchPointDiscoveryConfig discoveryConfig, Set<CustomMatchPointDefinition> customMatchPointDefinitions)
  {
    this.enabled = enabled;
    this.discoveryConfig = discoveryConfig;
    this.customDefinitions = sortByPriority(customMatchPointDefinitions);
  }

  /**
   * Replaces every entry whose id matches and keeps its position. If none matches, the list is
   * left unchanged rather than extended.
   */
  public void updateCustomMatchPointDefinition(CustomMatchPointDefinition customMatchPointDefinition)
  {
    List customDefs = getCustomMatchPointDefinitionsAsArrayList();
    for (int i = 0; i < customDefs.size(); i++) {
      if (customMatchPointDefinition.getId() == ((CustomMatchPointDefinition)customDefs.get(i)).getId())
      {
        customDefs.set(i, customMatchPointDefinition);
      }
    }
  }

  public ArrayList<CustomMatchPointDefinition> getCustomMatchPointDefinitionsAsArrayList()
  {
    return (ArrayList)this.customDefinitions;
  }

  /**
   * Tries every id even after a miss and returns true only if each one was found. For example, ids
   * {3, 7} with only 3 present removes 3 and returns false.
   */
  public boolean deleteCustomMatchPointDefinitions(long[] ids)
  {
    boolean success = true;
    for (int i = 0; i < ids.length; i++) {
      success &= deleteCustomMatchPointDefinitions(ids[i]);
    }
    return success;
  }

  /**
   * Removes only the first entry with this id and reports whether one was found.
   */
  public boolean deleteCustomMatchPointDefinitions(long id)
  {
    ArrayList customDefs = getCustomMatchPointDefinitionsAsArrayList();
    for (int i = 0; i < customDefs.size(); i++) {
      if (((CustomMatchPointDefinition)customDefs.get(i)).getId() == id)
      {
        CollectionUtils2.removeAt(customDefs, i);
        return true;
      }
    }

    return false;
  }

  public CustomMatchPointDefinition getCustomMatchPointDefinitions(long id)
  {
    List customDefs = getCustomMatchPointDefinitionsAsArrayList();
    for (int i = 0; i < customDefs.size(); i++) {
      CustomMatchPointDefinition cmd = (CustomMatchPointDefinition)customDefs.get(i);
      if (cmd.getId() == id) return cmd;

    }

    return null;
  }

  /**
   * Builds a new config that shares discoveryConfig and attachedEntity with this one. Each custom
   * definition is converted through its own toDTO into a fresh list of the same size.
   */
  public TransactionMatchPointConfig toDTO()
  {
    TransactionMatchPointConfig dto = new TransactionMatchPointConfig();
    dto.setEnabled(this.enabled);
    dto.setAgentType(this.agentType);
    dto.setEntryPointType(this.entryPointType);
    dto.setAttachedEntity(this.attachedEntity);
    dto.setDiscoveryConfig(this.discoveryConfig);

    List customDefs = getCustomMatchPointDefinitionsAsArrayList();
    if (null != customDefs) {
      List customDefsDto = new ArrayList(customDefs.size());
      for (int i = 0; i < customDefs.size(); i++) {
        customDefsDto.add(((CustomMatchPointDefinition)customDefs.get(i)).toDTO());
      }
      dto.setCustomDefinitions(customDefsDto);
    }

    return dto;
  }

  /**
   * The order comes from PriorityComparator. Definitions added later through
   * addCustomMatchPointDefinition are appended at the end without re-sorting.
   */
  private ArrayList<CustomMatchPointDefinition> sortByPriority(Set<CustomMatchPointDefinition> hashSet)
  {
    ArrayList result;
    if (hashSet == null) {
      result = new ArrayList();
    } else {
      result = new ArrayList(hashSet);
      CollectionUtils2.sortWith(result, new PriorityComparator());
    }
    return result;
  }

  /**
   * Fills myCopy after the superclass copy, then resets its application component id to 0. The
   * discovery config is copied, and every exclude rule in that copy gets id 0 before it is
   * attached to myCopy.
   */
  public void deepCopy(TransactionMatchPointConfig myCopy)
  {
    super.deepCopy(myCopy);
    myCopy.setApplicationComponentId(0L);
    myCopy.setEnabled(this.enabled);
    myCopy.setEntryPointType(this.entryPointType);

    MatchPointDiscoveryConfig ac = getDiscoveryConfig();
    if (ac != null) {
      ac = (MatchPointDiscoveryConfig) ac.copy();
      for (ExcludeRule rule : ac.getExcludes()) {
        rule.setId(0L);
      }
    }

    myCopy.setDiscoveryConfig(ac);
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public TransactionEntryPointType getEntryPointType()
  {
    return this.entryPointType;
  }

  public void setEntryPointType(TransactionEntryPointType entryPointType)
  {
    this.entryPointType = entryPointType;
  }

  public MatchPointDiscoveryConfig getDiscoveryConfig()
  {
    return this.discoveryConfig;
  }

  public void setDiscoveryConfig(MatchPointDiscoveryConfig discoveryConfig)
  {
    this.discoveryConfig = discoveryConfig;
  }

  public Object getCustomDefinitions()
  {
    return this.customDefinitions;
  }

  public void addCustomMatchPointDefinition(CustomMatchPointDefinition customMatchPointDefinition)
  {
    getCustomMatchPointDefinitionsAsArrayList().add(customMatchPointDefinition);
  }

  public void setCustomDefinitions(Object customDefinitions)
  {
    this.customDefinitions = customDefinitions;
  }

  public EntityDefinition getAttachedEntity()
  {
    return this.attachedEntity;
  }

  public void setAttachedEntity(EntityDefinition attachedEntity)
  {
    this.attachedEntity = attachedEntity;
  }

  public AgentType getAgentType()
  {
    return this.agentType;
  }

  public void setAgentType(AgentType agentType)
  {
    this.agentType = agentType;
  }
}
